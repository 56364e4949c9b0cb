package com.sytalin.salesforce.core.rest.iapi.reportdata;

import com.sytalin.salesforce.core.rest.iapi.report.AbstractJsonWrapper;

import org.json.JSONObject;

/**
 * Data Cell
 *
 */
public class DataCell extends AbstractJsonWrapper implements HasValueLabel {

	/**
	 * Create new data cell
	 * 
	 * @param target
	 */
	public DataCell(JSONObject target) {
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
		// opt gives null when "value" is absent; the runtime type follows the JSON, so callers
		// must not assume a string.
		return getTarget().opt("value");
	}

}
