package au.com.valretor.tr.sync.dbx;

import android.app.Activity;
import android.util.Log;

import au.com.valretor.tr.App;

import com.dropbox.sync.android.DbxAccountManager;
import com.dropbox.sync.android.DbxException;
import com.dropbox.sync.android.DbxFileSystem;

/**
 * This is the DropBox helper class.
 */
public final class DbxHelper {

    private static final String TAG = "DbxHelper";
    public static final int REQ_CODE = 15;
    private static final String KEY = "YOUR_DROPBOX_APP_KEY";
    private static final String SEC = "YOUR_DROPBOX_APP_SECRET";
    private final DbxAccountManager mDbxAccMgr;

    private DbxHelper() {
        mDbxAccMgr = DbxAccountManager.getInstance(App.context(), KEY, SEC);
    }

    /**
     * Created lazily on the first instance() call. Later calls return the same helper and account
     * manager.
     */
    private static DbxHelper sInstance;

    public static DbxHelper instance() {
        if (sInstance == null) {
            sInstance = new DbxHelper();
        }
        return sInstance;
    }

    /**
     * Has the app got a linked DropBox account.
     * @return true if yes; false otherwise.
     */
    public boolean hasLinkedAccount() {
        return mDbxAccMgr.hasLinkedAccount();
    }

    /**
     * Unlink the app's DropBox account.
     */
    public void unlink() {
        mDbxAccMgr.unlink();
    }

    /**
     * Start the app's DropBox account linking.
     * This requires an Activity to host the link, and a request code.
     * @param activity The host activity.
     * @param requestCode The request code.
     */
    public void startLink(Activity activity, int requestCode) {
        // The link result comes back to the given activity under this request code.
        mDbxAccMgr.startLink(activity, requestCode);
    }

    /**
     * Get the app's DropBox file system.
     * @return The app's DropBox file system; null if something went wrong.
     */
    public DbxFileSystem getFileSystem() {
        DbxFileSystem dbxFs = null;
        // Returns null when the linked account is unauthorized, so every caller must check for
        // null.
        try {
            dbxFs = DbxFileSystem.forAccount(mDbxAccMgr.getLinkedAccount());
        } catch (DbxException.Unauthorized ex) {
            Log.e(TAG, "Could not get DropBox file system for account.", ex);
        }
        return dbxFs;
    }

}
