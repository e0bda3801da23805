/*
 * Checked exception that carries only a text message and no cause.
 */
package au.com.valretor.tr.sync.exception;

public class DataIDException extends Exception {

    public DataIDException(String msg) {
        super(msg);
    }

}
