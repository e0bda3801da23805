package au.com.valretor.tr.sync.exception;

/**
 * Checked exception thrown when a received message cannot be processed.
 */
public class ProcessException extends Exception {

    public ProcessException(String msg) {
        super(msg);
    }

}
