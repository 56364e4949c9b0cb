/*
 * Wraps one entry of the report list and exposes its id and name through the QSFReport interface.
 */
package com.sytalin.salesforce.core.rest.iapi.report;

import com.sytalin.salesforce.core.api.report.QSFReport;

import java.util.Objects;

import org.json.JSONObject;

/**
 * A report as listed by Salesforce ({@code id}, {@code name}, urls). Equal by id.
 */
public class Report extends AbstractJsonWrapper implements QSFReport {

	public Report(JSONObject json) {
		super(json);
	}

	@Override
	public String getId() {
		return getStringOrNull("id"); //$NON-NLS-1$
	}

	@Override
	public String getName() {
		return getStringOrNull("name"); //$NON-NLS-1$
	}

	@Override
	public int hashCode() {
		return Objects.hashCode(getId());
	}

	@Override
	public boolean equals(Object obj) {
		// Only another Report can be equal, not some other QSFReport with the same id. Two reports
		// without an id compare equal.
		return obj instanceof Report && Objects.equals(getId(), ((Report) obj).getId());
	}
}
