package com.sytalin.salesforce.core.rest.iapi.reportdata;

import com.sytalin.salesforce.core.rest.iapi.report.AbstractJsonWrapper;

import java.util.List;

import org.json.JSONObject;

/**
 * Row within a report (i.e. it is a single data element)
 *
 */
public class Row extends AbstractJsonWrapper {

	private static final String DATA_CELLS = "dataCells";

	/**
	 * Create row
	 * 
	 * @param target
	 */
	public Row(JSONObject target) {
		super(target);
	}

	/**
	 * A value for each column of data specified in the query.
	 * 
	 * @return
	 */
	public List<DataCell> getDataCells() {
		// Each cell exposes a label and a raw value through HasValueLabel, in the same way as
		// aggregates.
		return wrapArray(DATA_CELLS, DataCell::new);
	}

}
