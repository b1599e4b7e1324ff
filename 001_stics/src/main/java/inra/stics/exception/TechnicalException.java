/*
 * Technical failure built from a message or a caught exception; every constructor that takes an
 * exception keeps it as the root.
 */
package inra.stics.exception;

import java.io.IOException;

public class TechnicalException extends SticsException {
	private static final long serialVersionUID = 1L;
	private static String UNEXPECTED_ERROR = "Unexpected error occurs the process.";

	public TechnicalException(String msgToDisplay) {
		super(msgToDisplay);
	}

	public TechnicalException(IOException e) {
		super(e.getMessage());
		this.rootException = e;
	}

	/**
	 * Uses the fixed text when the cause has no message, so this constructor never leaves the
	 * display message null.
	 */
	public TechnicalException(Exception e) {
		super(e.getMessage() == null ? UNEXPECTED_ERROR : e.getMessage());
		this.rootException = e;
	}

	public TechnicalException(String message, Exception e) {
		super(message, e);
		this.rootException = e;
	}

}
