/*
 * Stand-in for the Dropbox Sync API, used only so the app's code runs here (see
 * DbxAccountManager).
 */
package com.dropbox.sync.android;

import java.io.File;

/**
 * A linked account: the local folder that holds its files.
 */
public final class DbxAccount {

    final File mFolder;

    DbxAccount(File folder) {
        mFolder = folder;
    }
}
