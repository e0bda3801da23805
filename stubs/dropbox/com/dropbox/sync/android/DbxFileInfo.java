/*
 * Stand-in for the Dropbox Sync API, used only so the app's code runs here (see
 * DbxAccountManager).
 */
package com.dropbox.sync.android;

/**
 * An entry of a folder listing.
 */
public final class DbxFileInfo {

    public final DbxPath path;

    DbxFileInfo(DbxPath path) {
        this.path = path;
    }
}
