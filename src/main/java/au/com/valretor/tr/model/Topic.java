/*
 * Immutable topic value with an ID, a title and a sort ordinal, built by the validating create
 * factory or taken from the ALL sentinel. Equality and hashing rest on the ID.
 */
package au.com.valretor.tr.model;

/**
 * Represents a Topic.
 */
public final class Topic {
	/**
	 * Reserved default topic ID, which Action, Project, Reference and Thought substitute when no
	 * topic is set.
	 */
	public final static int DEFAULT_ID = 8;
	public static final Topic ALL = new Topic(null, "", -1);
	public final Long id;
	public final String title;
	public final int ordinal;
	public static final Topic create(long id, String title, int ordinal) {
		// IDs below 8 are rejected, while 8 itself passes.
		if (id < DEFAULT_ID) throw new IllegalArgumentException("Topic ID must be greater than zero.");
		if (title == null) throw new IllegalArgumentException("Topic title can not be null.");
		if (ordinal < 0) throw new IllegalArgumentException("Topic ordinal can not be negative.");
		return new Topic(id, title, ordinal);
	}
	private Topic(Long id, String title, int ordinal) {
		this.id = id;
		this.title = title;
		this.ordinal = ordinal;
	}
	@Override
	public boolean equals(Object o) {
		if (!(o instanceof Topic)) return false;
		Long otherId = ((Topic) o).id;
		return this.id == null ? otherId == null : this.id.equals(otherId);
	}
	@Override
	public int hashCode() {
		return this.id == null ? 0 : this.id.hashCode();
	}
	@Override
	public String toString() {
		return this.title;
	}
}
