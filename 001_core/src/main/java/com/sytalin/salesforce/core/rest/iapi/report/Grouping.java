/*
 * Reads only the name of a grouping entry; the other members of its JSON can still be reached
 * through getTarget.
 */
package com.sytalin.salesforce.core.rest.iapi.report;

import org.json.JSONObject;

/**
 * One grouping of the report metadata, down or across.
 */
public class Grouping extends AbstractJsonWrapper {

	public Grouping(JSONObject target) {
		super(target);
	}

	/**
	 * The grouped column's name, the key into the grouping column info.
	 */
	public String getName() {
		return getStringOrNull("name"); //$NON-NLS-1$
	}
}
