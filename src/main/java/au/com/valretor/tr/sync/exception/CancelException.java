package au.com.valretor.tr.sync.exception;

/**
 * Checked exception thrown when the user cancels a sync transfer between messages.
 */
public class CancelException extends Exception {

    public CancelException() {
        super("Sync cancelled.");
    }

}
