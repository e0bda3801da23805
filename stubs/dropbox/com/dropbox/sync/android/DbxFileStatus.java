/*
 * Stand-in for the Dropbox Sync API, used only so the app's code runs here (see
 * DbxAccountManager).
 */
package com.dropbox.sync.android;

/**
 * The sync state of an open file.
 */
public final class DbxFileStatus {

    /** True when the file's contents are on this machine. */
    public final boolean isCached;

    DbxFileStatus(boolean isCached) {
        this.isCached = isCached;
    }
}
