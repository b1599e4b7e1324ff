/*
 * Base checked exception that keeps a user-facing message and an optional root exception in its
 * own fields instead of passing them to Exception, so getMessage() and getCause() stay null.
 */
package inra.stics.exception;

public class SticsException extends Exception {
    private static final long serialVersionUID = 1L;

    public String getMsgToDisplay() {
        return msgToDisplay;
    }

    public void setMsgToDisplay(String msgToDisplay) {
        this.msgToDisplay = msgToDisplay;
    }

    String msgToDisplay;
    Exception rootException;

    public Exception getRootException() {
        return rootException;
    }

    public SticsException(String msgToDisplay) {
        this.msgToDisplay = msgToDisplay;
    }

    public SticsException(String msgToDisplay, Exception e) {
        this.msgToDisplay = msgToDisplay;
        this.rootException = e;
    }

}
