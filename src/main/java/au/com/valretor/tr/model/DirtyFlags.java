/*
 * Immutable triple of inserted, updated and deleted markers, with shared constants for the clean
 * case and each single-marker case. A value is dirty when any marker is set.
 */
package au.com.valretor.tr.model;

/**
 * Reference flags class
 */
public final class DirtyFlags {
	public final static DirtyFlags CLEAN		= new DirtyFlags(false, false, false);
	public final static DirtyFlags INSERTED	= new DirtyFlags(true, false, false);
	public final static DirtyFlags UPDATED	= new DirtyFlags(false, true, false);
	public final static DirtyFlags DELETED	= new DirtyFlags(false, false, true);
	public final boolean inserted;
	public final boolean updated;
	public final boolean deleted;
	public DirtyFlags(boolean inserted, boolean updated, boolean deleted) {
		this.inserted = inserted;
		this.updated = updated;
		this.deleted = deleted;
	}
	/**
	 * Builds flags from integer columns: only a value of exactly 1 sets a marker, so null, 0 or 2
	 * all read as false.
	 */
	public DirtyFlags(Integer inserted, Integer updated, Integer deleted) {
		this.inserted = inserted != null && inserted == 1;
		this.updated = updated != null && updated == 1;
		this.deleted = deleted != null && deleted == 1;
	}
	public boolean isClean() {
		return !isDirty();
	}
	public boolean isDirty() {
		return this.inserted || this.updated || this.deleted;
	}
}
