/*
 * Turns each column-info member of the extended metadata into a map from column name to a typed
 * wrapper. A missing member yields an empty map, and each call builds a new map from the current
 * JSON.
 */
package com.sytalin.salesforce.core.rest.iapi.report;

import java.util.Map;

import org.json.JSONObject;

/**
 * The {@code reportExtendedMetadata} of a report: label and type of each column, by column name.
 */
public class ReportExtendedMetadata extends AbstractJsonWrapper {

	public ReportExtendedMetadata(JSONObject target) {
		super(target);
	}

	public Map<String, GroupingColumnInfo> getGroupingColumnInfo() {
		return wrapMap("groupingColumnInfo", GroupingColumnInfo::new); //$NON-NLS-1$
	}

	public Map<String, DetailColumnInfo> getDetailColumnInfo() {
		return wrapMap("detailColumnInfo", DetailColumnInfo::new); //$NON-NLS-1$
	}

	public Map<String, AggregateColumnInfo> getAggregateColumnInfo() {
		return wrapMap("aggregateColumnInfo", AggregateColumnInfo::new); //$NON-NLS-1$
	}
}
