package inra.stics.process.gobbler;

import java.util.EventObject;

/**
 * One line read by a {@link StreamGobbler}, without its line terminator.
 */
public class GobbleEvent extends EventObject {
	private static final long serialVersionUID = 1L;

	private final String line;

	public GobbleEvent(StreamGobbler source, String line) {
		super(source);
		this.line = line;
	}

	public String getLine() {
		return line;
	}
}
