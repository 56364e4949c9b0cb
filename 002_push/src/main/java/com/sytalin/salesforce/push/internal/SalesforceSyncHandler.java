package com.sytalin.salesforce.push.internal;

import com.sytalin.salesforce.core.rest.iapi.SalesforceRestClient;
import com.sytalin.salesforce.push.api.QSalesforcePush;
import com.sytalin.salesforce.push.api.UpdateException;
import com.subx.general.core.api.progress.TaskProgress;
import com.subx.general.core.iapi.util.ExceptionUtilities;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.commons.lang3.tuple.Pair;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Handles interaction between a Salesforce matrix synchronizing changes and
 * Salesforce for updates.
 * <p>
 * Uses Salesforce REST API to perform work.
 */
public class SalesforceSyncHandler {
	private SalesforceRestClient restClient;
	private QSalesforcePush pushConfig;

	/**
	 * Constructs a new SalesforceSyncHandler instance using the default REST API
	 * client.
	 * 
	 * @param push
	 *            the configuration object for a particular Salesforce
	 *            authentication
	 */
	public SalesforceSyncHandler(QSalesforcePush push) {
		this(push, SalesforceRestClient.createDefaultClient(push.getBaseUrl()));
	}

	/**
	 * Constructs a new SalesforceSyncHandler instance using a given REST API
	 * client.
	 * 
	 * @param push
	 *            the configuration object for a particular Salesforce
	 *            authentication
	 * @param client
	 *            the REST API client
	 */
	public SalesforceSyncHandler(QSalesforcePush push, SalesforceRestClient client) {
		this.pushConfig = push;
		this.restClient = client;
	}

	/**
	 * Perform update of the given Salesforce records.
	 * 
	 * @param ids
	 *            the IDs of the records to update
	 */
	public void performUpdate(List<String> ids) throws UpdateException {
		TaskProgress.update(Messages.getString("SalesforceUpdateHandler.UpdateProgressMsg"));

		// An empty list sends nothing. One ID uses a single-record update; more use batches.
		if (!ids.isEmpty()) {
			if (ids.size() == 1) {
				updateSingleRecord(ids.get(0));
			} else {
				updateMultipleRecords(ids);
			}
		}
	}

	private void updateSingleRecord(String id) throws UpdateException {
		Map<String, Object> changes = pruneNonUpdatableChanges(pushConfig.getChanges(id));
		// A record whose changes were all pruned sends no request.
		if (!changes.isEmpty()) {
			JSONObject data = new JSONObject(changes);
			try {
				this.restClient.updateObject(pushConfig.getTableName(), id, data);
			} catch (Exception e) {
				Throwable t = ExceptionUtilities.getRootCause(e);
				throw new UpdateException(t.getMessage(), e);
			}
		}
	}

	private void updateMultipleRecords(List<String> ids) throws UpdateException {
		Map<Pair<String, String>, JSONObject> data = new HashMap<>();
		String table = pushConfig.getTableName();
		JSONObject result = new JSONObject();
		// Records are sent in batches of up to 25
		for (int start = 0; start < ids.size() && !result.optBoolean("hasErrors"); start += SalesforceRestClient.BATCH_SIZE) {
			data.clear();
			for (int i = start; i < start + SalesforceRestClient.BATCH_SIZE && i < ids.size(); i++) {
				String id = ids.get(i);
				Map<String, Object> changes = pruneNonUpdatableChanges(pushConfig.getChanges(id));
				if (!changes.isEmpty()) {
					// Records with nothing left after pruning are omitted, but the batch call is
					// still made.
					data.put(Pair.of(id, table), new JSONObject(changes));
				}
			}
			try {
				result = this.restClient.performBatchUpdate(data);
			} catch (Exception e) {
				throw new UpdateException(e.getMessage(), e);
			}
		}
		processBatchResult(result);
	}

	private Map<String, Object> pruneNonUpdatableChanges(Map<String, Object> changes) {
		// Field names containing a dot, such as Owner.Name, are removed so that only the record's
		// own fields are sent. Collectors.toMap rejects null values; convert supplies
		// JSONObject.NULL instead.
		return changes.entrySet().stream().filter(entry -> !entry.getKey().contains("."))
				.collect(Collectors.toMap(Map.Entry::getKey, Map.Entry::getValue));
	}

	private void processBatchResult(JSONObject batchResult) throws UpdateException {
		if (batchResult.optBoolean("hasErrors")) {
			List<String> errorMessages = new ArrayList<>();
			JSONArray results = batchResult.getJSONArray("results");
			for (int ct = 0; ct < results.length(); ct++) {
				JSONObject result = results.getJSONObject(ct);
				int statusCode = result.getInt("statusCode");
				// Any status above 299 counts as a failure. Its message is taken from the first
				// entry of the nested result array.
				if (statusCode > 299) {
					JSONArray resultArray = result.getJSONArray("result");
					JSONObject nestedResult = resultArray.getJSONObject(0);
					errorMessages.add(nestedResult.getString("message"));
				}
			}
			// If hasErrors is set but no entry exceeds 299, nothing is thrown.
			if (!errorMessages.isEmpty()) {
				throw new UpdateException(errorMessages);
			}
		}
	}
}
