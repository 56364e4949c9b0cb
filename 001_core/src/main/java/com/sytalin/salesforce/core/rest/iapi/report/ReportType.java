/*
 * Wraps a report type's JSON and reads its label, which is null when absent or JSON null.
 */
package com.sytalin.salesforce.core.rest.iapi.report;

import org.json.JSONObject;

/**
 * A report type ({@code label}, {@code type}).
 */
public class ReportType extends AbstractJsonWrapper {

	public ReportType(JSONObject target) {
		super(target);
	}

	public String getLabel() {
		return getStringOrNull("label"); //$NON-NLS-1$
	}
}
