package au.com.valretor.tr.sync.exception;

/**
 * Checked exception thrown when a received message does not have the fields its code requires.
 */
public class ParserException extends Exception {

    public ParserException(String msg) {
        super(msg);
    }

    public ParserException(String msg, Throwable cause) {
        super(msg, cause);
    }

}
