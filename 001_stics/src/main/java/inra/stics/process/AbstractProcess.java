/*
 * Gives long-running tasks a shared progress record and a listener list. Each process owns one
 * State, created in the constructor, holding queued messages, a progress number, error, warning
 * and success flags, and a list of result files with a flag asking that they be opened. Subclasses
 * do their work in start, write to that State, and call updateStatus, which hands the process
 * itself to every registered listener in the order they were added.
 */
package inra.stics.process;

import inra.stics.exception.FunctionalException;
import inra.stics.exception.TechnicalException;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public abstract class AbstractProcess {

	State state;
	
	ArrayList <ProcessListener> listeners = new ArrayList<ProcessListener>();
	
	public AbstractProcess() {
		super();
		state = new State();
	}

    public State getState() {
		return state;
	}

	/**
	 * A null listener is dropped rather than stored, so updateStatus never meets a null entry.
	 */
	public void addListener (ProcessListener l) {
    	if (l != null) {
    		listeners.add(l);
    	}
    }
    
    public void updateStatus() {
    	for (ProcessListener l : listeners) {
    		l.statusUpdated(this);
    	}
    }
    
    public class State {

    	StringBuffer buffer = new StringBuffer();
		boolean openFiles;
		List<File> resultFiles = new ArrayList<File>();
		
    	public boolean openFiles() {
			return openFiles;
		}

		/**
		 * Setters return this State so calls chain, as in setOpenFiles(true).addMessage(...).
		 */
		public State setOpenFiles(boolean openFiles) {
			this.openFiles = openFiles;
			return this;
		}

		public List<File> getResultFiles() {
			return resultFiles;
		}

		public State setResultFiles(List<File> resultFiles) {
			this.resultFiles = resultFiles;
			return this;
		}

    	int progress;
    	boolean error;
    	boolean warning;

    	boolean success;

    	public State() {
    		this.openFiles = false;
    	}
    	
		 /**
		  * Reading drains the buffer: the text is returned and a fresh empty buffer replaces it,
		  * so each message is delivered once and a second call with nothing added returns an empty
		  * string.
		  */
		 public String getMessage() {
			 String msg = buffer.toString();
			 buffer = new StringBuffer();
			 return msg;
		 }

		 public State addMessage(String message) {
			 this.buffer.append(message);
			 this.buffer.append(System.getProperty("line.separator"));
			 return this;
		 }

		 public int getProgress() {
			 return progress;
		 }

		 public State setProgress(int progress) {
			 this.progress = progress;
			 return this;
		 }

		 public boolean isError() {
			 return error;
		 }

		 public State setError(boolean error) {
			 this.error = error;
			 return this;
		 }

		 public boolean isWarning() {
			 return warning;
		 }

		 public State setWarning(boolean warning) {
			 this.warning = warning;
			 return this;
		}

    	public boolean isSuccess() {
    		return success;
    	}

    	public State setSuccess(boolean success) {
    		this.success = success;
    		return this;
    	}

	}

	public abstract String getProcessName();

	public abstract void start() throws FunctionalException, TechnicalException;

}
