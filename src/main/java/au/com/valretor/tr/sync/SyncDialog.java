/*
 * A progress dialog for the sync that can be updated from a background thread, because message and
 * title changes are posted to the activity's UI thread. dismiss() is made a no-op, so only close()
 * hides it. Its Cancel button forwards to an optional listener. It starts indeterminate,
 * horizontal and not cancelable, and startProgress switches it to determinate at zero.
 */
package au.com.valretor.tr.sync;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;

public class SyncDialog extends ProgressDialog {

	private final Activity mActivity;
	/**
	 * May be null. It is read at click time, so it can be set after the dialog is shown.
	 */
	private SyncDialog.CancelListener mCancelListener;
	
    /**
     * 
     * CancelListener
     * 
     */
    public interface CancelListener {
        
        /**
         * 
         * Listener
         * 
         */
    	void onDialogCancel();
    }
	
	
	public SyncDialog(final Activity activity, final String title) {
		super(activity);
		mActivity = activity;
		
		/*
		 * Handles the cancel button on the dialog
		 */
		OnClickListener listener = new OnClickListener() {
            @Override
			public void onClick(final DialogInterface dialog, final int which) {
            	// With no listener set, the click does nothing.
            	if (mCancelListener != null) mCancelListener.onDialogCancel();
             }            
        };
        super.setButton(DialogInterface.BUTTON_NEGATIVE
        				, activity.getString(android.R.string.cancel)
        				, listener);

		/* 
		 * Set default properties 
		 */
        super.setTitle(title);
        super.setMessage("");
        super.setIndeterminate(true);
		// Back-key cancel is disabled, so the Cancel button is the only way to cancel.
		super.setCancelable(false);
		super.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
	}
	
	/**
	 * Also swallows the dismiss that follows a button click, so the dialog stays open after Cancel
	 * until close() is called.
	 */
	@Override
	public void dismiss() {
		// Do not close, see close()
	}
	
	public void close() {
		super.dismiss();
	}
	
	public void setCancelListener(final CancelListener cancelListener) {
		mCancelListener = cancelListener;
	}
	
	public void setIndeterminate() {
		super.setIndeterminate(true);
	}
	
	public void setDeterminate() {
		super.setIndeterminate(false);
	}

	public void startProgress(final String msg) {
		// The message update is posted to the UI thread, while the progress changes below are
		// applied directly.
		setMessage(msg);
		super.setIndeterminate(false);
		super.setProgress(0);
	}
	
	public void incProgress(final int diff) {
		super.incrementProgressBy(diff);
	}

	/**
	 * Increment the progress, with a message
	 * @param diff
	 * @param msg
	 */
	public void incProgress(final int diff, final String msg) {
		setMessage(msg);
		super.incrementProgressBy(diff);
	}
	
	/**
	 * Set the progress, with a message
	 * @param value
	 * @param msg
	 */
	public void setProgress(final int value, final String msg) {
		setMessage(msg);
		super.setProgress(value);
	}
	
	public void endProgress(final String msg) {
		setMessage(msg);
		// Fills the bar to its current maximum.
		super.setProgress(super.getMax());
	}

	public void setMaxProgress(final int max) {

		super.setMax(max);
	}
	
	@Override
	public void setMessage(final CharSequence message) {
		mActivity.runOnUiThread(new Runnable() {
			@Override 
			public void run() {
				// A null message is shown as an empty string.
				SyncDialog.super.setMessage(message == null ? "" : message);
			}
		});
	}

	@Override
	public void setTitle(final CharSequence title) {
		mActivity.runOnUiThread(new Runnable() {
			@Override 
			public void run() {
				SyncDialog.super.setTitle(title == null ? "" : title);
			}
		});
	}

}
