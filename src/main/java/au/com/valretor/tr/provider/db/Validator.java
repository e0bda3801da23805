/*
 * Turns the result of a content resolver write into a boolean and tells the user with a toast.
 * Success toasts are short and failure toasts long. For update and delete, any count other than
 * one fails; zero and other counts get different messages, and the second kind has the count
 * formatted into it.
 */
package au.com.valretor.tr.provider.db;

import android.net.Uri;
import android.widget.Toast;

import au.com.valretor.tr.App;
import au.com.valretor.tr.R;

final class Validator {

    static boolean validateUpdate(int rowCount) {
        if (rowCount == 1) {
            // Toast needs a thread with a Looper, so these checks are expected to run on the UI
            // thread.
            Toast.makeText(App.context(), R.string.update_success, Toast.LENGTH_SHORT).show();
            return true;
        } else {
            if (rowCount == 0) {
                Toast.makeText(App.context(), R.string.update_fail_none, Toast.LENGTH_LONG).show();
            } else {
                // Counts above one, or below zero, reach this branch and have the count formatted
                // into the message.
                Toast.makeText(App.context(), App.string(R.string.update_fail_many, rowCount), Toast.LENGTH_LONG).show();
            }
            return false;
        }
    }

    static boolean validateInsert(Uri rowUri) {
        if (rowUri != null) {
            Toast.makeText(App.context(), R.string.insert_success, Toast.LENGTH_SHORT).show();
            return true;
        } else {
            Toast.makeText(App.context(), R.string.insert_fail, Toast.LENGTH_LONG).show();
            return false;
        }
    }

    static boolean validateDelete(int rowCount) {
        if (rowCount == 1) {
            Toast.makeText(App.context(), R.string.delete_success, Toast.LENGTH_SHORT).show();
            return true;
        } else {
            if (rowCount == 0) {
                Toast.makeText(App.context(), R.string.delete_fail_none, Toast.LENGTH_LONG).show();
            } else {
                // For example, a delete that removed 3 rows returns false and shows the many-rows
                // message with 3.
                Toast.makeText(App.context(), App.string(R.string.delete_fail_many, rowCount), Toast.LENGTH_LONG).show();
            }
            return false;
        }
    }

}
