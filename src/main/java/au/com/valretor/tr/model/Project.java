/*
 * Wraps one row of project data in a ContentValues map, supplied directly or copied from a
 * cursor's current row, and exposes its columns through typed getters. getContentValues returns
 * the live map, so changes to it show up in later reads. The path, due-date and topic getters
 * derive values from the raw columns, and identity rests on _id alone.
 */
package au.com.valretor.tr.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;

import java.util.Date;

/**
 *
 * Represents a Project.
 */
public final class Project {
	private final ContentValues values;
	public Project(ContentValues values) {
		this.values = values;
	}
	public Project(Cursor cursor) {
		this.values = new ContentValues();
		// Copies only the cursor's current row, so the cursor must already sit on a valid row.
		DatabaseUtils.cursorRowToContentValues(cursor, values);
	}
	public ContentValues getContentValues() {
		return values;
	}
	public Long getId() {
		return values.getAsLong("_id");
	}
	public String getTitle() {
		return values.getAsString("title");
	}
	public String getNotes() {
		return values.getAsString("notes");
	}
	public String getPurpose() {
		return values.getAsString("purpose");
	}
	public String getVision() {
		return values.getAsString("vision");
	}
	public String getBrainstorm() {
		return values.getAsString("brainstorm");
	}
	public String getOrganise() {
		return values.getAsString("organise");
	}
	public String getPath() {
		return values.getAsString("path");
	}
	public String getParentPath() {
		String path = getPath();
		if (path != null) {
			int i = path.lastIndexOf("/");
			if (i >= 0) {
				// Drops the last segment: "a/b/c" gives "a/b", "/a" gives "", and a path with no
				// slash gives null.
				return path.substring(0, i);
			}
		}
		return null;
	}
	public Integer getDepth() {
		return values.getAsInteger("depth");
	}
	public Long getDueMs() {
		return values.getAsLong("due");
	}
	public Long getParentId() {
		return values.getAsLong("parent_id");
	}
	public Long getTopicId() {
		Long id = values.getAsLong("topic_id");
		// A missing topic_id reads as Topic.DEFAULT_ID (8), never null.
		return id != null ? id : Long.valueOf(Topic.DEFAULT_ID);
	}
	public Long getPriorityId() {
		return values.getAsLong("priority_id");
	}
	public Integer getSync() {
		return values.getAsInteger("sync");
	}
	public Integer getOrdinal() {
		return values.getAsInteger("ordinal");
	}
	public Date getDueDate() {
		Long ms = getDueMs();
		return ms != null ? new Date(ms) : null;
	}
	public boolean isSync() {
		Integer sync = getSync();
		return sync != null && sync == 1;
	}
	@Override
	public boolean equals(Object o) {
		if (!(o instanceof Project)) return false;
		Long id = getId();
		Long otherId = ((Project) o).getId();
		// Projects without an _id compare equal to each other.
		return id == null ? otherId == null : id.equals(otherId);
	}
	@Override
	public int hashCode() {
		Long id = getId();
		return id == null ? 0 : id.hashCode();
	}
	@Override
	public String toString() {
		return getTitle();
	}
}
