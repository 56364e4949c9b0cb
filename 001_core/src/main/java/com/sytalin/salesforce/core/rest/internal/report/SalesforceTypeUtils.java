/*
 * Maps Salesforce field types to table data types and converts report cell values to matching Java
 * values. translateDataType() gives the declared column type and getValueForType() the value read
 * for it, so a column's type and its values are chosen from the same SFDataType.
 */
package com.sytalin.salesforce.core.rest.internal.report;

import com.sytalin.salesforce.core.rest.iapi.report.SFDataType;
import com.sytalin.salesforce.core.rest.iapi.reportdata.HasValueLabel;
import com.subx.general.core.iapi.logging.StaticLoggerFactory;
import com.subx.general.data.core.api.DataType;

import java.math.BigDecimal;
import java.util.Objects;

import org.json.JSONObject;

/**
 * Utility class for dealing with Salesforce data types.
 *
 */
public class SalesforceTypeUtils {

	private SalesforceTypeUtils() {
	}

	/**
	 * Gets the Sytalin data type for a Salesforce data type.
	 * 
	 * @param type
	 * 	The Salesforce type.
	 * @return
	 * 	The Sytalin data type.
	 */
	public static DataType translateDataType(SFDataType type) {
		switch (type) {
			case CURRENCY:
			case DOUBLE:
			case BOOLEAN:
			case NUMBER:
			case PERCENT:
				return DataType.Double;
			case INT:
				return DataType.Integer;
			case DATE:
				return DataType.Date;
			case DATETIME:
			case TIME:
				return DataType.DateTime;
			case STRING:
			case COMBOBOX:
			case EMAIL:
			case HTML:
			case ID:
			case PHONE:
			case PICKLIST:
			case MULTIPICKLIST:
			case TEXT:
			case TEXTAREA:
			case URL:
				return DataType.String;
		}

		// Reached for a constant named in no case.
		return null;
	}

	public static Object getValueForType(HasValueLabel cell, SFDataType type) {
		Object value = cell.getValue();
		// JSON null is treated the same as a missing value.
		if ((value == null) || Objects.equals(value, JSONObject.NULL)) return null;
		String string = value.toString();
		// IMPROVE time types
		switch (type) {
			case CURRENCY:
				return getCurrencyAmount(value);
			case DOUBLE:
			case NUMBER:
				return value;
			case BOOLEAN:
				// Booleans come out as the number 1 or 0, matching the numeric column type that
				// translateDataType() gives them.
				return (Boolean.parseBoolean(string) ? 1 : 0);
			case INT:
				return value;
			case DATE:
				return DataType.Date.getParser().parse(string);
			case DATETIME:
			case TIME:
				return DataType.DateTime.getParser().parse(string);
			case STRING:
			case COMBOBOX:
			case EMAIL:
			case PHONE:
			case PICKLIST:
			case TEXT:
			case TEXTAREA:
				// Text-like types return the cell's label instead of its raw value.
				return cell.getLabel();
			case MULTIPICKLIST:
				// Drops the first and last characters and every double quote, so a value whose
				// string form is ["a","b"] becomes a,b.
				return string.substring(1, string.length() - 1).replace("\"", ""); //$NON-NLS-1$ //$NON-NLS-2$
			case HTML:
			case ID:
			case URL:
			default:
				return value;
		}
	}
	
	/**
	 * A BigDecimal becomes a double, other numbers pass through, and a JSON object yields its
	 * "amount" field; anything else is logged and gives null.
	 */
	protected static Object getCurrencyAmount(Object val) {
		if (val instanceof BigDecimal) {
			return ((BigDecimal) val).doubleValue();
		} else if (val instanceof Number) {
			return val;
		} else if (val instanceof JSONObject) {
			return ((JSONObject) val).getDouble("amount"); //$NON-NLS-1$
		}
		
		StaticLoggerFactory.getLogger(SalesforceTypeUtils.class).warn("Failed to parse the currency object."); //$NON-NLS-1$
		return null;
	}

}
