package au.com.valretor.tr.sync.exception;

import au.com.valretor.tr.sync.SyncConstants;

/**
 * Checked exception thrown when the peer's handshake names another sync version. Its message is
 * shown to the user.
 */
public class VersionException extends Exception {

    public VersionException() {
        super("The desktop program uses another sync version. This app needs version "
                + SyncConstants.VERSION + "; please update the older of the two.");
    }

}
