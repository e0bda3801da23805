package au.com.valretor.tr.sync.exception;

/**
 * Checked exception thrown when a message cannot be received: the stream closed, the message was
 * too long, had no code, or was not of a type that was expected.
 */
public class ReceiveException extends Exception {

    public ReceiveException(String msg) {
        super(msg);
    }

}
