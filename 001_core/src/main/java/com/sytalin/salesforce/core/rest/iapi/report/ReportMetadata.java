/*
 * Reads the reportMetadata section of a report: text values, the report type, format, groupings
 * and column keys. Every getter reads the JSON afresh. Absent members give null for single values
 * and empty lists for arrays.
 */
package com.sytalin.salesforce.core.rest.iapi.report;

import java.util.List;

import org.json.JSONObject;

/**
 * The {@code reportMetadata} of a report: its name, format, groupings and columns.
 */
public class ReportMetadata extends AbstractJsonWrapper {

	public ReportMetadata(JSONObject target) {
		super(target);
	}

	public String getName() {
		return getStringOrNull("name"); //$NON-NLS-1$
	}

	/**
	 * @return the description, or {@code null} if the report has none
	 */
	public String getDescription() {
		return getStringOrNull("description"); //$NON-NLS-1$
	}

	public ReportType getReportType() {
		return wrapObject("reportType", ReportType::new); //$NON-NLS-1$
	}

	public ReportFormat getReportFormat() {
		// optEnum gives null when reportFormat is absent or names no constant, so callers must
		// handle null.
		return getTarget().optEnum(ReportFormat.class, "reportFormat"); //$NON-NLS-1$
	}

	public boolean hasDetailRows() {
		// A missing flag reads as false, so such a report counts as having no detail rows.
		return getBoolean("hasDetailRows", false); //$NON-NLS-1$
	}

	public List<Grouping> getGroupingsAcross() {
		return wrapArray("groupingsAcross", Grouping::new); //$NON-NLS-1$
	}

	public List<Grouping> getGroupingsDown() {
		return wrapArray("groupingsDown", Grouping::new); //$NON-NLS-1$
	}

	/**
	 * The API names of the detail columns, in report order.
	 */
	public List<String> getDetailColumns() {
		return getStringList("detailColumns"); //$NON-NLS-1$
	}

	/**
	 * The keys of the aggregates, such as {@code RowCount} or {@code s!AMOUNT}.
	 */
	public List<String> getAggregates() {
		return getStringList("aggregates"); //$NON-NLS-1$
	}
}
