/*
 * Maps the dataType text of report column info onto a fixed set of types.
 */
package com.sytalin.salesforce.core.rest.iapi.report;

/**
 * Data types of report columns.
 */
public enum SFDataType {
	BOOLEAN, COMBOBOX, CURRENCY, DATE, DATETIME, DOUBLE, EMAIL, HTML, ID, INT, MULTIPICKLIST, NUMBER, PERCENT, PHONE, PICKLIST, STRING, TEXT, TEXTAREA, TIME, URL;

	/**
	 * The type for a dataType text, ignoring case. Texts without a constant of their own, such as
	 * reference, read as STRING, so a column shows its labels.
	 */
	public static SFDataType typeOf(String typeName) {
		for (SFDataType type : values()) {
			if (type.name().equalsIgnoreCase(typeName)) {
				return type;
			}
		}
		// Null also ends here, since equalsIgnoreCase(null) is false, so this method never returns
		// null.
		return STRING;
	}
}
