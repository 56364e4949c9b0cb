package com.sytalin.salesforce.core.rest.iapi.reportdata;

import com.sytalin.salesforce.core.rest.iapi.report.AbstractJsonWrapper;

import java.util.List;

import org.json.JSONObject;

/**
 * Sets of facts. Each fact set contains the aggregations and rows
 * for a specific set of data (for example, if the report is grouped
 * down, each fact set contains the aggregations and rows for a
 * specific grouping).
 */
public class Facts extends AbstractJsonWrapper {

	private static final String AGGREGATES = "aggregates";
	private static final String ROWS = "rows";

	public Facts(JSONObject target) {
		super(target);
	}

	/**
	 * The aggregate data of a summary or matrix report.
	 */
	public List<Aggregate> getAggregates() {
		// Aggregates share the label and value access of data cells through HasValueLabel, so
		// callers can read both the same way.
		return wrapArray(AGGREGATES, Aggregate::new);
	}

	/**
	 * The set of rows of data.
	 */
	public List<Row> getRows() {
		// Each row holds one data cell per column.
		return wrapArray(ROWS, Row::new);
	}

}
