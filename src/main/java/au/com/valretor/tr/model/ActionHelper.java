/*
 * Derives display and status facts for an action. Static methods mark an action done or pick its
 * status icon, and an instance wraps one Action to report whether optional fields are set and
 * which status it carries. Status always comes from decoding the stored code with Status.fromCode.
 */
package au.com.valretor.tr.model;

import android.content.ContentValues;

import au.com.valretor.tr.R;

import java.util.Date;

public final class ActionHelper {
	
	public static void setDone(Action action, boolean done) {
		ContentValues values = action.getContentValues();
		if (done) {
			// Stores the current time in milliseconds, which is above 1, so Action.getDoneTime
			// returns it as-is instead of treating it as the tick flag.
			values.put("done", new Date().getTime());
		} else {
			// 0 makes getDoneTime return null and isDone false.
			values.put("done", 0);
		}
	}

	public static int getIconResId(Action action) {
		int resId = 0;
		// A missing or unknown status code gives no status and no icon.
		Status status = Status.fromCode(action.getStatus());
		if (status != null) switch (status) {
		case SCHEDULED:
			resId = R.drawable.light_action_scheduled;
			break;
		case DO_ASAP:
			resId = R.drawable.light_action_doasap;
			break;
		case DELEGATED:
			resId = R.drawable.light_action_delegated;
			break;
		case INACTIVE:
			resId = R.drawable.light_action_inactive;
			break;
		}
		// Stays 0, meaning no icon, for a null or unknown status.
		return resId;
	}
	
	private final Action mAction;
	public ActionHelper(Action action) {
		mAction = action;
	}
	public int getStatusImageResId() {
		return getIconResId(mAction);
	}
	public int getStatusStringResId() {
		int resId = 0;
		// A null or unknown code leaves resId at 0.
		if (getStatus() != null) switch (getStatus()) {
		case SCHEDULED:
			resId = R.string.action_scheduled;
			break;
		case DO_ASAP:
			resId = R.string.action_doasap;
			break;
		case DELEGATED:
			resId = R.string.action_delegated;
			break;
		case INACTIVE:
			resId = R.string.action_inactive;
			break;
		}
		return resId;
	}
	public boolean hasTopic() {
		Long id = mAction.getTopicId();
		// Because getTopicId substitutes the default when the column is null, an action with no
		// topic and one explicitly set to the default both report false.
		return id != null && id.longValue() != Topic.DEFAULT_ID;
	}
	public boolean hasContext() {
		Long id = mAction.getContextId();
		// The default context counts as no context, as the default topic does in hasTopic.
		return id != null && id.longValue() != Context.ID_DEFAULT;
	}
	public boolean hasTime() {
		return mAction.getTimeId() != null;
	}
	public boolean hasEnergy() {
		return mAction.getEnergyId() != null;
	}
	public boolean hasPriority() {
		return mAction.getPriorityId() != null;
	}
	public Status getStatus() {
		return Status.fromCode(mAction.getStatus());
	}
	public boolean isScheduled() {
		return Status.SCHEDULED == getStatus();
	}
	public boolean isDelegated() {
		return Status.DELEGATED == getStatus();
	}
	public boolean isDoASAP() {
		return Status.DO_ASAP == getStatus();
	}
	public boolean isInactive() {
		return Status.INACTIVE == getStatus();
	}
	public Date getDate() {
		Long ms = mAction.getDateMs();
		return ms == null ? null : new Date(ms);
	}
}
