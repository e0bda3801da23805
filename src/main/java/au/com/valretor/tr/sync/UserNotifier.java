/*
 * Relays sync progress and outcomes to the sync dialog and shows result messages to the user.
 * Phase methods set the dialog text, while setTodo and incDone drive its progress bar and keep
 * local counters. cancelled, failed and completed record a final State, close the dialog and post
 * a message to the UI thread.
 */
package au.com.valretor.tr.sync;

import android.app.Activity;

import au.com.valretor.tr.R;
import au.com.valretor.tr.utils.Dialogs;

public class UserNotifier
{
	public enum State {
		Cancelled,
		Failed,
		Completed
	}
	
	public enum Phase {
		Locate,
		Connect,
		Transfer,
		Database
	}
	
	private final Activity mActivity;
	private final SyncDialog mDialog;	

	private State mState;
	private Phase mPhase;

	private int mToDo;
	private int mDone;

	public UserNotifier(
			  final Activity activity
			, final SyncDialog dialog)
	{
		mActivity = activity;
		mDialog = dialog;
	}

	public int getTodo()
	{
		return mToDo;
	}

	public int getDone()
	{
		return mDone;
	}

	public Phase getPhase()
	{
		return mPhase;
	}

	public State getState()
	{
		return mState;
	}

	public void setTodo(int todo)
	{
		mToDo = todo;
		mDialog.setMaxProgress(todo);
	}

	public void startProgress()
	{
		mDialog.startProgress(null);
	}

	public void incDone()
	{
		mDone++;
		mDialog.incProgress(1);
	}

	/**
	 * The cancel message is shown only when no state is set yet; after a failure or an earlier
	 * cancel this just closes the dialog.
	 */
	public void cancelled()
	{
		mDialog.close();

		if (mState == null)
		{
			mState = State.Cancelled;
			userNotify(str(R.string.ttl_sync_cancelled)
					  ,str(R.string.msg_sync_cancelled));
		}
		else
		{
			mDialog.close();
		}
	}

	/**
	 * Unlike cancelled(), failed and completed overwrite any earlier state and always show their
	 * message.
	 */
	public void failed(String title, String message)
	{
		mState = State.Failed;
		mDialog.close();

		userNotify(title, message);
	}

	public void completed()
	{
		mState = State.Completed;

		mDialog.endProgress(null);
		mDialog.close();

		userNotify(str(R.string.ttl_sync_completed)
				  ,str(R.string.msg_sync_completed));
	}

	/**
	 * Resets the phase, state and counters without touching the dialog.
	 */
	public void initializing()
	{
		mPhase = null;
		mState = null;
		mToDo = 0;
		mDone = 0;
	}

	public void locating()
	{
		mPhase = Phase.Locate;
		mDialog.setMessage(str(R.string.locating_service) + " ...");
	}

	public void connecting()
	{
		mPhase = Phase.Connect;
		mDialog.setMessage(str(R.string.connecting_service) + " ...");
	}

	public void transferring()
	{
		mPhase = Phase.Transfer;
		mDialog.setMessage(str(R.string.transferring) + " ...");
	}

	public void updating()
	{
		mPhase = Phase.Database;
		mDialog.setMessage(str(R.string.updating_db) + " ...");	
	}

	public void setMessage(CharSequence message)
	{
		mDialog.setMessage(message);
	}

	public void setTitle(CharSequence title)
	{
		mDialog.setTitle(title);
	}
	
	public boolean userConfirmReplace()
	{
		final String ttl = str(R.string.ttl_sync_overwrite);
		
		final String msg1 = str(R.string.msg_sync_overwrite_1);
		final String msg2 = str(R.string.msg_sync_overwrite_2);
		final String msg3 = str(R.string.msg_sync_overwrite_3);

		StringBuilder sb = new StringBuilder();
		sb.append(msg1).append("\n");
		sb.append(msg2).append("\n");
		sb.append(msg3).append("\n");

		return Dialogs.userAskYesNo(mActivity, ttl, sb.toString());
	}

	/**
	 * Posted with runOnUiThread so that callers on the sync thread can show a dialog.
	 */
	private void userNotify(final String title, final String msg)
	{
		mActivity.runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				Dialogs.userNotify(mActivity, title, msg);
			}
		});	
	}

	private String str(int id)
	{
		return mActivity.getString(id);
	}
}
