package au.com.valretor.tr.utils;

import android.app.Activity;
import android.app.AlertDialog;

/**
 * An AlertDialog that its buttons do not close. As with SyncDialog, dismiss() does nothing and
 * only close() removes the dialog.
 */
public class BaseAlertDialog extends AlertDialog {

    public BaseAlertDialog(Activity activity) {
        super(activity);
    }

    /**
     * Button clicks and other dismiss() calls leave the dialog open. Only close() removes it.
     */
    @Override
    public void dismiss() {
        // Do not close, see close()
    }

    public void close() {
        super.dismiss();
    }
}
