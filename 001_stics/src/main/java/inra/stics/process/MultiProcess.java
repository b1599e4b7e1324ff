package inra.stics.process;

import inra.stics.exception.FunctionalException;
import inra.stics.exception.TechnicalException;
import inra.stics.log.SticsLog;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Manages multiple Process launching. 
 * 
 * */
public class MultiProcess extends AbstractProcess {

	/** List of managed process. */
	ArrayList<AbstractProcess> nestedProcess = new ArrayList<>();
	
	/** Current running process.*/
	AbstractProcess currentProcess;
	
	/**
	 * Add a process to current process list.
	 * @param process the process to add
	 */
	public void addProcess(AbstractProcess process) {
		nestedProcess.add(process);
	}
	
	/**
	 * Run all process.
	 * <ul>
	 * <li> Run the process
	 * <li>  Manage exceptions and add a generic error message in the current {@link ProcessState}  
	 * <li> Managed process must register itself into a  {@link ProcessState}
	 * </ul>
	 * 
	 */
	@Override
	public void start() throws FunctionalException, TechnicalException {
		// Progress counts finished processes, not a percentage: after the third process it is 3,
		// so it ranges from 0 to getNbProcess().
		int i = 0;

		getState().setProgress(i);

		Iterator<AbstractProcess> itp = nestedProcess.iterator();
		while(itp.hasNext()) {	
			// Takes the next process 
			currentProcess = itp.next();
			// Every exception is caught here so one failing process never stops the remaining
			// ones; its message goes to this state instead.
			try {				
				// Run the current process.
				currentProcess.start();
			} catch (FunctionalException e) {
				SticsLog.info(e);
				getState().addMessage(e.getMsgToDisplay());
			} catch (TechnicalException e) {
				SticsLog.error(e);
				getState().addMessage(e.getMsgToDisplay());
			} catch (Exception e) {
				TechnicalException te = new TechnicalException(e);
				SticsLog.logExceptionToUI(te);
				SticsLog.error(te);
				getState().addMessage(te.getMsgToDisplay());
			}
			// Add a message with the run process name in the current ProceState
			i++;	
			// The name is added whether the process succeeded or failed.
			getState().addMessage(currentProcess.getProcessName());
			// Update progress status
			getState().setProgress(i);
			updateStatus();
		}
	}	
	
	public int getNbProcess() {
		return nestedProcess.size();
	}
	
	@Override
	public String getProcessName() {
		return  "Multiple run";
	}
	
}
