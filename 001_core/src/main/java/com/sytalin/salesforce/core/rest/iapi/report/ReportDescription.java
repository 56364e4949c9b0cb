/*
 * Wraps the describe JSON of a report; the metadata is null when the reportMetadata member is
 * absent.
 */
package com.sytalin.salesforce.core.rest.iapi.report;

import org.json.JSONObject;

/**
 * The describe result of a report.
 */
public class ReportDescription extends AbstractJsonWrapper {

	public ReportDescription(JSONObject obj) {
		super(obj);
	}

	public ReportMetadata getReportMetadata() {
		return wrapObject("reportMetadata", ReportMetadata::new); //$NON-NLS-1$
	}
}
