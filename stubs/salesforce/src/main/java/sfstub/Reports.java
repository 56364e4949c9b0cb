// Stand-in for Salesforce: the Reports and Dashboards REST API, computing groupings and facts from the records.
package sfstub;

import java.math.BigDecimal;
import java.math.MathContext;
import java.time.LocalDate;
import java.time.OffsetDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.function.BinaryOperator;

import org.json.JSONArray;
import org.json.JSONObject;

final class Reports {
	/** Answers {@code path}, the part after analytics/. */
	static Object handle(Org org, String path, String query) {
		JSONArray reports = org.data.getJSONArray("reports");
		if (path.equals("reports")) {
			JSONArray list = new JSONArray();
			for (Object o : reports) {
				String id = ((JSONObject) o).getString("id"), url = Org.API + "/analytics/reports/" + id;
				list.put(new JSONObject().put("id", id).put("name", ((JSONObject) o).getString("name")).put("url", url)
						.put("describeUrl", url + "/describe").put("instancesUrl", url + "/instances"));
			}
			return list;
		}
		if (path.equals("reportTypes")) {
			JSONArray types = new JSONArray();
			Set<String> seen = new HashSet<>();
			for (Object o : reports) {
				JSONObject t = ((JSONObject) o).getJSONObject("reportType");
				if (seen.add(t.getString("type"))) {
					types.put(new JSONObject().put("type", t.getString("type")).put("label", t.getString("label")).put("isHidden", false)
							.put("supportsJoinedFormat", true).put("describeUrl", Org.API + "/analytics/reportTypes/" + t.getString("type")));
				}
			}
			return new JSONArray().put(new JSONObject().put("label", "Standard Report Types").put("reportTypes", types));
		}
		String[] p = path.split("/");
		for (Object o : reports) {
			JSONObject r = (JSONObject) o;
			if (p.length >= 2 && p[0].equals("reports") && r.getString("id").equals(p[1])) {
				if (p.length == 3 && p[2].equals("describe")) {
					// reportTypeMetadata has no field categories in this stub, while Salesforce
					// lists the report type's categories and their columns there.
					return new JSONObject().put("reportMetadata", metadata(r)).put("reportExtendedMetadata", extended(org, r))
							.put("reportTypeMetadata", new JSONObject().put("categories", new JSONArray()));
				}
				if (p.length == 2) {
					// Detail rows are included unless the query says includeDetails=false, while
					// Salesforce includes them only for includeDetails=true, so a caller relying
					// on the default gets rows here but not from Salesforce.
					return run(org, r, query == null || !query.contains("includeDetails=false"));
				}
			}
		}
		// Any other analytics path ends in 404 here, including the instancesUrl handed out in the
		// report list, while Salesforce serves report instances there.
		throw new Org.Err("NOT_FOUND", "The requested resource does not exist", 0, 404);
	}

	private static JSONObject metadata(JSONObject r) {
		JSONObject m = new JSONObject();
		for (String k : new String[] {"id", "name", "description", "reportFormat", "reportType", "detailColumns", "aggregates"}) {
			m.put(k, r.opt(k) == null ? JSONObject.NULL : r.get(k));
		}
		for (String k : new String[] {"groupingsDown", "groupingsAcross"}) {
			JSONArray g = new JSONArray();
			for (Object name : r.getJSONArray(k)) {
				// Every grouping is given ascending order, no date granularity and no sort
				// aggregate, whatever the report says; Salesforce reports each grouping's own
				// settings.
				g.put(new JSONObject().put("name", name).put("sortOrder", "Asc").put("dateGranularity", "None").put("sortAggregate", JSONObject.NULL));
			}
			m.put(k, g);
		}
		// Filters always come back empty and hasDetailRows always true in this stub; Salesforce
		// returns the report's own filters and filter logic.
		return m.put("hasDetailRows", true).put("developerName", r.getString("name").replaceAll("\\W", "_"))
				.put("reportFilters", new JSONArray()).put("reportBooleanFilter", JSONObject.NULL);
	}

	private static Soql.Path column(Org org, JSONObject r, String name) {
		return Soql.path(org, r.getString("sobject"), r.getJSONObject("columns").getString(name), 0);
	}

	private static String dataType(Soql.Path p) {
		return p.type().equals("reference") ? "id" : p.type();
	}

	private static JSONObject extended(Org org, JSONObject r) {
		JSONObject details = new JSONObject(), aggregates = new JSONObject(), groupings = new JSONObject();
		for (Object c : r.getJSONArray("detailColumns")) {
			Soql.Path p = column(org, r, c.toString());
			details.put(c.toString(), new JSONObject().put("label", p.field.getString("label")).put("dataType", dataType(p)));
		}
		for (Object a : r.getJSONArray("aggregates")) {
			String s = a.toString();
			JSONObject info = new JSONObject().put("label", "Record Count").put("dataType", "int")
					.put("acrossGroupingContext", JSONObject.NULL).put("downGroupingContext", JSONObject.NULL);
			if (!s.equals("RowCount")) {
				Soql.Path p = column(org, r, s.substring(s.indexOf('!') + 1));
				String fn = s.substring(0, s.indexOf('!'));
				info.put("label", (fn.equals("s") ? "Sum of " : fn.equals("a") ? "Average of " : fn.equals("m") ? "Smallest " : "Largest ")
						+ p.field.getString("label")).put("dataType", fn.equals("a") && p.type().equals("int") ? "double" : dataType(p));
			}
			aggregates.put(s, info);
		}
		for (String k : new String[] {"groupingsDown", "groupingsAcross"}) {
			JSONArray g = r.getJSONArray(k);
			for (int i = 0; i < g.length(); i++) {
				Soql.Path p = column(org, r, g.getString(i));
				groupings.put(g.getString(i), new JSONObject().put("label", p.field.getString("label")).put("dataType", dataType(p)).put("groupingLevel", i));
			}
		}
		return new JSONObject().put("detailColumnInfo", details).put("aggregateColumnInfo", aggregates).put("groupingColumnInfo", groupings);
	}

	/** Runs a report: groupings keyed 0, 0_1, ..., a fact for every down x across node (T = total), detail rows in the leaves. */
	private static JSONObject run(Org org, JSONObject r, boolean details) {
		String where = r.optString("where", "");
		List<JSONObject> rows = new Soql(org, "SELECT Id FROM " + r.getString("sobject") + (where.isEmpty() ? "" : " WHERE " + where)).run();
		int limit = r.optInt("rowLimit", 2000);
		boolean all = rows.size() <= limit;
		rows = all ? rows : rows.subList(0, limit);
		Map<String, List<JSONObject>> down = new LinkedHashMap<>(), across = new LinkedHashMap<>();
		List<Soql.Path> downPaths = paths(org, r, "groupingsDown"), acrossPaths = paths(org, r, "groupingsAcross"), columns = paths(org, r, "detailColumns");
		down.put("T", rows);
		across.put("T", rows);
		JSONArray downGroups = groups(rows, downPaths, 0, "", down), acrossGroups = groups(rows, acrossPaths, 0, "", across);
		JSONObject facts = new JSONObject();
		for (Map.Entry<String, List<JSONObject>> d : down.entrySet()) {
			for (Map.Entry<String, List<JSONObject>> a : across.entrySet()) {
				List<JSONObject> recs = d.getValue().stream().filter(x -> a.getValue().contains(x)).toList();
				JSONArray aggregates = new JSONArray(), detail = new JSONArray();
				for (Object agg : r.getJSONArray("aggregates")) {
					aggregates.put(aggregate(org, r, agg.toString(), recs));
				}
				if (details && leaf(d.getKey(), downPaths) && leaf(a.getKey(), acrossPaths)) {
					for (JSONObject rec : recs) {
						JSONArray cells = new JSONArray();
						for (Soql.Path p : columns) {
							Object v = p.get(rec);
							cells.put(new JSONObject().put("label", label(p.type(), v)).put("value", cell(p.type(), v)));
						}
						detail.put(new JSONObject().put("dataCells", cells));
					}
				}
				facts.put(d.getKey() + "!" + a.getKey(), new JSONObject().put("key", d.getKey() + "!" + a.getKey()).put("aggregates", aggregates).put("rows", detail));
			}
		}
		String url = Org.API + "/analytics/reports/" + r.getString("id");
		return new JSONObject().put("attributes", new JSONObject().put("type", "Report").put("reportId", r.getString("id"))
				.put("reportName", r.getString("name")).put("describeUrl", url + "/describe").put("instancesUrl", url + "/instances"))
				.put("allData", all).put("hasDetailRows", details).put("factMap", facts)
				.put("groupingsDown", new JSONObject().put("groupings", downGroups)).put("groupingsAcross", new JSONObject().put("groupings", acrossGroups))
				.put("reportMetadata", metadata(r)).put("reportExtendedMetadata", extended(org, r));
	}

	private static List<Soql.Path> paths(Org org, JSONObject r, String key) {
		List<Soql.Path> list = new ArrayList<>();
		for (Object g : r.getJSONArray(key)) {
			list.add(column(org, r, g.toString()));
		}
		return list;
	}

	private static boolean leaf(String key, List<Soql.Path> paths) {
		return paths.isEmpty() ? key.equals("T") : !key.equals("T") && key.split("_").length == paths.size();
	}

	/** The grouping tree of one direction; every node's rows are recorded under its key. */
	private static JSONArray groups(List<JSONObject> rows, List<Soql.Path> paths, int level, String prefix, Map<String, List<JSONObject>> nodes) {
		JSONArray out = new JSONArray();
		if (level == paths.size()) {
			return out;
		}
		Soql.Path p = paths.get(level);
		char kind = Soql.kind(p.type());
		List<Object> values = new ArrayList<>(rows.stream().map(p::get).distinct().toList());
		values.sort(Comparator.comparing(v -> Soql.value(kind, v), Comparator.nullsFirst(Soql::compare)));
		for (int i = 0; i < values.size(); i++) {
			Object v = values.get(i);
			String key = prefix.isEmpty() ? String.valueOf(i) : prefix + "_" + i;
			List<JSONObject> sub = rows.stream().filter(x -> Objects.equals(p.get(x), v)).toList();
			nodes.put(key, sub);
			out.put(new JSONObject().put("key", key).put("label", label(p.type(), v)).put("value", v == null ? JSONObject.NULL : v.toString())
					.put("groupings", groups(sub, paths, level + 1, key, nodes)));
		}
		return out;
	}

	private static JSONObject aggregate(Org org, JSONObject r, String name, List<JSONObject> recs) {
		if (name.equals("RowCount")) {
			return new JSONObject().put("label", String.valueOf(recs.size())).put("value", recs.size());
		}
		String fn = name.substring(0, name.indexOf('!'));
		Soql.Path p = column(org, r, name.substring(name.indexOf('!') + 1));
		List<BigDecimal> nums = recs.stream().map(p::get).filter(Objects::nonNull).map(v -> new BigDecimal(v.toString())).toList();
		BinaryOperator<BigDecimal> op = fn.equals("m") ? BigDecimal::min : fn.equals("mx") ? BigDecimal::max : BigDecimal::add;
		BigDecimal v = nums.stream().reduce(op).orElse(fn.equals("s") ? BigDecimal.ZERO : null);
		if (v != null && fn.equals("a")) {
			v = v.divide(BigDecimal.valueOf(nums.size()), MathContext.DECIMAL64);
		}
		return new JSONObject().put("label", label(p.type(), v)).put("value", v == null ? JSONObject.NULL : v);
	}

	private static Object cell(String type, Object v) {
		if (v == null) {
			return JSONObject.NULL;
		}
		switch (type) {
		case "currency":
			return new JSONObject().put("amount", v).put("currency", JSONObject.NULL);
		case "multipicklist":
			return new JSONArray(v.toString().split(";"));
		case "datetime":
			return OffsetDateTime.parse(v.toString(), Org.DT).withOffsetSameInstant(ZoneOffset.UTC).format(DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss'Z'"));
		default:
			return v;
		}
	}

	private static String label(String type, Object v) {
		if (v == null) {
			return "-";
		}
		switch (type) {
		case "currency":
			// Currency, date and datetime labels are always in en_US form with a dollar sign here;
			// Salesforce formats them for the user's locale and the record's currency.
			return String.format(Locale.US, "$%,.2f", new BigDecimal(v.toString()));
		case "percent":
			return new BigDecimal(v.toString()).setScale(2, java.math.RoundingMode.HALF_UP).toPlainString() + "%";
		case "date":
			return LocalDate.parse(v.toString()).format(DateTimeFormatter.ofPattern("M/d/yyyy"));
		case "datetime":
			return OffsetDateTime.parse(v.toString(), Org.DT).format(DateTimeFormatter.ofPattern("M/d/yyyy h:mm a", Locale.US));
		case "multipicklist":
			return v.toString().replace(";", "; ");
		default:
			return v.toString();
		}
	}
}
