package com.sytalin.salesforce.core.rest.internal.report;

import com.sytalin.salesforce.core.rest.iapi.reportdata.Groupings;

import java.util.List;

/**
 * Represents a set of groupings for a given key.
 *
 */
public class CurrentGroups {
	private final String key;
	private final List<Groupings> current;
	
	/**
	 * Constructor.
	 * 
	 * @param key
	 * 	The key.
	 * @param groupings
	 * 	The groupings.
	 */
	public CurrentGroups(String key, List<Groupings> groupings) {
		// The key and list come from GroupingIterator, which builds a new list for each step; the
		// list is stored as passed, not copied.
		this.key = key;
		this.current = groupings;
	}
	
	/**
	 * Gets the key for the current groupings.
	 * 
	 * @return
	 * 	The key.
	 */
	public String getKey() {
		return key;
	}
	
	/**
	 * Gets the list of current groupings.
	 * 
	 * @return
	 * 	The groupings.
	 */
	public List<Groupings> getGrouping() {
		return current;
	}
	
}
