/*
 * Connects the Salesforce metadata and query interface to a REST client. It loads and caches the
 * list of queryable objects, describes objects singly or in batches, resolves reference targets
 * and starts query cursors. One instance is shared per base URL through a static map. Described
 * objects are kept in objectMap by name: getBaseObjects fills it first, and batch describe
 * responses then update entries in place or add new ones, so later lookups such as
 * getReferencedObjects can skip network calls. Failures are rethrown as
 * SalesforceConnectionException.
 */
package com.sytalin.salesforce.core.rest.internal;

import com.sytalin.salesforce.core.api.IQueryResultCursor;
import com.sytalin.salesforce.core.api.ISalesforceServiceConnection;
import com.sytalin.salesforce.core.api.QSFBaseObject;
import com.sytalin.salesforce.core.api.QSFObject;
import com.sytalin.salesforce.core.api.QSFReference;
import com.sytalin.salesforce.core.api.SOQLException;
import com.sytalin.salesforce.core.api.SalesforceConnectionException;
import com.sytalin.salesforce.core.rest.iapi.SalesforceRestClient;
import com.sytalin.salesforce.core.rest.internal.objects.SFRBaseObject;
import com.sytalin.salesforce.core.rest.internal.objects.SFRObject;
import com.sytalin.salesforce.core.rest.internal.objects.SFRReference;
import com.sytalin.salesforce.core.rest.internal.objects.SFRReferencedObject;
import com.subx.general.core.api.progress.TaskProgress;
import com.subx.general.core.iapi.logging.StaticLoggerFactory;
import com.subx.general.core.iapi.util.ExceptionUtilities;
import com.subx.oauth.sdk.api.AuthorizationException;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;

/**
 * The REST API connection implementation
 *
 */
public class SalesforceRestConnection implements ISalesforceServiceConnection {

	/**
	 * Shared connections keyed by base URL; computeIfAbsent creates at most one per URL, even
	 * under concurrent calls.
	 */
	private static Map<String, SalesforceRestConnection> providerMap = new ConcurrentHashMap<>();

	public static SalesforceRestConnection getSalesforceRestConnection(
			String baseUrl) {
		return providerMap.computeIfAbsent(baseUrl,
				SalesforceRestConnection::new);
	}

	private static final Logger sLogger = StaticLoggerFactory
			.getLogger(SalesforceRestConnection.class);
	private SalesforceRestClient client;
	/**
	 * Filtered object list, null until the first successful load in getBaseObjects.
	 */
	private List<SFRBaseObject> cache;
	/**
	 * Known objects by API name; entries come from getBaseObjects, batch describes and fetched
	 * reference targets.
	 */
	private Map<String, SFRBaseObject> objectMap = new ConcurrentHashMap<>();

	/**
	 * @param baseUrl
	 */
	public SalesforceRestConnection(String baseUrl) {
		this(SalesforceRestClient.createDefaultClient(baseUrl));
	}

	/**
	 * @param restClient
	 */
	public SalesforceRestConnection(SalesforceRestClient restClient) {
		client = restClient;
	}

	@Override
	public synchronized List<? extends QSFBaseObject> getBaseObjects() {
		// Loads once under the method lock; the task has two units, the fetch and the loop that
		// builds the objects.
		if (cache == null) {
			TaskProgress.beginTask(
					Messages.getString(
							"SalesforceRestConnection.FetchTablesProgressMsg"),
					2);
			try {
				JSONObject objects = client.getSObjects();
				JSONArray arr = objects.getJSONArray("sobjects");
				sLogger.debug("Fetched {} objects", arr.length());
				List<SFRBaseObject> baseObjects = new ArrayList<>();
				TaskProgress.increment();
				double size = arr.length();
				for (int ct = 0; ct < arr.length(); ct++) {
					// Progress is reported every 50 entries as a fraction; for example, entry 100
					// of 400 reports 0.25.
					if (ct % 50 == 0) {
						TaskProgress.update(ct / size);
					}
					JSONObject jsonObject = arr.getJSONObject(ct);
					// Objects that cannot be queried, or are deprecated and hidden, are left out
					// of both the list and objectMap.
					if (!jsonObject.getBoolean("queryable")
							|| jsonObject.getBoolean("deprecatedAndHidden")) {
						continue;
					}
					SFRBaseObject obj = new SFRBaseObject(jsonObject, this);
					baseObjects.add(obj);
					objectMap.put(obj.getName(), obj);
				}
				// Assigned only after the whole loop succeeds, so a failure leaves cache null and
				// the next call retries the fetch.
				cache = baseObjects;
			} catch (Exception e) {
				throw processException(e);
			} finally {
				TaskProgress.endTask();
			}
		}
		return cache;
	}

	@Override
	public void describeObject(QSFObject object) {
		describeObject(object, false);
	}

	/**
	 * Hydrate the given object with all metadata and determine all references
	 * 
	 * @param object
	 * @param resolveReferences
	 *            true to pull references, false not to
	 */
	public void describeObject(QSFObject object, boolean resolveReferences) {
		try {
			JSONObject json = client.getSObjectDescribe(object.getName());
			SFRObject obj = (SFRObject) object;
			obj.initializeFromObject(json);
			// References are gathered only for base objects, and only when asked; other types just
			// get their own metadata.
			if (obj instanceof SFRBaseObject && resolveReferences) {
				gatherReferences((SFRBaseObject) obj);
			}
		} catch (Exception e) {
			throw processException(e);
		}
	}

	/**
	 * Gather the objects referenced by the given object and describe them via
	 * batch calls
	 * 
	 * @param obj
	 */
	private void gatherReferences(SFRBaseObject obj) {
		TaskProgress.beginTask(
				MessageFormat.format(
						Messages.getString(
								"SalesforceRestConnection.GetReferencesProgressMsg"),
						obj.getName()),
				obj.getReferences().size());
		// A set, so a target named by several references is described once.
		Set<String> names = new HashSet<>();
		try {
			for (QSFReference reference : obj.getReferences()) {
				if (!reference.isNamePointer()) {
					names.addAll(
							Arrays.asList(
									((SFRReference) reference).getReferenceTo()));
				}
			}

			List<String> nameList = new ArrayList<>(names);

			// Names go out in batches of at most the client's batch size. For instance, with 60
			// names and a limit of 25, the loop sends 25 and then 25, and the remainder step sends
			// 10. The progress task is sized 60 / 25 + 1 = 3.
			int limit = SalesforceRestClient.BATCH_SIZE;
			TaskProgress.beginTask((nameList.size() / limit) + 1);
			while (nameList.size() > limit) {
				List<String> batch = new ArrayList<>(
						nameList.subList(0, limit));
				batchDescribeObjects(batch);
				// Names are unique, so removeAll drops exactly the batch just sent and the list
				// shrinks toward the limit.
				nameList.removeAll(batch);
				TaskProgress.increment();
			}
			if (!nameList.isEmpty()) {
				batchDescribeObjects(nameList);
			}
		} finally {
			// Both tasks begun above are ended.
			TaskProgress.endTask();
			TaskProgress.endTask();
		}
	}

	/**
	 * Describe the given objects in a single batch call
	 * 
	 * @param objectNames
	 */
	public void batchDescribeObjects(List<String> objectNames) {
		JSONObject result = null;
		// Two steps: the call and the processing of its result. The task is ended on every path.
		TaskProgress.beginTask(2);
		try {
			result = client.getMultipleSObjectDescribe(objectNames);
			TaskProgress.increment();
		} catch (Exception e) {
			// No finally covers this try, so the task is ended here before the exception leaves.
			TaskProgress.endTask();
			throw processException(e);
		}

		// The second unit marks the start of response processing; the finally below ends the task
		// whether or not processing throws.
		TaskProgress.increment();
		try {
			processBatchDescribeResponse(result);
		} finally {
			TaskProgress.endTask();
		}
	}

	protected void processBatchDescribeResponse(JSONObject batchResult) {
		boolean hasErrors = batchResult.getBoolean("hasErrors");
		// Any error in the batch fails the whole call before any result is applied.
		if (hasErrors) {
			throw new SalesforceConnectionException(
					"There were errors in the batch request");
		}
		try {
			JSONArray results = batchResult.getJSONArray("results");
			for (int ct = 0; ct < results.length(); ct++) {
				JSONObject jsonObject = results.getJSONObject(ct);
				int statusCode = jsonObject.getInt("statusCode");
				if (statusCode == 200) {
					JSONObject result = jsonObject.getJSONObject("result");
					// A known object is updated in place, so holders of that instance see the new
					// metadata; an unknown one is created and registered.
					SFRBaseObject baseObject = objectMap
							.get(result.getString("name"));
					if (baseObject != null) {
						baseObject.initializeFromObject(result);
					} else {
						baseObject = new SFRBaseObject(result, this);
						objectMap.put(baseObject.getName(), baseObject);
					}
				} else {
					// A failed entry is logged and skipped, leaving that object undescribed.
					sLogger.error("Failed to fetch object with error code {}",
							statusCode);
				}
			}
			sLogger.debug("Batch described {} objects", results.length());
		} catch (JSONException e) {
			throw processException(e);
		}
	}

	@Override
	public List<SFRReferencedObject> getReferencedObjects(QSFReference reference,
			String[] referenceTos) {
		// skip the batch call if every referenced object is already described
		boolean allDescribed = Arrays.stream(referenceTos)
				.allMatch(r -> objectMap.get(r) != null
						&& objectMap.get(r).isDescribed());

		// One progress unit when every target is cached, two when a batch describe is needed.
		TaskProgress.beginTask(Messages.getString(
				"SalesforceRestConnection.FetchReferencesProgressMsg"),
				allDescribed ? 1 : 2);
		if (allDescribed) {
			try {
				List<SFRReferencedObject> referencedObjects = new ArrayList<>();
				for (String ref : referenceTos) {
					SFRBaseObject baseObject = objectMap.get(ref);
					// Each target becomes a referenced object that pairs the reference with the
					// cached, described object.
					referencedObjects.add(new SFRReferencedObject(
							(SFRReference) reference, baseObject));
				}
				return referencedObjects;
			} finally {
				TaskProgress.endTask();
			}
		}
		SFRReference ref = (SFRReference) reference;
		List<String> refNames = Arrays.asList(referenceTos);

		JSONObject result = null;
		try {
			result = client.getMultipleSObjectDescribe(refNames);
			TaskProgress.increment();
		} catch (Exception e) {
			TaskProgress.endTask();
			throw processException(e);
		}

		TaskProgress.increment();
		try {
			return processBatchResponse(result, ref);
		} finally {
			TaskProgress.endTask();
		}
	}

	protected List<SFRReferencedObject> processBatchResponse(JSONObject batchResult,
			SFRReference ref) {
		// The same error check runs again inside processBatchDescribeResponse; here it stops the
		// call before the result list is built.
		boolean hasErrors = batchResult.getBoolean("hasErrors");
		if (hasErrors) {
			throw new SalesforceConnectionException(
					"There were errors in the batch request");
		}
		try {
			processBatchDescribeResponse(batchResult);
			List<SFRReferencedObject> objects = new ArrayList<>();
			// Results are built from the reference's own target names after the describe has
			// filled objectMap. A name still missing is logged and omitted, so the list can be
			// shorter than the targets.
			for (String name : ref.getReferenceTo()) {
				SFRBaseObject baseObject = objectMap.get(name);
				if (baseObject != null) {
					objects.add(new SFRReferencedObject(ref, baseObject));
				} else {
					sLogger.error("Unable to find base object for {}", name);
				}
			}
			return objects;
		} catch (JSONException e) {
			throw processException(e);
		}
	}

	@Override
	public String[] getGlobalObjects() {
		// Triggers the cached object load on first use.
		List<String> names = getBaseObjects().stream()
				.map(QSFObject::getName)
				.collect(Collectors.toList());
		return names.toArray(new String[names.size()]);
	}

	@Override
	public QSFBaseObject getBaseObject(String name) {
		// Linear search of the cached list. A match not yet described is described with its
		// references before it is returned; an unknown name yields null.
		SFRBaseObject baseObject = (SFRBaseObject) getBaseObjects().stream()
				.filter(o -> name.equals(o.getName()))
				.findFirst()
				.orElse(null);
		if (baseObject != null && !baseObject.isDescribed()) {
			describeObject(baseObject, true);
		}
		return baseObject;
	}

	@Override
	public IQueryResultCursor query(String queryString) throws SOQLException {
		try {
			sLogger.info("Query {}", queryString);
			// The query is URL-encoded as UTF-8 into a relative query path, and the cursor gets
			// the same client so it can fetch further pages.
			String json = client.doGet(MessageFormat.format("query?q={0}",
					URLEncoder.encode(queryString, "UTF-8")));
			JSONObject object = new JSONObject(json);
			return new JsonQueryResultCursor(object, client);
		} catch (UnsupportedEncodingException e) {
			throw processException(e);
		}
	}

	@Override
	public void shutdown() {
		// nothing to do here
	}

	protected SalesforceConnectionException processException(Exception e) {
		// An authorization failure anywhere in the cause chain keeps its own message, a JSON error
		// gets a fixed parse message, and anything else is wrapped with the root cause's message.
		// The original exception is always kept as the cause.
		Throwable rootCause = ExceptionUtilities.getRootCause(e);
		if (rootCause instanceof AuthorizationException) {
			return new SalesforceConnectionException(rootCause.getMessage(), e);
		}
		if (e instanceof JSONException) {
			return new SalesforceConnectionException(
					Messages.getString(
							"SalesforceRestConnection.JSONErrorMsg"),
					e);
		}
		return new SalesforceConnectionException(
				MessageFormat.format(
						Messages.getString(
								"SalesforceRestConnection.ConnectionErrorMsg"),
						rootCause.getMessage()),
				e);
	}

}
