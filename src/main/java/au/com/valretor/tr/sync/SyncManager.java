/*
 * Runs one sync of the app's data, either through Dropbox or over the local network, and reports
 * each step through a UserNotifier tied to the sync dialog. run() reads the pref_sync_via_dbx
 * preference: when it is set and the app is online, the whole Dropbox exchange runs on the calling
 * thread. Otherwise a ConnectManager is started on its own thread, and its property events drive
 * the wifi path from discovered services to a socket, the transfer and the database update. The
 * dialog's cancel button sets a shared flag that each phase polls, and it also stops a running
 * SyncTransferer.
 */
package au.com.valretor.tr.sync;

import android.app.Activity;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import au.com.valretor.tr.App;
import au.com.valretor.tr.AppSettings;
import au.com.valretor.tr.R;
import au.com.valretor.tr.sync.connect.ConnectManager;
import au.com.valretor.tr.sync.dbx.DbxSyncHelper;
import au.com.valretor.tr.utils.Utils;

import com.dropbox.sync.android.DbxFile;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import javax.jmdns.ServiceInfo;

/**
 * Is run as a Runnable and also listens for the dialog's cancel button, registering itself as that
 * listener in the constructor.
 */
public class SyncManager implements Runnable, SyncDialog.CancelListener
{
	private static final String TAG = "SyncManager";
	private final Activity mActivity;
	private final UserNotifier mNotifier;
	private ConnectManager mConnector;
	/**
	 * Holds a value only while transferData is inside transfer(), so a cancel from the dialog can
	 * reach the running exchange; volatile because the dialog's cancel and the sync thread both
	 * touch it.
	 */
	private volatile SyncTransferer mTransferer;
	/**
	 * Set by the dialog's cancel or by the user refusing the overwrite, and never cleared
	 * afterwards, so every later cancelled() check stops the current phase.
	 */
	private volatile boolean mUserCancelled;
	/**
	 * Passed to SyncTransferer; it starts true and becomes false only when no service shares this
	 * device's data ID and the user agrees to overwrite.
	 */
	private boolean mSameDataId;

	public SyncManager(
			  final Activity activity
			, final SyncDialog dialog)
	{
		mActivity = activity;
		mNotifier = new UserNotifier(activity, dialog);
		mUserCancelled = false;
		mSameDataId = true;

		dialog.setCancelListener(this);
	}

	@Override
	public void onDialogCancel()
	{
		mUserCancelled = true;

		// Read once: the sync thread may clear the field between the check and the call.
		SyncTransferer transferer = mTransferer;
		if (transferer != null)
			transferer.cancel();
	}

	@Override
	public void run()
	{
		// A cancel made before run() starts ends the sync here, and cancelled() has already told
		// the notifier.
		if (cancelled())
			return;

		// get preference

		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(App.context());
		boolean syncViaDbx = prefs.getBoolean("pref_sync_via_dbx", false);

		// Dropbox is used only when the preference is on and the app is online, so an offline
		// device with the preference set still takes the wifi path.
		if (syncViaDbx && App.isOnline())
		{
			// do sync via dropbox

			DbxSyncHelper dbx = new DbxSyncHelper();

			doDropBox(dbx);

			// Runs after doDropBox on every outcome, including its early returns, so the sync
			// files are removed on both success and failure.
			dbx.deleteSyncFiles();
		}
		else
		{
			// sync via wifi

			mNotifier.locating();

			// initialize connecction manager

			mConnector = new ConnectManager();
			// Events come from the connector's thread; after a cancel all of them are ignored, as
			// is any property other than the three handled here.
			mConnector.addPropertyChangeListener(new PropertyChangeListener()
			{
				@Override
				public void propertyChange(PropertyChangeEvent evt)
				{
					if ( ! cancelled())
					{
						if (evt.getPropertyName().equals(ConnectManager.PROP_NOT_FOUND))
						{
							notifyConnectionNotFound();
						}
						else if (evt.getPropertyName().equals(ConnectManager.PROP_SOCKET))
						{
							// A socket event skips the service-matching phase and goes straight to
							// the transfer.
							doTransferPhase((Socket)evt.getNewValue());
						}
						else if (evt.getPropertyName().equals(ConnectManager.PROP_SERVICES))
						{
							doServicesPhase((ServiceInfo[])evt.getNewValue());
						}
					}
				}
			});

			// execute connection manager

			Thread connectThread = new Thread(mConnector);
			connectThread.start();		
		}
	}

	/**
	 * Steps through five progress stages, matching setTodo(5) and the five incDone calls: clear
	 * old files, upload, wait for the reply, process it and update the database. Each failure
	 * reports through the notifier and returns, leaving file cleanup to run().
	 */
	private void doDropBox(final DbxSyncHelper dbx)
	{
		final String NEWLINE = "\n";
		final int POLL_SECONDS = 60;
		final int DELETE_SLEEP_MS = 5 * 1000;
		final int POLL_SLEEP_MS = 1 * 1000;

		mNotifier.setTitle("Syncing via DropBox");

		mNotifier.setTodo(5);
		mNotifier.startProgress();

		mNotifier.incDone();
		mNotifier.setMessage("initializing ...");

		// The five-second pause happens only when deleteSyncFiles reports that it removed
		// something; a clean start goes straight on.
		if (dbx.deleteSyncFiles())
			Utils.sleep(DELETE_SLEEP_MS);

		// Milliseconds since the epoch as text; the same value is passed to both createSyncUpFile
		// and waitForSyncDownFile.
		String timestamp = String.valueOf((new Date()).getTime());

		mNotifier.incDone();
		mNotifier.setMessage("uploading ...");

		try
		{
			dbx.createSyncUpFile(timestamp);
		}
		catch (Exception e)
		{
			mNotifier.failed("DropBox Sync Failed"
							,"Could not create sync up file."
							+ NEWLINE
							+ e.getMessage());
			return;
		}

		mNotifier.incDone();
		mNotifier.setMessage("waiting for download ...");

		DbxFile syncDownFile = null;

		try
		{
			int count = 0;

			// Each poll is given POLL_SLEEP_MS, and each empty result bumps count, so 60 empty
			// polls end the loop and the still-null file is reported as a timeout.
			while (syncDownFile == null
				&& count < POLL_SECONDS)
			{
				syncDownFile = dbx.waitForSyncDownFile(POLL_SLEEP_MS, timestamp);

				if (syncDownFile == null)
				{
					// Cancel is checked only between empty polls, and it returns without a failure
					// message because cancelled() has already told the user.
					if (cancelled())
						return;

					++count;
				}
			}

			if (syncDownFile == null)
				throw new Exception("Timed out.");
		}
		catch (Exception e)
		{
			mNotifier.failed("DropBox Sync Failed"
							,"Could not get sync down file."
							+ NEWLINE
							+ e.getMessage());
			return;
		}

		mNotifier.incDone();
		mNotifier.setMessage("processing download ...");

		try
		{
			dbx.processSyncDown(syncDownFile);
		}
		catch (Exception e)
		{
			mNotifier.failed("DropBox Sync Failed", e.getMessage());
			return;
		}
		finally
		{
			// syncDownFile cannot be null here, since every null path above returned, and it is
			// closed whether or not processing threw.
			syncDownFile.close();
		}

		mNotifier.incDone();
		mNotifier.updating();
		mNotifier.setMessage("updating database ...");

		boolean success = dbx.updateDatabase();

		if (success)
			mNotifier.completed();
		else
			mNotifier.failed("DropBox Sync Failed", "Failed to update database.");
	}

	// phase 2 methods - find services and connect to service if any

	private void doServicesPhase(final ServiceInfo[] services)
	{
		// Keeps only the services whose data ID equals this device's; with no local data ID, every
		// service is kept. For example, local ID A and services carrying A, B and A keep the two A
		// services and leave mSameDataId true.
		if ( ! cancelled())
		{
			List<ServiceInfo> filtered = new ArrayList<ServiceInfo>();

			String thisDataId = getDataID();

			if (thisDataId == null)
			{
				filtered.addAll(Arrays.asList(services));
			}
			else
			{
				Log.d(TAG, "****** THIS DATA ID: " + thisDataId);

				for (ServiceInfo service : services)
				{
					String serviceDataId = ServiceInfoHelper.getDataID(service);
					Log.d(TAG, "****** SERVICE DATA ID: " + serviceDataId);

					if (thisDataId.equals(serviceDataId))
					{
						mSameDataId = true;

						filtered.add(service);
					}
				}

				// If no service shares this data ID, the user decides. Yes takes all services and
				// clears mSameDataId; No cancels the sync.
				if (filtered.isEmpty())
				{
					// No service has this data ID.
					// Confirm with user that data over-write is OK.

					if (cancelled())
						return;

					boolean overwriteOK = mNotifier.userConfirmReplace();

					if (overwriteOK)
					{
						// we are happy to overwrite current data
						// with data from service

						mSameDataId = false;

						filtered.addAll(Arrays.asList(services));
					}
					else
					{
						// user cancelled

						mUserCancelled = true;
						mNotifier.cancelled();

						return;
					}
				}
			}

			if (cancelled())
				return;

			// With an empty services array the list stays empty, and the phase ends here with no
			// message.
			if ( ! filtered.isEmpty())
			{
				// try to connect to service(s)

				Socket socket = connectService(filtered.toArray(new ServiceInfo[filtered.size()]));

				if (socket == null)
				{
					notifyServiceConnectionFailed();
				}
				else
				{
					doTransferPhase(socket);
				}
			}
		}
	}

	// phase 3 methods - do transfer if connected

	private void doTransferPhase(Socket socket)
	{
		if ( ! cancelled())
		{
			SyncDataManager dataMgr = transferData(socket);

			// The socket is closed before the database update, whether or not the transfer
			// produced data.
			close(socket);

			if (dataMgr != null)
				doDatabasePhase(dataMgr);
		}
	}

	// phase 4 methods - update database

	private void doDatabasePhase(SyncDataManager dataMgr)
	{
		// completed() is reached only when there has been no cancel and updateDatabase returned
		// true; updateDatabase reports its own failure.
		if ( ! cancelled()
				&& updateDatabase(dataMgr))
			completed();
	}

	// phase 2 methods

	private Socket connectService(ServiceInfo[] services)
	{
		// Tries every host address of every service in order and returns the first socket that
		// opens, swallowing connection errors so the next address is tried. Returns null after a
		// cancel, closing any socket just opened.
		Socket socket = null;

		mNotifier.connecting();

		for (ServiceInfo service : services)
		{
			for (String addr : service.getHostAddresses())
			{
				socket = null;

				try
				{
					socket = new Socket(addr, service.getPort());
				}
				catch (Exception e)
				{
					// trying next
				}

				if (cancelled())
				{
					close(socket);
					return null;
				}

				// connection OK
				if (socket != null)
					return socket;
			}
		}

		if (socket == null)
		{
			// none of the services found could be connected

			mNotifier.failed(str(R.string.ttl_sync_socket_err)
							,str(R.string.ttl_sync_socket_err));
		}

		return socket;
	}

	// phase 3 methods

	private SyncDataManager transferData(Socket socket)
	{
		if (cancelled())
			return null;

		mNotifier.transferring();

		// start transfer and wait for finish

		mTransferer = new SyncTransferer(mNotifier, socket, mSameDataId);

		// transfer() returns null after a cancel or an error, having already notified the user in
		// either case.
		SyncDataManager dataMgr = mTransferer.transfer();

		// Cleared so that a later dialog cancel no longer reaches a finished transferer.
		mTransferer = null;

		return dataMgr;
	}

	// phase 4 methods

	private boolean updateDatabase(SyncDataManager dataMgr)
	{
		if (cancelled())	
			return false;

		mNotifier.updating();

		boolean success = dataMgr.updateDatabase();

		if ( ! success)
		{
			mNotifier.failed(str(R.string.ttl_sync_db_failed)
							,str(R.string.msg_sync_db_failed));

			return false;
		}

		return true;
	}

	// phase 5 methods

	private void completed()
	{
		mNotifier.completed();
	}

	// other general methods

	private void notifyConnectionNotFound()
	{
		final String TTL = str(R.string.ttl_sync_conn_not_found);

		final String NOT_FOUND1 = str(R.string.msg_sync_conn_not_found_1);
		final String NOT_FOUND2 = str(R.string.msg_sync_conn_not_found_2);
		final String NOT_FOUND3 = str(R.string.msg_sync_conn_not_found_3);
		final String NOT_FOUND4 = str(R.string.msg_sync_conn_not_found_4);
		final String NOT_FOUND5 = str(R.string.msg_sync_conn_not_found_5);

		// The five resource strings are joined by newlines into one message body.
		final String MSG = NOT_FOUND1
				+ "\n" + NOT_FOUND2
				+ "\n" + NOT_FOUND3
				+ "\n" + NOT_FOUND4
				+ "\n" + NOT_FOUND5;

		mNotifier.failed(TTL, MSG);
	}

	private void notifyServiceConnectionFailed()
	{
		final String TTL = str(R.string.ttl_sync_service_conn_failed);
		final String MSG = str(R.string.msg_sync_service_conn_failed);

		mNotifier.failed(TTL, MSG);
	}

	private void close(Socket socket)
	{
		// Null-safe so callers may pass a socket that never opened; close errors are only logged.
		if (socket != null && ! socket.isClosed())
			try 
			{
				socket.close();
			}
			catch (Exception ex)
			{
				Log.w(TAG, "Close socket failed.", ex);
			}
	}

	private String getDataID()
	{
		return AppSettings.getDataID();
	}

	private String str(int id)
	{
		return mActivity.getString(id);
	}

	/**
	 * Not a plain getter: each true result also calls mNotifier.cancelled(), which shows its
	 * message only while no state is set, so repeated checks produce one message.
	 */
	private boolean cancelled()
	{
		if (mUserCancelled)
		{
			mNotifier.cancelled();
			return true;
		}
		else
		{
			return false;
		}
	}
}
