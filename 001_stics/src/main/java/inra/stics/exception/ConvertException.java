/*
 * Checked exception for a failed conversion; the two-argument constructor also records a line
 * number, which stays 0 when the other constructors are used.
 */
package inra.stics.exception;

public class ConvertException extends FunctionalException {
	private static final long serialVersionUID = 1L;
	private int lineNumber;

	public ConvertException(String msg, int lineNumber) {
		super(msg);
		this.lineNumber = lineNumber;
	}

	public ConvertException(String msgToDisplay) {
		super(msgToDisplay);
	}
	public ConvertException(String msg, Exception e) {
		super(msg, e);
	}

}
