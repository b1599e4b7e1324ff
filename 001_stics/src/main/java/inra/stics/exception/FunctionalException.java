/*
 * Functional subtype of SticsException; both constructors pass the display message and optional
 * cause straight up.
 */
package inra.stics.exception;

public class FunctionalException extends SticsException {

	private static final long serialVersionUID = 1L;

	public FunctionalException(String msgToDisplay) {
		super(msgToDisplay);
	}

	public FunctionalException(String msgToDisplay, Exception e) {
		super(msgToDisplay, e);
	}

}
