/*
 * Immutable reference entry with an ID, trimmed title and notes, a topic, and dirty flags that
 * describe its pending change state. The constructor normalises its inputs, then validate rejects
 * an ID below 1 or an empty title. Identity rests on the ID alone.
 */
package au.com.valretor.tr.model;

import android.text.TextUtils;

/**
 * Reference model class
 */
public final class Reference {
	public final long id;
	public final String title;
	public final String notes;
	public final Long topicId;
	public final DirtyFlags dirtyFlags;
	public Reference(long id, String title, String notes, Long topicId) {
		this(id, title, notes, topicId, null);
	}
	public Reference(long id, String title, String notes, Long topicId, DirtyFlags flags) {
		this.id = id;
		// Trimming happens before validate, so a title of only spaces becomes empty and is
		// rejected.
		this.title = title == null ? null : title.trim();
		this.notes = notes == null ? null : notes.trim();
		// A null topic becomes Topic.DEFAULT_ID (8), so topicId is never null.
		this.topicId = topicId == null ? Topic.DEFAULT_ID : topicId;
		// Null flags mean CLEAN, so dirtyFlags is never null and the is* methods can read it
		// directly.
		this.dirtyFlags = flags == null ? DirtyFlags.CLEAN : flags;
		validate();
	}
	private void validate() {
		if (this.id < 1) throw new IllegalArgumentException("ID must be greater than 0.");
		if (TextUtils.isEmpty(this.title)) throw new IllegalArgumentException("Title must not be null or blank.");
	}
	public boolean isDirty() {
		return this.dirtyFlags.isDirty();
	}
	public boolean isClean() {
		return this.dirtyFlags.isClean();
	}
	public boolean isDeleted() {
		return this.dirtyFlags.deleted;
	}
	public boolean isInserted() {
		return this.dirtyFlags.inserted;
	}
	public boolean isUpdated() {
		return this.dirtyFlags.updated;
	}
	@Override
	public boolean equals(Object that) {
		return that instanceof Reference && this.id == ((Reference) that).id;
	}
	@Override
	public int hashCode() {
		return Long.valueOf(this.id).hashCode();
	}
	@Override
	public String toString() {
		return this.title;
	}
}
