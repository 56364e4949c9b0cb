/*
 * Gives read access to a standard date filter's column, duration value, and start and end dates,
 * each read as a string from the wrapped JSON object by key.
 */
package com.sytalin.salesforce.core.rest.iapi.report;

import org.json.JSONObject;

/**
 * Details of a standard date filter.
 *
 */
public class StandardDateFilter extends AbstractJsonWrapper {

	private static final String COLUMN = "column";
	/**
	 * The JSON key is durationValue, and the dates come back as the raw strings from the JSON,
	 * unparsed.
	 */
	private static final String DURATION = "durationValue";
	private static final String START_DATE = "startDate";
	private static final String END_DATE = "endDate";

	/**
	 * Create StandardDateFilter
	 * 
	 * @param target
	 */
	public StandardDateFilter(JSONObject target) {
		super(target);
	}

	public String getColumn() {
		return getStringOrNull(COLUMN);
	}

	public String getDurationValue() {
		return getStringOrNull(DURATION);
	}

	public String getStartDate() {
		return getStringOrNull(START_DATE);
	}

	public String getEndDate() {
		return getStringOrNull(END_DATE);
	}

}
