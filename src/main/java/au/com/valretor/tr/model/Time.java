/*
 * Immutable time value with an ID, a title and a sort ordinal, made through create, which checks
 * each argument, or taken from the ALL sentinel. Equality and hashing use the ID only.
 */
package au.com.valretor.tr.model;

/**
 * Represents a Time.
 */
public final class Time {
	/**
	 * Its null ID keeps ALL unequal to every created Time, since create always supplies an ID.
	 */
	public static final Time ALL = new Time(null, "", -1);
	public final Long id;
	public final String title;
	public final int ordinal;
	public static final Time create(long id, String title, int ordinal) {
		// 0 is a valid ID here; only negative values throw.
		if (id < 0) throw new IllegalArgumentException("Time ID must be greater than zero.");
		if (title == null) throw new IllegalArgumentException("Time title can not be null.");
		if (ordinal < 0) throw new IllegalArgumentException("Time ordinal can not be negative.");
		return new Time(id, title, ordinal);
	}
	private Time(Long id, String title, int ordinal) {
		this.id = id;
		this.title = title;
		this.ordinal = ordinal;
	}
	@Override
	public boolean equals(Object o) {
		if (!(o instanceof Time)) return false;
		Long otherId = ((Time) o).id;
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
