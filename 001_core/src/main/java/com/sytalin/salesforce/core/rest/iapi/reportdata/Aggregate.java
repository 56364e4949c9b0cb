/*
 * Wraps one aggregate entry of report facts, giving its label as a string and its value as
 * whatever JSON type it holds.
 */
package com.sytalin.salesforce.core.rest.iapi.reportdata;

import com.sytalin.salesforce.core.rest.iapi.report.AbstractJsonWrapper;

import org.json.JSONObject;

public class Aggregate extends AbstractJsonWrapper implements HasValueLabel {

	/**
	 * Create new aggregate
	 * 
	 * @param target
	 */
	public Aggregate(JSONObject target) {
		super(target);
	}

	/**
	 * Get the label
	 * 
	 * @return
	 */
	@Override
	public String getLabel() {
		return getStringOrNull("label");
	}

	@Override
	public Object getValue() {
		// opt returns null when the key is absent, and otherwise the raw JSON value, which callers
		// must type-check.
		return getTarget().opt("value");
	}

}
