/*
 * Technical exception for a sub-process; the two-argument form also stores a process code, which
 * stays 0 otherwise.
 */
package inra.stics.exception;

public class SubProcessException extends TechnicalException {

	private int processCode;

	public SubProcessException(String message) {
		super(message);
	}

	public SubProcessException(String message, int processCode) {
		this(message);
		this.processCode = processCode;
	}
}
