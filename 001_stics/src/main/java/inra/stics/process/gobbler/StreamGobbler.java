package inra.stics.process.gobbler;

import inra.stics.exception.TechnicalException;
import inra.stics.log.SticsLog;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Drains one stream of a child process on its own thread, so the child never blocks on a full
 * pipe. Each line read, in the platform charset, is handed to every listener in registration
 * order, and also to {@link SticsLog#logFromOutput} when the gobbler logs. An I/O error ends the
 * reading and is logged.
 */
public class StreamGobbler extends Thread {

	private final InputStream stream;
	/** When true each line also goes to SticsLog.logFromOutput. */
	private final boolean log;
	private final List<GobbleListener> listeners = new CopyOnWriteArrayList<GobbleListener>();

	/**
	 * @param stream the stream to drain
	 * @param log whether each line also goes to SticsLog.logFromOutput; false when the listeners
	 *            show the lines themselves, so they are not shown twice
	 */
	public StreamGobbler(InputStream stream, boolean log) {
		this.stream = stream;
		this.log = log;
	}

	public void addGobbleListener(GobbleListener l) {
		listeners.add(l);
	}

	@Override
	public void run() {
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(stream));
			String line;
			while ((line = reader.readLine()) != null) {
				if (log) {
					SticsLog.logFromOutput(line);
				}
				GobbleEvent event = new GobbleEvent(this, line);
				for (GobbleListener l : listeners) {
					l.gobbled(event);
				}
			}
		} catch (IOException e) {
			SticsLog.error(new TechnicalException(e));
		}
	}
}
