package inra.stics.log;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * An output stream whose text goes to a log4j logger: each flush logs what was written since
 * the last one, without its trailing line end, as one record at the given level. Empty text is
 * not logged. Wrapped in an autoflush PrintStream, every printed line becomes one record.
 */
public class LoggingOutputStream extends OutputStream {

	private final Logger logger;
	private final Level level;
	private final ByteArrayOutputStream buffer = new ByteArrayOutputStream();

	public LoggingOutputStream(Logger logger, Level level) {
		this.logger = logger;
		this.level = level;
	}

	@Override
	public void write(int b) {
		buffer.write(b);
	}

	@Override
	public void flush() {
		String text = buffer.toString();
		buffer.reset();
		if (text.endsWith("\n")) {
			text = text.substring(0, text.length() - 1);
		}
		if (text.endsWith("\r")) {
			text = text.substring(0, text.length() - 1);
		}
		if (!text.isEmpty()) {
			logger.log(level, text);
		}
	}
}
