/*
 * Stand-in for the Dropbox Sync API, used only so the app's code runs here. It is not the real
 * library and talks to no server.
 *
 * The app's Dropbox folder is a real local folder: the one named by the system property
 * "dbx.stub.folder" (e.g. -Ddbx.stub.folder=/tmp/dropbox), or else a "dropbox" folder in the
 * Context's files dir. The link state is kept in the app's SharedPreferences file "dbx_stub"
 * under "linked", so it survives restarts until unlink().
 */
package com.dropbox.sync.android;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import java.io.File;

/**
 * Keeps the link state of the app's Dropbox account. Linking needs no account and shows no
 * screen.
 */
public final class DbxAccountManager {

    /** System property that names the local folder standing in for the app's Dropbox folder. */
    private static final String FOLDER_PROPERTY = "dbx.stub.folder";

    private static final String PREFS = "dbx_stub";
    private static final String KEY_LINKED = "linked";

    private final Context mContext;

    private DbxAccountManager(Context context) {
        mContext = context;
    }

    /**
     * Gets the account manager. The key and secret are not checked. All state lives in the
     * preferences and the folder, so any two managers agree.
     */
    public static DbxAccountManager getInstance(Context context, String appKey, String appSecret) {
        return new DbxAccountManager(context);
    }

    /**
     * @return true if the app is linked.
     */
    public boolean hasLinkedAccount() {
        return prefs().getBoolean(KEY_LINKED, false);
    }

    /**
     * Marks the app linked at once. No activity is started and no result is delivered to the
     * given activity.
     */
    public void startLink(Activity activity, int requestCode) {
        prefs().edit().putBoolean(KEY_LINKED, true).commit();
    }

    /**
     * Forgets the link. The folder's files are left as they are.
     */
    public void unlink() {
        prefs().edit().putBoolean(KEY_LINKED, false).commit();
    }

    /**
     * @return The linked account; null if the app is not linked.
     */
    public DbxAccount getLinkedAccount() {
        return hasLinkedAccount() ? new DbxAccount(folder()) : null;
    }

    private File folder() {
        final String path = System.getProperty(FOLDER_PROPERTY);
        return (path == null || path.isEmpty())
                ? new File(mContext.getFilesDir(), "dropbox") : new File(path);
    }

    private SharedPreferences prefs() {
        return mContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
