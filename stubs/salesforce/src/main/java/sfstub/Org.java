// Stand-in for Salesforce: the org's data (describes, records, logins) read from the shipped data file.
package sfstub;

import java.io.InputStream;
import java.math.BigDecimal;
import java.time.OffsetDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

final class Org {
	/** A Salesforce error: code, message, SOQL column (0 = none) and HTTP status for REST. */
	static final class Err extends RuntimeException {
		final String code;
		final int column, status;

		Err(String code, String message, int column, int status) {
			super(message);
			this.code = code;
			this.column = column;
			this.status = status;
		}

		Err(String code, String message) {
			this(code, message, 0, 400);
		}

		JSONArray json() {
			return new JSONArray().put(new JSONObject().put("message", getMessage()).put("errorCode", code));
		}
	}

	static final String API = "/services/data/v55.0";
	static final DateTimeFormatter DT = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss[.SSS][XXX][XX]");
	static final DateTimeFormatter DT_OUT = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");

	final JSONObject data;
	final String orgId;
	final Map<String, JSONObject> describes = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
	final Map<String, List<JSONObject>> records = new LinkedHashMap<>();
	final Map<String, JSONObject> byId = new TreeMap<>();
	private final Map<String, String> prefixes = new TreeMap<>();

	Org() {
		try (InputStream in = Org.class.getResourceAsStream("org.json")) {
			data = new JSONObject(new JSONTokener(in));
		} catch (Exception e) {
			throw new IllegalStateException("Cannot read the data file", e);
		}
		orgId = data.getString("orgId");
		JSONObject objects = data.getJSONObject("objects");
		for (String name : objects.keySet()) {
			describes.put(name, describe(name, objects.getJSONObject(name), objects));
			prefixes.put(objects.getJSONObject(name).getString("keyPrefix"), name);
			List<JSONObject> list = new ArrayList<>();
			JSONArray recs = data.getJSONObject("records").optJSONArray(name, new JSONArray());
			for (int i = 0; i < recs.length(); i++) {
				list.add(recs.getJSONObject(i));
				byId.put(recs.getJSONObject(i).getString("Id"), recs.getJSONObject(i));
			}
			records.put(name, list);
		}
	}

	/** Builds the REST describe of an object (the SOAP describe is written from the same JSON). */
	private static JSONObject describe(String name, JSONObject spec, JSONObject objects) {
		JSONArray fields = new JSONArray();
		for (Object o : spec.getJSONArray("fields")) {
			JSONObject f = (JSONObject) o;
			String type = f.getString("type");
			boolean id = type.equals("id"), ro = id || f.optBoolean("readOnly");
			// Every field is described as filterable here, whereas Salesforce marks some fields,
			// such as long text areas, as not filterable. A field is also updateable exactly when
			// it is createable, whereas Salesforce has fields that can be set on create only.
			JSONObject d = new JSONObject().put("name", f.getString("name")).put("label", f.getString("label")).put("type", type)
					.put("nillable", !id && !type.equals("boolean") && !f.optBoolean("required")).put("filterable", true)
					.put("updateable", !ro).put("createable", !ro).put("custom", f.getString("name").endsWith("__c"))
					.put("nameField", f.getString("name").equals("Name")).put("namePointing", f.optBoolean("namePointing"))
					.put("referenceTo", f.optJSONArray("referenceTo", new JSONArray()))
					.put("relationshipName", f.opt("relationshipName") == null ? JSONObject.NULL : f.get("relationshipName"))
					.put("controllerName", f.opt("controllerName") == null ? JSONObject.NULL : f.get("controllerName"))
					.put("dependentPicklist", f.has("controllerName"))
					.put("polymorphicForeignKey", f.optJSONArray("referenceTo", new JSONArray()).length() > 1)
					.put("picklistValues", picklist(f, spec));
			fields.put(d);
		}
		JSONArray children = new JSONArray();
		for (String child : objects.keySet()) {
			for (Object o : objects.getJSONObject(child).getJSONArray("fields")) {
				JSONObject f = (JSONObject) o;
				if (f.has("relationshipName") && f.getJSONArray("referenceTo").toList().contains(name)) {
					// Every child relationship gets cascadeDelete false and a name made from the
					// child's plural label with its spaces removed. Salesforce instead cascades
					// deletes through master-detail fields and uses the relationship name set on
					// the lookup field, which for custom fields ends in __r.
					children.put(new JSONObject().put("cascadeDelete", false).put("childSObject", child).put("deprecatedAndHidden", false)
							.put("field", f.getString("name")).put("relationshipName",
									objects.getJSONObject(child).getString("labelPlural").replace(" ", "")).put("restrictedDelete", false));
				}
			}
		}
		String url = API + "/sobjects/" + name;
		// Every object is described as createable, deletable, queryable, retrieveable, searchable
		// and updateable, whereas Salesforce marks some objects otherwise and also weighs the
		// user's permissions.
		return new JSONObject().put("name", name).put("label", spec.getString("label")).put("labelPlural", spec.getString("labelPlural"))
				.put("keyPrefix", spec.getString("keyPrefix")).put("custom", name.endsWith("__c")).put("createable", true)
				.put("deletable", true).put("deprecatedAndHidden", false).put("queryable", true).put("retrieveable", true)
				.put("searchable", true).put("updateable", true).put("fields", fields).put("childRelationships", children)
				.put("urls", new JSONObject().put("sobject", url).put("describe", url + "/describe").put("rowTemplate", url + "/{ID}"));
	}

	/** Picklist entries; validFor is the MSB-first bitmap of the controller's entries, base64 encoded. */
	private static JSONArray picklist(JSONObject f, JSONObject spec) {
		JSONArray out = new JSONArray();
		JSONArray values = f.optJSONArray("values", new JSONArray());
		List<Object> controller = new ArrayList<>();
		if (f.has("controllerName")) {
			for (Object o : spec.getJSONArray("fields")) {
				if (((JSONObject) o).getString("name").equals(f.getString("controllerName"))) {
					for (Object v : ((JSONObject) o).getJSONArray("values")) {
						controller.add(v instanceof JSONObject ? ((JSONObject) v).getString("value") : v);
					}
				}
			}
		}
		for (Object o : values) {
			JSONObject v = o instanceof JSONObject ? (JSONObject) o : new JSONObject().put("value", o);
			String value = v.getString("value");
			JSONObject e = new JSONObject().put("active", v.optBoolean("active", true)).put("defaultValue", value.equals(f.optString("default")))
					.put("label", value).put("value", value);
			if (v.has("validFor")) {
				byte[] bits = new byte[Math.max(3, (controller.size() + 7) / 8)];
				for (Object c : v.getJSONArray("validFor")) {
					int k = controller.indexOf(c);
					bits[k / 8] |= 0x80 >> (k % 8);
				}
				e.put("validFor", Base64.getEncoder().encodeToString(bits));
			}
			out.put(e);
		}
		return out;
	}

	JSONObject describe(String name) {
		JSONObject d = describes.get(name);
		if (d == null) {
			throw new Err("INVALID_TYPE", "sObject type '" + name + "' is not supported.", 0, 404);
		}
		return d;
	}

	/** The describe of a field, matched case-insensitively, or null. */
	JSONObject field(String object, String name) {
		for (Object o : describe(object).getJSONArray("fields")) {
			if (((JSONObject) o).getString("name").equalsIgnoreCase(name)) {
				return (JSONObject) o;
			}
		}
		return null;
	}

	/** The object a record Id belongs to, by its key prefix. */
	String typeOf(String id) {
		return prefixes.get(id.substring(0, 3));
	}

	static Object nul(Object o) {
		return o == JSONObject.NULL ? null : o;
	}

	/** A value as the SOAP API writes it. */
	static String soap(String type, Object v) {
		if (v instanceof Number && !type.equals("int")) {
			BigDecimal d = new BigDecimal(v.toString());
			return (d.scale() <= 0 ? d.setScale(1) : d).toPlainString();
		}
		return v.toString();
	}

	/** A value as the REST API writes it. */
	static Object rest(String type, Object v) {
		return type.equals("datetime") ? v.toString().replaceAll("Z$", "+0000") : v;
	}

	/** Converts a REST value for a field into the stored form, or throws the error Salesforce gives. */
	Object coerce(JSONObject f, Object v) {
		String type = f.getString("type"), name = f.getString("name");
		if (v == JSONObject.NULL) {
			if (!f.getBoolean("nillable") && !type.equals("boolean")) {
				throw new Err("REQUIRED_FIELD_MISSING", "Required fields are missing: [" + name + "]");
			}
			return type.equals("boolean") ? Boolean.FALSE : null;
		}
		try {
			switch (type) {
			case "boolean":
				return v instanceof Number ? ((Number) v).intValue() != 0 : v instanceof Boolean ? v : Boolean.valueOf(bool(v.toString()));
			case "int":
				return new BigDecimal(v.toString()).intValueExact();
			case "double": case "currency": case "percent":
				return new BigDecimal(v.toString());
			case "date":
				return java.time.LocalDate.parse((String) v).toString();
			case "datetime":
				return OffsetDateTime.parse((String) v, DT).withOffsetSameInstant(ZoneOffset.UTC).format(DT_OUT);
			case "reference":
				JSONObject target = byId.get(v.toString());
				if (target == null || !f.getJSONArray("referenceTo").toList().contains(typeOf(v.toString()))) {
					throw new Err("INVALID_CROSS_REFERENCE_KEY", name + ": id value of incorrect type: " + v);
				}
				return v.toString();
			default:
				if (v instanceof JSONObject || v instanceof JSONArray) {
					throw new IllegalArgumentException();
				}
				return v.toString().isEmpty() ? null : v.toString();
			}
		} catch (Err e) {
			throw e;
		} catch (RuntimeException e) {
			throw new Err("JSON_PARSER_ERROR", "Cannot deserialize instance of " + type + " from value " + v + " for field " + name);
		}
	}

	private static String bool(String s) {
		if (!s.equalsIgnoreCase("true") && !s.equalsIgnoreCase("false")) {
			throw new IllegalArgumentException(s);
		}
		return s;
	}
}
