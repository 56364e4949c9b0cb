// Stand-in for Salesforce: the REST data API (sobjects, describe, query, PATCH, composite batch) under /services/data/v55.0/.
package sfstub;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

final class Rest {
	/** An answer: HTTP status and JSON body (null for no content). */
	record Resp(int status, Object body) {
	}

	private final SalesforceStub stub;

	Rest(SalesforceStub stub) {
		this.stub = stub;
	}

	/** Answers a request for {@code rel}, the path after /services/data/v55.0/. */
	Resp handle(String method, String rel, String query, String body) {
		try {
			return new Resp(rel.startsWith("sobjects/") && method.equals("PATCH") ? 204 : 200, answer(method, rel, query, body));
		} catch (Org.Err e) {
			return new Resp(e.status, e.json());
		}
	}

	private Object answer(String method, String rel, String query, String body) {
		Org org = stub.org;
		String[] p = rel.split("/");
		boolean get = method.equals("GET");
		if (rel.isEmpty() && get) {
			JSONObject o = new JSONObject();
			for (String k : new String[] {"sobjects", "query", "composite", "analytics"}) {
				o.put(k, Org.API + "/" + k);
			}
			return o;
		}
		if (rel.equals("sobjects") && get) {
			JSONArray list = new JSONArray();
			for (JSONObject d : org.describes.values()) {
				JSONObject e = new JSONObject(d.toMap());
				e.remove("fields");
				e.remove("childRelationships");
				list.put(e);
			}
			return new JSONObject().put("encoding", "UTF-8").put("maxBatchSize", 200).put("sobjects", list);
		}
		if (p.length == 3 && p[0].equals("sobjects") && p[2].equals("describe") && get) {
			return org.describe(type(p[1]));
		}
		if (p.length == 3 && p[0].equals("sobjects") && method.equals("PATCH")) {
			patch(org, org.describe(type(p[1])).getString("name"), p[2], body);
			return null;
		}
		if (rel.equals("query") && get) {
			String q = SalesforceStub.form(query).get("q");
			if (q == null) {
				throw new Org.Err("MALFORMED_QUERY", "A query string has to be specified");
			}
			Soql soql = new Soql(org, q);
			return page(soql, soql.run(), null, 0);
		}
		if (p.length == 2 && p[0].equals("query") && get) {
			SalesforceStub.Cursor c = stub.cursor(p[1]);
			return page(c.query(), c.rows(), c.id(), c.offset());
		}
		if (rel.equals("composite/batch") && method.equals("POST")) {
			return batch(new JSONObject(body).getJSONArray("batchRequests"));
		}
		if (p[0].equals("analytics") && get) {
			return Reports.handle(org, rel.substring("analytics/".length()), query);
		}
		// Creating and deleting records also end here with 404, while Salesforce accepts POST to
		// sobjects and DELETE on a record.
		throw new Org.Err("NOT_FOUND", "The requested resource does not exist", 0, 404);
	}

	private String type(String name) {
		if (!stub.org.describes.containsKey(name)) {
			throw new Org.Err("NOT_FOUND", "The requested resource does not exist", 0, 404);
		}
		return name;
	}

	private JSONObject page(Soql q, List<JSONObject> rows, String id, int offset) {
		int end = Math.min(rows.size(), offset + stub.pageSize);
		String next = stub.next(id, q, rows, end);
		JSONArray records = new JSONArray();
		for (JSONObject r : rows.subList(offset, end)) {
			records.put(Soql.json(stub.org, q.project(r)));
		}
		JSONObject o = new JSONObject().put("totalSize", rows.size()).put("done", next == null).put("records", records);
		return next == null ? o : o.put("nextRecordsUrl", Org.API + "/query/" + next);
	}

	/** Updates one record; all fields are checked before any is changed. */
	private static void patch(Org org, String type, String id, String body) {
		JSONObject rec = org.byId.get(id);
		if (rec == null || !type.equals(org.typeOf(id))) {
			throw new Org.Err("NOT_FOUND", "Provided external ID field does not exist or is not accessible: " + id, 0, 404);
		}
		JSONObject in;
		try {
			in = new JSONObject(body);
		} catch (RuntimeException e) {
			throw new Org.Err("JSON_PARSER_ERROR", "The request body is not valid JSON: " + e.getMessage());
		}
		Map<String, Object> changes = new LinkedHashMap<>();
		List<String> readOnly = new ArrayList<>();
		for (String k : in.keySet()) {
			JSONObject f = org.field(type, k);
			if (f == null) {
				throw new Org.Err("INVALID_FIELD", "No such column '" + k + "' on sobject of type " + type);
			}
			if (!f.getBoolean("updateable")) {
				readOnly.add(f.getString("name"));
			}
			changes.put(f.getString("name"), org.coerce(f, in.get(k)));
		}
		if (!readOnly.isEmpty()) {
			throw new Org.Err("INVALID_FIELD_FOR_INSERT_UPDATE", "Unable to create/update fields: " + String.join(", ", readOnly)
					+ ". Please check the security settings of this field and verify that it is read/write for your profile or permission set.");
		}
		changes.forEach((k, v) -> rec.put(k, v == null ? JSONObject.NULL : v));
	}

	/** Runs each sub-request on its own (no haltOnError), as composite/batch does. */
	private JSONObject batch(JSONArray requests) {
		if (requests.length() > 25) {
			throw new Org.Err("INVALID_BATCH_REQUEST", "A batch cannot contain more than 25 requests");
		}
		JSONArray results = new JSONArray();
		boolean errors = false;
		for (Object o : requests) {
			JSONObject r = (JSONObject) o;
			String url = r.getString("url").replaceFirst("^/?(services/data/)?v\\d+\\.\\d/?", "");
			int q = url.indexOf('?');
			Object input = r.opt("richInput");
			Resp resp = handle(r.getString("method"), q < 0 ? url : url.substring(0, q), q < 0 ? null : url.substring(q + 1),
					input == null ? null : input.toString());
			errors |= resp.status() >= 400;
			results.put(new JSONObject().put("statusCode", resp.status()).put("result", resp.body() == null ? JSONObject.NULL : resp.body()));
		}
		return new JSONObject().put("hasErrors", errors).put("results", results);
	}
}
