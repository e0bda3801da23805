/*
 * Maps each action status to its one-letter stored code. fromCode and fromOrdinal decode stored
 * values and return null when nothing matches.
 */
package au.com.valretor.tr.model;

public enum Status {
	DELEGATED("D"),
	DO_ASAP("A"),
	INACTIVE("I"),
	SCHEDULED("S");
	private final String code;
	private Status(String code) {
		this.code = code;
	}
	public String getCode() {
		return this.code;
	}
	public static Status fromCode(String code) {
		for (Status status : Status.values()) {
			if (status.code.equals(code)) {
				return status;
			}
		}
		return null;
	}
	public static Status fromOrdinal(int ordinal) {
		try {
			// Ordinals follow declaration order, so 1 gives DO_ASAP, and a negative or too-large
			// index gives null.
			return Status.values()[ordinal];
		} catch (IndexOutOfBoundsException e) {
			return null;
		}
	}
	public String getWhereCondition() {
		return "status = '" + getCode() + "'";
	}
}
