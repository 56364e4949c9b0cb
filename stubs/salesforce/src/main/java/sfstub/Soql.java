// Stand-in for Salesforce: parses and evaluates the SOQL subset the plug-in writes.
package sfstub;

import java.math.BigDecimal;
import java.time.OffsetDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

/**
 * Parses only SELECT with a plain field list, FROM one object, a WHERE made of comparisons, LIKE,
 * IN, INCLUDES and EXCLUDES, and LIMIT; ORDER BY, OFFSET, GROUP BY, aggregate functions,
 * subqueries, semi-joins and date literals such as TODAY all end in MALFORMED_QUERY here, whereas
 * Salesforce accepts them.
 */
final class Soql {
	/** A field path: relationship names (canonical), the reference fields they follow, and the last field. */
	static final class Path {
		final Org org;
		final String[] segs, refs;
		final JSONObject field;

		Path(Org org, String[] segs, String[] refs, JSONObject field) {
			this.org = org;
			this.segs = segs;
			this.refs = refs;
			this.field = field;
		}

		String type() {
			return field.getString("type");
		}

		Object get(JSONObject r) {
			for (int i = 0; i < refs.length && r != null; i++) {
				r = org.byId.get(r.optString(refs[i]));
			}
			return r == null ? null : value(r);
		}

		/** The last field's value on r, the record the path's relationships lead to; a null boolean reads false. */
		Object value(JSONObject r) {
			Object v = Org.nul(r.opt(segs[segs.length - 1]));
			return v == null && type().equals("boolean") ? Boolean.FALSE : v;
		}
	}

	/** A projected record: its object, its Id and the selected values (nested Rec for relationships). */
	record Rec(String type, String id, Map<String, Object> values) {
	}

	private static final Pattern TOKEN = Pattern.compile("\\s*(?:(\\d{4}-\\d{2}-\\d{2}T\\d{2}:\\d{2}:\\d{2}(?:\\.\\d+)?(?:Z|[+-]\\d{2}:?\\d{2}))"
			+ "|(\\d{4}-\\d{2}-\\d{2})|(-?\\d+(?:\\.\\d+)?)|('(?:\\\\.|[^'\\\\])*')|([A-Za-z_][A-Za-z0-9_]*(?:\\.[A-Za-z_][A-Za-z0-9_]*)*)"
			+ "|(!=|<>|<=|>=|[=<>(),]))");
	private static final char[] KINDS = {'T', 'D', 'N', 'S', 'I', 'O'};

	private final Org org;
	private final List<String> toks = new ArrayList<>();
	private final List<Character> kinds = new ArrayList<>();
	private final List<Integer> cols = new ArrayList<>();
	private int pos;
	final String object;
	final List<Path> select = new ArrayList<>();
	private Predicate<JSONObject> where = r -> true;
	private int limit = Integer.MAX_VALUE;

	Soql(Org org, String text) {
		this.org = org;
		Matcher m = TOKEN.matcher(text);
		for (int at = 0, end = text.stripTrailing().length(); at < end; at = m.end()) {
			if (!m.region(at, end).lookingAt()) {
				throw malformed("unexpected token: '" + text.substring(at).trim().split("\\s")[0] + "'", at + 1);
			}
			for (int g = 1; g <= 6; g++) {
				if (m.group(g) != null) {
					toks.add(m.group(g));
					kinds.add(KINDS[g - 1]);
					cols.add(m.start(g) + 1);
				}
			}
		}
		keyword("SELECT");
		List<Integer> items = new ArrayList<>();
		do {
			// The convertCurrency wrapper is dropped, so the field comes back with its stored
			// value, whereas Salesforce converts it to the user's currency.
			if (peekIs("convertCurrency") && pos + 1 < toks.size() && toks.get(pos + 1).equals("(")) {
				pos += 2;
				items.add(pos);
				ident();
				expect(")");
			} else {
				items.add(pos);
				ident();
			}
		} while (accept(","));
		keyword("FROM");
		int from = pos;
		String name = ident();
		if (!org.describes.containsKey(name)) {
			throw new Org.Err("INVALID_TYPE", "sObject type '" + name + "' is not supported.", cols.get(from), 400);
		}
		object = org.describe(name).getString("name");
		for (int i : items) {
			select.add(path(org, object, toks.get(i), cols.get(i)));
		}
		if (acceptKw("WHERE")) {
			where = expr();
		}
		if (acceptKw("LIMIT")) {
			if (pos >= toks.size() || !toks.get(pos).matches("\\d{1,9}")) {
				throw malformed(unexpected(), col());
			}
			limit = Integer.parseInt(toks.get(pos++));
		}
		if (pos < toks.size()) {
			throw malformed(unexpected(), col());
		}
	}

	/** The matching records of the FROM object, in data file order, at most LIMIT. */
	List<JSONObject> run() {
		return org.records.get(object).stream().filter(where).limit(limit).toList();
	}

	/** Resolves a (possibly dotted) field path from an object; INVALID_FIELD if it does not resolve. */
	static Path path(Org org, String object, String text, int col) {
		String[] in = text.split("\\."), segs = new String[in.length], refs = new String[in.length - 1];
		List<String> objects = List.of(object);
		for (int i = 0; i < in.length - 1; i++) {
			JSONObject ref = null;
			for (String o : objects) {
				for (Object f : org.describe(o).getJSONArray("fields")) {
					if (in[i].equalsIgnoreCase(((JSONObject) f).optString("relationshipName"))) {
						ref = (JSONObject) f;
					}
				}
			}
			if (ref == null) {
				throw new Org.Err("INVALID_FIELD", "Didn't understand relationship '" + in[i] + "' in field path. If you are attempting to use a custom "
						+ "relationship, be sure to append the '__r' after the custom relationship name.", col, 400);
			}
			segs[i] = ref.getString("relationshipName");
			refs[i] = ref.getString("name");
			objects = ref.getJSONArray("referenceTo").toList().stream().map(Object::toString).filter(org.describes::containsKey).toList();
		}
		for (String o : objects) {
			JSONObject f = org.field(o, in[in.length - 1]);
			if (f != null) {
				segs[in.length - 1] = f.getString("name");
				return new Path(org, segs, refs, f);
			}
		}
		throw new Org.Err("INVALID_FIELD", "No such column '" + in[in.length - 1] + "' on entity '" + objects.get(0) + "'. If you are attempting "
				+ "to use a custom field, be sure to append the '__c' after the custom field name.", col, 400);
	}

	/** Projects a record onto the select list, merging relationship paths into nested records. */
	Rec project(JSONObject r) {
		return project(r, select, 0);
	}

	private Rec project(JSONObject r, List<Path> paths, int d) {
		Map<String, Object> values = new LinkedHashMap<>();
		for (Path p : paths) {
			String k = p.segs[d];
			if (d == p.segs.length - 1) {
				values.put(k, p.value(r));
			} else if (!values.containsKey(k)) {
				JSONObject target = org.byId.get(r.optString(p.refs[d]));
				values.put(k, target == null ? null : project(target, paths.stream().filter(q -> q.segs.length > d + 1 && q.segs[d].equals(k)).toList(), d + 1));
			}
		}
		String id = r.getString("Id");
		return new Rec(org.typeOf(id), id, values);
	}

	/** Comparable form of a value of a field kind: text lower-cased, numbers as BigDecimal, multi-picklists as sets. */
	static Object value(char kind, Object v) {
		if (v == null) {
			return null;
		}
		switch (kind) {
		case 'N':
			return new BigDecimal(v.toString());
		case 'B':
			return v instanceof Boolean ? v : Boolean.valueOf(v.toString());
		case 'T':
			return OffsetDateTime.parse(v.toString(), Org.DT).toInstant();
		case 'M':
			Set<String> set = new TreeSet<>();
			for (String s : v.toString().split(";")) {
				if (!s.isBlank()) {
					set.add(s.trim().toLowerCase(Locale.ROOT));
				}
			}
			return set.isEmpty() ? null : set;
		case 'D':
			return v.toString();
		default:
			return v.toString().isEmpty() ? null : v.toString().toLowerCase(Locale.ROOT);
		}
	}

	static char kind(String type) {
		switch (type) {
		case "int": case "double": case "currency": case "percent": case "long":
			return 'N';
		case "boolean":
			return 'B';
		case "date":
			return 'D';
		case "datetime":
			return 'T';
		case "multipicklist":
			return 'M';
		default:
			return 'S';
		}
	}

	@SuppressWarnings({"unchecked", "rawtypes"})
	static int compare(Object a, Object b) {
		return ((Comparable) a).compareTo(b);
	}

	private static boolean test(String op, Object v, Object lit) {
		if (lit == null || v == null) {
			return op.equals("=") ? v == lit : op.equals("!=") && v != lit;
		}
		boolean set = v instanceof Set;
		int c = set ? (v.equals(lit) ? 0 : 1) : compare(v, lit);
		switch (op) {
		case "=": return c == 0;
		case "!=": return c != 0;
		case "<": return c < 0;
		case "<=": return c <= 0;
		case ">": return c > 0;
		default: return c >= 0;
		}
	}

	/** A run of unary terms joined by one kind of operator; mixing AND and OR needs parentheses. */
	private Predicate<JSONObject> expr() {
		Predicate<JSONObject> p = unary();
		String op = null;
		while (peekIs("AND") || peekIs("OR")) {
			String o = toks.get(pos).toUpperCase(Locale.ROOT);
			if (op != null && !op.equals(o)) {
				throw malformed("unexpected token: '" + toks.get(pos) + "'", col());
			}
			op = o;
			pos++;
			Predicate<JSONObject> q = unary();
			p = o.equals("AND") ? p.and(q) : p.or(q);
		}
		return p;
	}

	private Predicate<JSONObject> unary() {
		if (acceptKw("NOT")) {
			return unary().negate();
		}
		if (accept("(")) {
			Predicate<JSONObject> p = expr();
			expect(")");
			return p;
		}
		int col = col();
		Path path = path(org, object, ident(), col);
		char kind = kind(path.type());
		String name = path.field.getString("name");
		if (acceptKw("LIKE")) {
			if (kind != 'S' || pos >= toks.size() || kinds.get(pos) != 'S') {
				throw new Org.Err("INVALID_FIELD", "invalid operator on field '" + name + "' with LIKE", col, 400);
			}
			Pattern like = Pattern.compile(string(toks.get(pos++), true), Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE | Pattern.DOTALL);
			return r -> {
				Object v = path.get(r);
				return v != null && like.matcher(v.toString()).matches();
			};
		}
		boolean not = acceptKw("NOT");
		if (pos >= toks.size()) {
			throw malformed(unexpected(), 0);
		}
		String op = not ? "IN" : toks.get(pos++).toUpperCase(Locale.ROOT);
		if (op.equals("IN") || op.equals("INCLUDES") || op.equals("EXCLUDES")) {
			if (not) {
				keyword("IN");
			}
			if (op.equals("IN") == (kind == 'M')) {
				throw new Org.Err("INVALID_FIELD", "invalid operator " + op + " on field '" + name + "'", col, 400);
			}
			expect("(");
			List<Object> list = new ArrayList<>();
			do {
				list.add(literal(kind, name));
			} while (accept(","));
			expect(")");
			if (!op.equals("IN")) {
				boolean includes = op.equals("INCLUDES");
				return r -> {
					Object v = value(kind, path.get(r));
					return includes == list.stream().anyMatch(l -> v != null && l != null && ((Set<?>) v).containsAll((Set<?>) l));
				};
			}
			return r -> {
				Object v = value(kind, path.get(r));
				return not != list.stream().anyMatch(l -> test("=", v, l));
			};
		}
		if (!Arrays.asList("=", "!=", "<>", "<", "<=", ">", ">=").contains(op)) {
			throw malformed("unexpected token: '" + toks.get(pos - 1) + "'", cols.get(pos - 1));
		}
		if (kind == 'M' && !op.equals("=") && !op.equals("!=") && !op.equals("<>")) {
			throw new Org.Err("INVALID_FIELD", "invalid operator " + op + " on multipicklist field '" + name + "'", col, 400);
		}
		Object lit = literal(kind, name);
		String cmp = op.equals("<>") ? "!=" : op;
		return r -> test(cmp, value(kind, path.get(r)), lit);
	}

	/** Reads a literal and checks that it fits the field's kind. */
	private Object literal(char kind, String name) {
		if (pos >= toks.size()) {
			throw malformed(unexpected(), col());
		}
		String t = toks.get(pos);
		char k = kinds.get(pos++);
		if (k == 'I' && t.equalsIgnoreCase("null")) {
			return null;
		}
		boolean ok = switch (kind) {
		case 'S', 'M' -> k == 'S';
		case 'N' -> k == 'N';
		case 'B' -> k == 'I' && (t.equalsIgnoreCase("true") || t.equalsIgnoreCase("false"));
		case 'D', 'T' -> k == kind;
		default -> false;
		};
		if (!ok) {
			if (k == 'O' || k == 'I' && kind != 'B') {
				throw malformed("unexpected token: '" + t + "'", cols.get(pos - 1));
			}
			throw new Org.Err("INVALID_FIELD", "value of filter criterion for field '" + name + "' must be of type "
					+ (kind == 'S' || kind == 'M' ? "string and should be enclosed in quotes" : kind == 'N' ? "double" : kind == 'B' ? "boolean"
							: kind == 'D' ? "date" : "dateTime") + (kind == 'S' || kind == 'M' ? "" : " and should not be enclosed in quotes"),
					cols.get(pos - 1), 400);
		}
		return value(kind, k == 'S' ? string(t, false) : t);
	}

	/** Unquotes a string literal; for LIKE it gives a regex (% and _ are wildcards, \% and \_ literals). */
	private String string(String raw, boolean like) {
		StringBuilder sb = new StringBuilder();
		for (int i = 1; i < raw.length() - 1; i++) {
			char c = raw.charAt(i);
			String s = String.valueOf(c);
			if (c == '\\') {
				char e = raw.charAt(++i);
				s = switch (e) {
				case 'n' -> "\n";
				case 'r' -> "\r";
				case 't' -> "\t";
				case 'b' -> "\b";
				case 'f' -> "\f";
				case 'u' -> String.valueOf((char) Integer.parseInt(raw.substring(i + 1, (i += 4) + 1), 16));
				case '%', '_' -> like ? String.valueOf(e) : "\\" + e;
				case '\\', '\'', '"' -> String.valueOf(e);
				default -> throw malformed("Invalid string literal '" + raw + "'. Illegal character sequence '\\" + e + "' in string literal.", 0);
				};
			} else if (like && (c == '%' || c == '_')) {
				sb.append(c == '%' ? ".*" : ".");
				continue;
			}
			sb.append(like ? Pattern.quote(s) : s);
		}
		return sb.toString();
	}

	private Org.Err malformed(String message, int col) {
		return new Org.Err("MALFORMED_QUERY", message, col, 400);
	}

	private String unexpected() {
		return "unexpected token: " + (pos < toks.size() ? "'" + toks.get(pos) + "'" : "<EOF>");
	}

	private int col() {
		return pos < toks.size() ? cols.get(pos) : 0;
	}

	private boolean peekIs(String kw) {
		return pos < toks.size() && kinds.get(pos) == 'I' && toks.get(pos).equalsIgnoreCase(kw);
	}

	private boolean acceptKw(String kw) {
		return peekIs(kw) && ++pos > 0;
	}

	private void keyword(String kw) {
		if (!acceptKw(kw)) {
			throw malformed(unexpected(), col());
		}
	}

	private boolean accept(String op) {
		return pos < toks.size() && toks.get(pos).equals(op) && kinds.get(pos) == 'O' && ++pos > 0;
	}

	private void expect(String op) {
		if (!accept(op)) {
			throw malformed(unexpected(), col());
		}
	}

	private String ident() {
		if (pos >= toks.size() || kinds.get(pos) != 'I') {
			throw malformed(unexpected(), col());
		}
		return toks.get(pos++);
	}

	/** The REST JSON of a projected record. */
	static JSONObject json(Org org, Rec rec) {
		JSONObject o = new JSONObject().put("attributes", new JSONObject().put("type", rec.type()).put("url", Org.API + "/sobjects/" + rec.type() + "/" + rec.id()));
		rec.values().forEach((k, v) -> o.put(k, v instanceof Rec ? json(org, (Rec) v) : v == null ? JSONObject.NULL : Org.rest(org.field(rec.type(), k).getString("type"), v)));
		return o;
	}

	/** The SOAP XML of a projected record, as element {@code tag}. */
	static void xml(Org org, StringBuilder sb, String tag, Rec rec) {
		sb.append('<').append(tag).append(" xsi:type=\"sf:sObject\"><sf:type>").append(rec.type()).append("</sf:type>");
		nil(sb, "Id", rec.values().containsKey("Id") ? rec.id() : null);
		rec.values().forEach((k, v) -> {
			if (v instanceof Rec) {
				xml(org, sb, "sf:" + k, (Rec) v);
			} else {
				nil(sb, k, v == null ? null : Org.soap(org.field(rec.type(), k).getString("type"), v));
			}
		});
		sb.append("</").append(tag).append('>');
	}

	private static void nil(StringBuilder sb, String k, String v) {
		if (v == null) {
			sb.append("<sf:").append(k).append(" xsi:nil=\"true\"/>");
		} else {
			sb.append("<sf:").append(k).append('>').append(Soap.esc(v)).append("</sf:").append(k).append('>');
		}
	}
}
