/*
 * Walks a query response one record at a time, fetching pages as needed. nextRecord advances an
 * index through the current page. Once past its end, if the response is not done, it fetches the
 * next page from the stored URL and restarts at that page's first record. getRecord flattens the
 * current record into a map, and getSize gives the server's total, not the number of records read
 * so far.
 */
package com.sytalin.salesforce.core.rest.internal;

import com.sytalin.salesforce.core.api.IQueryResultCursor;
import com.sytalin.salesforce.core.rest.iapi.SalesforceRestClient;

import java.util.Map;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Query results
 *
 */
public class JsonQueryResultCursor implements IQueryResultCursor {

	private static final String NEXT_RECORDS_URL = "nextRecordsUrl";
	private final SalesforceRestClient client;
	private int totalSize;
	private boolean done;
	private String nextRecordURL;
	private JSONArray records;
	private int recordSize;
	private int index;

	/**
	 * @param results
	 * @param client
	 */
	public JsonQueryResultCursor(JSONObject results, SalesforceRestClient client) {
		this.client = client;
		// Starts before the first record so that the first nextRecord call lands on index 0.
		index = -1;
		processResult(results);
	}

	/**
	 * Process the results payload
	 * 
	 * @param results
	 */
	protected void processResult(JSONObject results) {
		totalSize = results.getInt("totalSize");
		done = results.getBoolean("done");
		if (results.has(NEXT_RECORDS_URL)
				&& !results.isNull(NEXT_RECORDS_URL)) {
			this.nextRecordURL = results.getString(NEXT_RECORDS_URL);
		}
		this.records = results.getJSONArray("records");
		this.recordSize = records.length();
	}

	@Override
	public boolean nextRecord() {
		boolean hasMore = (++index) < recordSize;
		if (!hasMore && !done) {
			return fetchMoreData();
		}
		return hasMore;
	}

	@Override
	public Map<String, Object> getRecord() {
		JSONObject record = records.getJSONObject(index);
		// Keys compare case-insensitively, so a caller may ask for Name or NAME.
		Map<String, Object> map = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
		extractRecord(record, "", map);
		return map;
	}

	/**
	 * Add in object contents
	 * 
	 * @param object
	 * @param prefix
	 * @param map
	 */
	protected void extractRecord(JSONObject object, String prefix,
			Map<String, Object> map) {
		if (prefix.length() > 0) {
			prefix = prefix + ".";
		}
		for (String name : JSONObject.getNames(object)) {
			String key = prefix + name;
			if (object.isNull(name))
				continue;

			Object value = object.get(name);
			if (value instanceof JSONObject) {
				// Nested objects are flattened recursively with dotted keys and are also stored
				// whole under their own key. For example, {Name:A, Owner:{Alias:x}} yields the
				// keys Name, Owner and Owner.Alias. Null fields are skipped, so their keys are
				// absent.
				extractRecord((JSONObject) value, key, map);
			}
			map.put(key, value);
		}
	}

	@Override
	public int getSize() {
		return totalSize;
	}

	private boolean fetchMoreData() {
		String json = client.doGet(nextRecordURL);
		JSONObject results = new JSONObject(json);
		processResult(results);
		index = 0;
		return index < recordSize;
	}

}
