/*
 * Holds one picklist value with its label, default flag and a dependency bit map decoded from
 * Base64 at construction. The map is stored with each byte bit-reversed so callers can read it
 * with BitSet, and getValidFor hands out a copy so the stored map cannot be changed from outside.
 */
package com.sytalin.salesforce.core.api;

import java.util.Base64;
import java.util.Objects;

/**
 * One picklist value as Salesforce describes it. Equality uses value, label and default flag only.
 */
public final class PickListEntry {

	private final String value;
	private final String label;
	private final boolean isDefault;
	private final byte[] validFor;

	public PickListEntry(String value, String label, boolean isDefault) {
		this(value, label, isDefault, null);
	}

	/**
	 * @param validFor Base64 bit map over the controller's values, as describe returns it; bit k
	 *                 (most significant bit of each byte first) stands for controller value k
	 */
	public PickListEntry(String value, String label, boolean isDefault, String validFor) {
		this.value = value;
		this.label = label;
		this.isDefault = isDefault;
		// Null or empty text gives an empty map, so getValidFor never returns null; malformed
		// Base64 makes the decoder throw IllegalArgumentException.
		byte[] bits = (validFor == null || validFor.isEmpty()) ? new byte[0] : Base64.getDecoder().decode(validFor);
		// Reversed within each byte, so that BitSet.valueOf(getValidFor()).get(k) reads bit k.
		for (int i = 0; i < bits.length; i++) {
			// Example: byte 0x80 (controller value 0 in describe order) becomes 0x01, which
			// BitSet.valueOf reads as bit 0. Integer.reverse puts the byte's bits in the int's top
			// 8 bits, and the unsigned shift brings them back down while dropping the sign
			// extension.
			bits[i] = (byte) (Integer.reverse(bits[i]) >>> 24);
		}
		this.validFor = bits;
	}

	public String getValue() {
		return value;
	}

	public String getLabel() {
		return label;
	}

	public boolean isDefault() {
		return isDefault;
	}

	/**
	 * The validFor bit map in BitSet order (least significant bit first); empty, never null.
	 */
	public byte[] getValidFor() {
		return validFor.clone();
	}

	@Override
	public int hashCode() {
		return Objects.hash(value, label, isDefault);
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (!(obj instanceof PickListEntry))
			return false;
		PickListEntry other = (PickListEntry) obj;
		return isDefault == other.isDefault && Objects.equals(value, other.value) && Objects.equals(label, other.label);
	}

	@Override
	public String toString() {
		return label != null ? label : value;
	}
}
