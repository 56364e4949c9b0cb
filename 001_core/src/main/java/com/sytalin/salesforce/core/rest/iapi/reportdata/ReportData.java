package com.sytalin.salesforce.core.rest.iapi.reportdata;

import com.sytalin.salesforce.core.rest.iapi.report.AbstractJsonWrapper;
import com.sytalin.salesforce.core.rest.iapi.report.ReportExtendedMetadata;
import com.sytalin.salesforce.core.rest.iapi.report.ReportMetadata;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

public class ReportData extends AbstractJsonWrapper {

	private static final String ALL_DATA = "allData";
	private static final String HAS_DETAIL = "hasDetailRows";
	private static final String FACT_MAP = "factMap";
	private static final String GROUPINGS_ACROSS = "groupingsAcross";
	private static final String GROUPINGS_DOWN = "groupingsDown";
	private static final String METADATA = "reportMetadata";
	private static final String EXTENDED_META = "reportExtendedMetadata";

	public ReportData(JSONObject target) {
		super(target);
	}

	/**
	 * Whether all report data was returned, false if absent
	 * 
	 * @return
	 */
	public boolean hasAllData() {
		return getBoolean(ALL_DATA, false);
	}

	/**
	 * Whether the report contains detail rows, false if absent
	 */
	public boolean hasDetailRows() {
		return getBoolean(HAS_DETAIL, false);
	}

	public ReportMetadata getReportMetadata() {
		return wrapObject(METADATA, ReportMetadata::new);
	}

	public ReportExtendedMetadata getReportExtendedMetadata() {
		return wrapObject(EXTENDED_META, ReportExtendedMetadata::new);
	}

	/**
	 * The lists of rows in each of the groupings across columns.
	 */
	public List<Groupings> getGroupingsAcross() {
		// The top-level groupingsAcross object acts as a root grouping node; its children form the
		// first grouping level.
		Groupings root = wrapObject(GROUPINGS_ACROSS, Groupings::new);
		return root.getGroupings();
	}

	/**
	 * The lists of rows in each of the groupings down rows.
	 */
	public List<Groupings> getGroupingsDown() {
		// Same root-node pattern as getGroupingsAcross, applied to the row groupings.
		Groupings root = wrapObject(GROUPINGS_DOWN, Groupings::new);
		return root.getGroupings();
	}

	/**
	 * Get the keys of the fact map, one for each unique grouping
	 * 
	 * @return
	 */
	public Set<String> getFactKeys() {
		// getJSONObject throws JSONException when factMap is absent or is not an object.
		JSONObject factMap = getTarget().getJSONObject(FACT_MAP);
		return factMap.keySet();
	}

	public Map<String, Facts> getFactMap() {
		Map<String, Facts> factMap = new HashMap<>();
		JSONObject obj = getTarget().getJSONObject(FACT_MAP);
		// Every fact-map entry is wrapped into a new HashMap, so adding or removing entries in the
		// returned map leaves the JSON unchanged.
		obj.keySet().stream()
				.forEach(k -> factMap.put(k, new Facts(obj.getJSONObject(k))));
		return factMap;
	}

}
