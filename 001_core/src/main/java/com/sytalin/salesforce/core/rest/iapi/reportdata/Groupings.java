package com.sytalin.salesforce.core.rest.iapi.reportdata;

import com.sytalin.salesforce.core.rest.iapi.report.AbstractJsonWrapper;

import java.util.List;

import org.json.JSONObject;

/**
 * The lists of rows in each of the groupings.
 *
 */
public class Groupings extends AbstractJsonWrapper implements HasValueLabel {

	private static final String KEY = "key";
	private static final String GROUPINGS = "groupings";

	public Groupings(JSONObject target) {
		super(target);
	}

	/**
	 * The text to display for this grouping
	 * 
	 * @return
	 */
	@Override
	public String getLabel() {
		return getStringOrNull("label");
	}

	/**
	 * The value of this grouping
	 */
	@Override
	public String getValue() {
		// Narrows the interface's Object return type to String, since grouping values are read as
		// strings.
		return getStringOrNull("value");
	}

	/**
	 * A unique string identifying this grouping within this grouping set. Use
	 * this key to look up this grouping in the factMap.
	 * 
	 * @return
	 */
	public String getKey() {
		return getStringOrNull(KEY);
	}

	/**
	 * Subgroupings have the same shape, so the grouping tree can be walked recursively to any
	 * depth.
	 */
	public List<Groupings> getGroupings() {
		return wrapArray(GROUPINGS, Groupings::new);
	}

	/**
	 * Equality and hash use only the key, so two groupings with the same key but different labels
	 * count as equal in sets and maps.
	 */
	@Override
	public int hashCode() {
		return getKey().hashCode();
	}

	@Override
	public boolean equals(Object obj) {
		if (obj == null)
			return false;
		if (obj == this)
			return true;
		if (getClass() == obj.getClass())
			return getKey().equals(((Groupings) obj).getKey());
		return false;
	}

}
