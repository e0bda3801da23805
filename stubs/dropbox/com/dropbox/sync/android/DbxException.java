/*
 * Stand-in for the Dropbox Sync API, used only so the app's code runs here (see
 * DbxAccountManager).
 */
package com.dropbox.sync.android;

/**
 * A failed Dropbox operation.
 */
public class DbxException extends Exception {

    DbxException(String message) {
        super(message);
    }

    DbxException(String message, Throwable cause) {
        super(message, cause);
    }

    /**
     * There is no linked account to act for.
     */
    public static class Unauthorized extends DbxException {

        Unauthorized(String message) {
            super(message);
        }
    }
}
