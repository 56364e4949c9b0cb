/*
 * Reads a grouping column's label and data type from its JSON; typeOf turns missing or unknown
 * type texts into STRING.
 */
package com.sytalin.salesforce.core.rest.iapi.report;

import org.json.JSONObject;

/**
 * Label and data type of a grouping column.
 */
public class GroupingColumnInfo extends AbstractJsonWrapper {

	public GroupingColumnInfo(JSONObject target) {
		super(target);
	}

	public String getLabel() {
		return getStringOrNull("label"); //$NON-NLS-1$
	}

	public SFDataType getDataType() {
		return SFDataType.typeOf(getStringOrNull("dataType")); //$NON-NLS-1$
	}
}
