/*
 * Immutable context value with an ID, a title and a sort ordinal, built either by the validating
 * create factory or taken from the ALL constant. Equality and hashing use the ID alone.
 */
package au.com.valretor.tr.model;

/**
 * Represents a Context.
 */
public final class Context {
	/**
	 * Reserved ID of the default context, which Action.getContextId falls back to.
	 */
	public final static long ID_DEFAULT = 9;
	/**
	 * Sentinel with a null ID, an empty title and ordinal -1, none of which create can produce.
	 */
	public static final Context ALL = new Context(null, "", -1);
	public final Long id;
	public final String title;
	public final int ordinal;
	public static final Context create(long id, String title, int ordinal) {
		// IDs below 9 are rejected, while 9 itself passes.
		if (id < ID_DEFAULT) throw new IllegalArgumentException("Context ID must be greater than default context ID.");
		if (title == null) throw new IllegalArgumentException("Context title can not be null.");
		if (ordinal < 0) throw new IllegalArgumentException("Context ordinal can not be negative.");
		return new Context(id, title, ordinal);
	}
	private Context(Long id, String title, int ordinal) {
		this.id = id;
		this.title = title;
		this.ordinal = ordinal;
	}
	@Override
	public boolean equals(Object o) {
		if (!(o instanceof Context)) return false;
		Long otherId = ((Context) o).id;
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
