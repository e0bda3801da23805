/*
 * Wraps one row of action data held in a ContentValues map, either supplied directly or copied
 * from a cursor's current row, and reads each column by name through typed getters. The map is
 * shared, not copied, so ActionHelper.setDone writes into the same values these getters read.
 * Topic and context fall back to their default IDs when the column is absent, and identity rests
 * solely on the _id column.
 */
package au.com.valretor.tr.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;

import java.util.Date;

/**
 *
 * Represents an Action.
 */
public final class Action {
	
	// The content values
	private final ContentValues mValues;

	/**
	 * Constructor used to create an action based on content values.
	 * @param values
	 */
	public Action(ContentValues values) {
		mValues = values;
	}
	/**
	 * Constructor used to create an action from a cursor.
	 * @param cursor
	 */
	public Action(Cursor cursor) {
		mValues = new ContentValues();
		// Copies only the row the cursor is currently positioned on, so the caller must move the
		// cursor to a valid row first.
		DatabaseUtils.cursorRowToContentValues(cursor, mValues);
	}
	public ContentValues getContentValues() {
		return mValues;
	}
	public Long getId() {
		return mValues.getAsLong("_id");
	}
	public String getTitle() {
		return mValues.getAsString("title");
	}
	public String getNotes() {
		return mValues.getAsString("notes");
	}
	public String getPath() {
		return mValues.getAsString("path");
	}
	public Long getDateMs() {
		return mValues.getAsLong("date");
	}
	public Long getTopicId() {
		Long id = mValues.getAsLong("topic_id");
		// A missing or null topic_id reads as Topic.DEFAULT_ID (8), so callers never get null
		// here.
		return id != null ? id : Long.valueOf(Topic.DEFAULT_ID);
	}
	public Long getContextId() {
		Long id = mValues.getAsLong("context_id");
		// Same fallback for context, using Context.ID_DEFAULT (9).
		return id != null ? id : Long.valueOf(Context.ID_DEFAULT);
	}
	public Long getTimeId() {
		return mValues.getAsLong("time_id");
	}
	public Long getEnergyId() {
		return mValues.getAsLong("energy_id");
	}
	public Long getPriorityId() {
		return mValues.getAsLong("priority_id");
	}
	public Long getParentId() {
		return mValues.getAsLong("parent_id");
	}
	public Integer getOrdinal() {
		return mValues.getAsInteger("ordinal");
	}
	public String getStatus() {
		return mValues.getAsString("status");
	}
	public Integer getSchdStartHr() {
		return mValues.getAsInteger("schd_beg_hrs");
	}
	public Integer getSchdStartMin() {
		return mValues.getAsInteger("schd_beg_mns");
	}
	public Integer getSchdLngthHrs() {
		return mValues.getAsInteger("schd_len_hrs");
	}
	public Integer getSchdLngthMins() {
		return mValues.getAsInteger("schd_len_mns");
	}
	public String getDelegate() {
		return mValues.getAsString("delegate");
	}
	public Long getDoneTime() {
		Long done = mValues.getAsLong("done");
		// Zero and null both mean not done and give null.
		if (done != null && done.longValue() != 0) {
			// If done is <= 1, then it's flag to indicate the action
			// has been "ticked", in which the current date/time is used.
			if (done > 1) {
				return done;
			} else {
				// Each call returns a fresh current time, so two calls on a ticked action give
				// different values.
				return new Date().getTime();
			}
		} else {
			return null;
		}
	}
	public Integer getSync() {
		return mValues.getAsInteger("sync");
	}
	public boolean isDone() {
		Long done = getDoneTime();
		// Holds for any non-zero done column, including the tick flag, since getDoneTime never
		// returns 0.
		return done != null && done != 0;
	}
	public boolean isSync() {
		Integer sync = getSync();
		return sync != null && sync == 1;
	}
	@Override
	public boolean equals(Object o) {
		if (!(o instanceof Action)) return false;
		Long id = getId();
		Long otherId = ((Action) o).getId();
		// Two actions with no _id compare equal, and hashCode agrees by returning 0 for both.
		return id == null ? otherId == null : id.equals(otherId);
	}
	@Override
	public int hashCode() {
		Long id = getId();
		return id == null ? 0 : id.hashCode();
	}
	@Override
	public String toString() {
		return this.getTitle();
	}
}
