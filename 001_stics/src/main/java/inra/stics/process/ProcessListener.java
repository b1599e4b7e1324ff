package inra.stics.process;

/**
 * Generic process listener.
 * 
 *
 */
public interface ProcessListener {

	/** Update status indicator for the current process.*/
	void statusUpdated(AbstractProcess process);
}
