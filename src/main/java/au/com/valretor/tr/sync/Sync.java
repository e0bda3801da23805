package au.com.valretor.tr.sync;

import android.app.Activity;

import au.com.valretor.tr.App;
import au.com.valretor.tr.R;

public final class Sync {

	/**
	 * 
	 * Starts the sync process in a separate thread.
	 * 
	 */
	public static synchronized void start(final Activity activity) { 

		SyncDialog dialog = new SyncDialog(activity, App.string(R.string.syncing));

		/*
		 * Shows the dialog
		 */
		dialog.show();

		SyncManager syncManager = new SyncManager(activity, dialog);

		// Runs the sync off the UI thread. The dialog is shown first so progress calls from the
		// sync thread have something to update.
		Thread syncThread = new Thread(syncManager);

		syncThread.start();
	}

}
