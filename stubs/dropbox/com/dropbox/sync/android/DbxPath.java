/*
 * Stand-in for the Dropbox Sync API, used only so the app's code runs here (see
 * DbxAccountManager).
 */
package com.dropbox.sync.android;

import java.io.File;

/**
 * A path in the app's Dropbox folder. "/" is the folder itself; "name" and "/name" are a file in
 * it.
 */
public final class DbxPath {

    /** The path without leading slashes; empty for the root. */
    private final String mName;

    public DbxPath(String path) {
        String name = path;
        while (name.startsWith("/")) {
            name = name.substring(1);
        }
        mName = name;
    }

    File toFile(File folder) {
        return mName.isEmpty() ? folder : new File(folder, mName);
    }

    DbxPath child(String name) {
        return new DbxPath(mName.isEmpty() ? name : mName + "/" + name);
    }

    @Override
    public String toString() {
        return "/" + mName;
    }
}
