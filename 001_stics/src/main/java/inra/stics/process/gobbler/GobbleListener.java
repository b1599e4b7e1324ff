package inra.stics.process.gobbler;

import java.util.EventListener;

/**
 * Receives the lines a {@link StreamGobbler} reads.
 */
public interface GobbleListener extends EventListener {

	/** Called on the gobbler's thread, once per line read. */
	void gobbled(GobbleEvent e);
}
