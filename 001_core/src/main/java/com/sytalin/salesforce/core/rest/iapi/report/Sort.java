/*
 * Reads a report's sort settings from its JSON: the column name and the order, which must be
 * exactly Asc or Desc or getSortOrder throws a JSONException.
 */
package com.sytalin.salesforce.core.rest.iapi.report;

import org.json.JSONObject;

/**
 * Sorting
 *
 */
public class Sort extends AbstractJsonWrapper {

	private static final String SORT_COLUMN = "sortColumn";
	private static final String SORT_ORDER = "sortOrder";

	public Sort(JSONObject target) {
		super(target);
	}

	public SortOrder getSortOrder() {
		return getTarget().getEnum(SortOrder.class, SORT_ORDER);
	}

	public String getSortColumn() {
		return getStringOrNull(SORT_COLUMN);
	}

}
