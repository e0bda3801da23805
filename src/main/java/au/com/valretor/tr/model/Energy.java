/*
 * Immutable energy value with an ID, a title and a sort ordinal, made through the validating
 * factory or taken from the ALL sentinel. Equality and hashing compare only the ID, and toString
 * gives the title.
 */
package au.com.valretor.tr.model;

/**
 * Represents an Energy.
 */
public final class Energy {
	/**
	 * Its null ID means it equals no value from create, which always sets an ID.
	 */
	public static final Energy ALL = new Energy(null, "", -1);
	public final Long id;
	public final String title;
	public final int ordinal;
	public static final Energy create(long id, String title, int ordinal) {
		// Zero is accepted; only negative IDs throw.
		if (id < 0) throw new IllegalArgumentException("Energy ID must be greater than zero.");
		if (title == null) throw new IllegalArgumentException("Energy title can not be null.");
		if (ordinal < 0) throw new IllegalArgumentException("Energy ordinal can not be negative.");
		return new Energy(id, title, ordinal);
	}
	private Energy(Long id, String title, int ordinal) {
		this.id = id;
		this.title = title;
		this.ordinal = ordinal;
	}
	@Override
	public boolean equals(Object o) {
		if (!(o instanceof Energy)) return false;
		Long otherId = ((Energy) o).id;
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
