/*
 * Logging facade over log4j: a lazily built singleton configures log4j from the log4j.properties
 * resource and holds three loggers, a general one, one for converter output that Swing appenders
 * can be attached to, and one for user actions. Static helpers route messages to one of them, and
 * stack traces go through a PrintStream wrapping LoggingOutputStream, built with the general
 * logger and ERROR level. Sub-process output in "type#message" form is parsed and filtered by the
 * general logger's level before reaching the converter logger.
 */
package inra.stics.log;

import inra.stics.exception.SticsException;

import java.io.PrintStream;

import org.apache.log4j.Appender;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.PropertyConfigurator;

public class SticsLog {

	private static SticsLog singleton;
	private Logger logger;

	private Logger outputLogger;

	private Logger userLogger;

	public Logger getOutputLogger() {
		return outputLogger;
	}

	public void addSwingAppender(Appender appender) {
		this.outputLogger.addAppender(appender);
	}

	private PrintStream stream;

	private PrintStream getStream() {
		return this.stream;
	}

	private SticsLog() {
		PropertyConfigurator.configure(SticsLog.class.getResource("/log4j.properties"));
		this.logger = Logger.getLogger("stics.log");
		this.outputLogger = Logger.getLogger("stics.converter.log");

		this.userLogger = Logger.getLogger("stics.user.log");
		// The stream auto-flushes on println, which printStackTrace uses for each line.
		stream = new PrintStream(new LoggingOutputStream(this.logger, Level.ERROR), true);
	}

	/**
	 * Filters by the general logger's level: at DEBUG, "debug" lines go out as debug; whenever
	 * INFO is enabled, every non-debug type goes out as info, even "error"; at exactly ERROR only
	 * "error" lines pass, as errors. E.g. at INFO, "warn" logs as info and "debug" is dropped.
	 */
	private static void processOutput(String type, String message) {
		if (getInstance().getLogger().isDebugEnabled() && "debug".equals(type)) {
			getInstance().getOutputLogger().debug(message);
		} else if (getInstance().getLogger().isInfoEnabled()) {
			if (!"debug".equals(type))
				getInstance().getOutputLogger().info(message);
		} else if (getInstance().getLogger().getEffectiveLevel() == Level.ERROR && "error".equals(type)) {
			getInstance().getOutputLogger().error(message);
		}
	}

	/**
	 * More than one '#' is read as several lines split on newlines, and every line then needs a
	 * '#' since its second field is read unchecked; text after a second '#' in a line is dropped.
	 * One '#' gives a single type/message pair, e.g. "info#done" logs "done"; none logs the whole
	 * text as info.
	 */
	public static void logFromOutput(String output) {
		String[] outputData = output.split("#");
		if (outputData.length > 2) {
			String[] lines = output.split("\\\n");
			for (int i = 0; i < lines.length; i++) {
				String[] lineData = lines[i].split("#");
				processOutput(lineData[0].trim(), lineData[1]);
			}
		} else if (outputData.length == 2)
			processOutput(outputData[0].trim(), outputData[1]);
		else
			info(output);
	}

	private Logger getLogger() {
		return logger;
	}

	public static SticsLog getInstance() {
		if (singleton == null)
			singleton = new SticsLog();
		return singleton;
	}

	/**
	 * Logs the display message at ERROR, then prints the root's stack trace, if any, and this
	 * exception's own through the stream.
	 */
	public static void error(SticsException e) {
		getInstance().getLogger().error(e.getMsgToDisplay());
		if (e.getRootException() != null)
			e.getRootException().printStackTrace(getInstance().getStream());
		e.printStackTrace(getInstance().getStream());

	}

	/**
	 * The root's trace prints at any level, while the wrapper's own trace needs INFO enabled; the
	 * display message itself is not logged.
	 */
	public static void info(SticsException e) {
		if (e.getRootException() != null)
			e.getRootException().printStackTrace(getInstance().getStream());
		if (getInstance().getLogger().isInfoEnabled())
			e.printStackTrace(getInstance().getStream());

	}

	/**
	 * One message is logged as is; several are joined with no separator into one entry; none logs
	 * nothing.
	 */
	public static void logUserAction(String... messages) {

		if (messages.length == 1) {
			getInstance().userLogger.info(messages[0]);
		} else {
			if (messages.length > 1) {
				StringBuffer buffer = new StringBuffer();
				for (String string : messages) {
					buffer.append(string);
				}
				getInstance().userLogger.info(buffer.toString());
			}

		}
	}

	public static void main(String[] args) {
	}

	/**
	 * Wraps the message in HTML so an appender rendering HTML shows it in red; the underlined
	 * variant below bolds and underlines instead.
	 */
	public static void logConverterError(String message) {
		getInstance().getOutputLogger().error("<span style=\"color:red\">" + message + "</span>");
	}

	public static void logConverterInfoUnderlined(String message) {
		getInstance().getOutputLogger().info("<u><b>" + message + "</b></u>");
	}

	public static void logExceptionToUI(SticsException e) {
		getInstance().getOutputLogger().info(e.getMsgToDisplay());
	}

	public static void logConverterInfo(String message) {
		getInstance().getOutputLogger().info(message);
	}

	public static void logConverterDebug(String message) {
		getInstance().getOutputLogger().debug(message);
	}

	public static void info(String message) {
		if (getInstance().getLogger().isInfoEnabled())
			getInstance().getLogger().info(message);
	}

	/**
	 * Gated on INFO being enabled, so traces also appear at INFO level.
	 */
	public static void debug(Exception e) {
		if (getInstance().getLogger().isInfoEnabled())
			e.printStackTrace(getInstance().getStream());
	}

	public static void debug(String message) {
		if (getInstance().getLogger().isDebugEnabled())
			getInstance().getLogger().debug(message);
	}

	public static void error(String message) {
		getInstance().getLogger().error(message);
	}

}
