package au.com.valretor.tr.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import java.util.concurrent.CountDownLatch;

/**
 * Simple dialogs that tell or ask the user something.
 */
public final class Dialogs {

    private Dialogs() { }

    /**
     * Shows a message with an OK button. Must be called on the UI thread.
     */
    public static void userNotify(Activity activity, CharSequence title, CharSequence msg) {
        new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(msg)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    /**
     * Asks a question on the UI thread and waits for the answer, so it must be called from another
     * thread. Any way of closing the dialog other than the positive button, or an interrupt while
     * waiting, counts as no.
     *
     * @return True if the user answered yes.
     */
    public static boolean userAskYesNo(final Activity activity, final String title, final String msg) {
        final CountDownLatch answered = new CountDownLatch(1);
        final boolean[] yes = new boolean[1];
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AlertDialog dialog = new AlertDialog.Builder(activity)
                        .setTitle(title)
                        .setMessage(msg)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int which) {
                                yes[0] = true;
                            }
                        })
                        .setNegativeButton(android.R.string.cancel, null)
                        .create();
                // The click listener runs before the dialog is dismissed, so the answer is set
                // when the waiting thread is released.
                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialogInterface) {
                        answered.countDown();
                    }
                });
                dialog.show();
            }
        });
        try {
            answered.await();
        } catch (InterruptedException ex) {
            Thread.currentThread().interrupt();
            return false;
        }
        return yes[0];
    }
}
