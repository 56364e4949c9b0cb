// Stand-in for Salesforce: the SOAP partner API calls the plug-in makes through force-wsc.
package sfstub;

import java.io.ByteArrayInputStream;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.json.JSONArray;
import org.json.JSONObject;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Answers only login, describeGlobal, describeSObject, describeSObjects, query and queryMore from
 * the in-memory org; every other operation gets an UNKNOWN_EXCEPTION fault, unlike Salesforce,
 * which serves the whole partner API.
 */
final class Soap {
	private static final String HEAD = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\""
			+ " xmlns=\"urn:partner.soap.sforce.com\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:sf=\"urn:sobject.partner.soap.sforce.com\">"
			+ "<soapenv:Body>";
	private static final String TAIL = "</soapenv:Body></soapenv:Envelope>";
	/** Element order of the typed results, as force-wsc reads them. */
	private static final Map<String, String[]> ORDER = Map.of(
			"result", new String[] {"childRelationships", "createable", "custom", "deletable", "deprecatedAndHidden", "fields", "keyPrefix", "label",
				"labelPlural", "name", "queryable", "retrieveable", "searchable", "updateable"},
			"sobjects", new String[] {"createable", "custom", "deletable", "deprecatedAndHidden", "keyPrefix", "label", "labelPlural", "name",
				"queryable", "retrieveable", "searchable", "updateable"},
			"fields", new String[] {"controllerName", "createable", "custom", "dependentPicklist", "filterable", "label", "name", "nameField",
				"namePointing", "nillable", "picklistValues", "polymorphicForeignKey", "referenceTo", "relationshipName", "type", "updateable"},
			"picklistValues", new String[] {"active", "defaultValue", "label", "validFor", "value"},
			"childRelationships", new String[] {"cascadeDelete", "childSObject", "deprecatedAndHidden", "field", "relationshipName", "restrictedDelete"});

	private final SalesforceStub stub;

	Soap(SalesforceStub stub) {
		this.stub = stub;
	}

	/** Answers one request envelope; faults are thrown as {@link Org.Err}. */
	String handle(byte[] body, String base) throws Exception {
		DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
		f.setNamespaceAware(true);
		Element env = f.newDocumentBuilder().parse(new ByteArrayInputStream(body)).getDocumentElement();
		Node op = env.getElementsByTagNameNS("*", "Body").item(0).getFirstChild();
		while (!(op instanceof Element)) {
			op = op.getNextSibling();
		}
		Element call = (Element) op;
		String name = call.getLocalName();
		Org org = stub.org;
		StringBuilder sb = new StringBuilder(HEAD).append('<').append(name).append("Response>");
		if (name.equals("login")) {
			String user = text(call, "username"), id = stub.login(user, text(call, "password"));
			String org15 = org.orgId.substring(0, 15);
			// The login result always gives server URLs at API version 46.0, always says
			// passwordExpired and sandbox are false, and carries no userInfo, unlike a Salesforce
			// login result, which reflects the requested version, the user and the org.
			sb.append("<result><metadataServerUrl>").append(esc(base)).append("/services/Soap/m/46.0/").append(org15)
					.append("</metadataServerUrl><passwordExpired>false</passwordExpired><sandbox>false</sandbox><serverUrl>").append(esc(base))
					.append("/services/Soap/u/46.0/").append(org15).append("</serverUrl><sessionId>").append(stub.newSession())
					.append("</sessionId><userId>").append(id).append("</userId></result>");
			return sb.append("</loginResponse>").append(TAIL).toString();
		}
		if (!stub.sessions.contains(text(env, "sessionId"))) {
			throw new Org.Err("INVALID_SESSION_ID", "Invalid Session ID found in SessionHeader: Illegal Session");
		}
		String batch = text(env, "batchSize");
		int size = Math.min(batch == null ? 500 : Integer.parseInt(batch), stub.pageSize);
		switch (name) {
		case "describeGlobal":
			sb.append("<result><encoding>UTF-8</encoding><maxBatchSize>200</maxBatchSize>");
			for (JSONObject d : org.describes.values()) {
				xml(sb, "sobjects", d);
			}
			sb.append("</result>");
			break;
		case "describeSObjects":
		case "describeSObject":
			NodeList types = call.getElementsByTagNameNS("*", "sObjectType");
			for (int i = 0; i < types.getLength(); i++) {
				xml(sb, "result", org.describe(types.item(i).getTextContent()));
			}
			break;
		case "query":
			Soql q = new Soql(org, text(call, "queryString"));
			result(sb, q, q.run(), null, 0, size);
			break;
		case "queryMore":
			SalesforceStub.Cursor c = stub.cursor(text(call, "queryLocator"));
			result(sb, c.query(), c.rows(), c.id(), c.offset(), size);
			break;
		default:
			throw new Org.Err("UNKNOWN_EXCEPTION", "Operation not supported by the stand-in: " + name);
		}
		return sb.append("</").append(name).append("Response>").append(TAIL).toString();
	}

	private void result(StringBuilder sb, Soql q, List<JSONObject> rows, String id, int offset, int size) {
		int end = Math.min(rows.size(), offset + size);
		String next = stub.next(id, q, rows, end);
		sb.append("<result xsi:type=\"QueryResult\"><done>").append(next == null).append("</done>")
				.append(next == null ? "<queryLocator xsi:nil=\"true\"/>" : "<queryLocator>" + next + "</queryLocator>");
		for (JSONObject r : rows.subList(offset, end)) {
			Soql.xml(stub.org, sb, "records", q.project(r));
		}
		sb.append("<size>").append(rows.size()).append("</size></result>");
	}

	private static String text(Element e, String local) {
		Node n = e.getElementsByTagNameNS("*", local).item(0);
		return n == null ? null : n.getTextContent();
	}

	/** Writes a describe JSON object as XML in the element order force-wsc expects; nulls are left out. */
	private static void xml(StringBuilder sb, String tag, JSONObject o) {
		sb.append('<').append(tag).append('>');
		for (String k : ORDER.get(tag)) {
			Object v = o.opt(k);
			for (Object e : v instanceof JSONArray ? (JSONArray) v : new JSONArray().put(v == null ? JSONObject.NULL : v)) {
				if (e instanceof JSONObject) {
					xml(sb, k, (JSONObject) e);
				} else if (e != JSONObject.NULL) {
					sb.append('<').append(k).append('>').append(esc(e.toString())).append("</").append(k).append('>');
				}
			}
		}
		sb.append("</").append(tag).append('>');
	}

	/** A SOAP fault envelope whose detail has the xsi:type force-wsc maps to its fault class. */
	static String fault(Org.Err e) {
		String type = switch (e.code) {
		case "INVALID_LOGIN" -> "LoginFault";
		case "INVALID_FIELD" -> "InvalidFieldFault";
		case "MALFORMED_QUERY" -> "MalformedQueryFault";
		case "INVALID_TYPE" -> "InvalidSObjectFault";
		case "INVALID_QUERY_LOCATOR" -> "InvalidQueryLocatorFault";
		default -> "UnexpectedErrorFault";
		};
		String msg = esc(e.getMessage());
		// The row is always reported as 1 and only the column varies, whereas Salesforce reports
		// the actual row of a query that spans several lines.
		return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\""
				+ " xmlns:sf=\"urn:fault.partner.soap.sforce.com\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"><soapenv:Body><soapenv:Fault>"
				+ "<faultcode>sf:" + e.code + "</faultcode><faultstring>" + e.code + ": " + msg + "</faultstring><detail><sf:" + type
				+ " xsi:type=\"sf:" + type + "\"><sf:exceptionCode>" + e.code + "</sf:exceptionCode><sf:exceptionMessage>" + msg
				+ "</sf:exceptionMessage>" + (e.column > 0 ? "<sf:row>1</sf:row><sf:column>" + e.column + "</sf:column>" : "")
				+ "</sf:" + type + "></detail></soapenv:Fault>" + TAIL;
	}

	static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
