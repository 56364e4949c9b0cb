/*
 * Reads an aggregate column's label and type from its JSON. An absent or unrecognized dataType
 * comes back as STRING through SFDataType.typeOf.
 */
package com.sytalin.salesforce.core.rest.iapi.report;

import org.json.JSONObject;

/**
 * Label and data type of an aggregate column.
 */
public class AggregateColumnInfo extends AbstractJsonWrapper {

	public AggregateColumnInfo(JSONObject target) {
		super(target);
	}

	public String getLabel() {
		return getStringOrNull("label"); //$NON-NLS-1$
	}

	public SFDataType getDataType() {
		return SFDataType.typeOf(getStringOrNull("dataType")); //$NON-NLS-1$
	}
}
