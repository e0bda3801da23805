/*
 * Immutable thought with an ID, trimmed title and notes, and a topic. Construction normalises the
 * inputs and then validates them, and equality uses only the ID.
 */
package au.com.valretor.tr.model;

import android.text.TextUtils;

/**
 * 
 * Represents a Thought.
 */
public final class Thought {
	public final long id;
	public final String title;
	public final String notes;
	public final Long topicId;
	public Thought(long id, String title, String notes, Long topicId) {
		this.id = id;
		// Trimming runs before validate, so a blank title such as "  " throws an exception.
		this.title = title == null ? null : title.trim();
		this.notes = notes == null ? null : notes.trim();
		// A null topic defaults to Topic.DEFAULT_ID (8).
		this.topicId = topicId == null ? Topic.DEFAULT_ID : topicId;
		validate();
	}
	private void validate() {
		if (this.id < 1) throw new IllegalArgumentException("ID must be greater than 0.");
		if (TextUtils.isEmpty(this.title)) throw new IllegalArgumentException("Title must not be null or blank.");
	}
	@Override
	public boolean equals(Object o) {
		return o instanceof Thought && this.id == ((Thought) o).id;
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
