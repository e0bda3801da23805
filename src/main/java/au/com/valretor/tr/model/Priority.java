/*
 * Immutable priority value holding an ID, a title and a sort ordinal. The create factory validates
 * its arguments before building one, while ALL stands apart with a null ID. Equality and hashing
 * use only the ID.
 */
package au.com.valretor.tr.model;

/**
 *
 * Represents a Priority.
 */
public final class Priority {
	/**
	 * Because its ID is null, ALL never equals a priority from create, whose ID is always set.
	 */
	public static final Priority ALL = new Priority(null, "", -1);
	public final Long id;
	public final String title;
	public final int ordinal;
	public static final Priority create(long id, String title, int ordinal) {
		// An ID of 0 passes; only negative values are rejected.
		if (id < 0) throw new IllegalArgumentException("Priority ID must be greater than zero.");
		if (title == null) throw new IllegalArgumentException("Priority title can not be null.");
		if (ordinal < 0) throw new IllegalArgumentException("Priority ordinal can not be negative.");
		return new Priority(id, title, ordinal);
	}
	private Priority(Long id, String title, int ordinal) {
		this.id = id;
		this.title = title;
		this.ordinal = ordinal;
	}
	@Override
	public boolean equals(Object o) {
		if (!(o instanceof Priority)) return false;
		Long otherId = ((Priority) o).id;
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
