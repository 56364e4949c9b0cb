// Stand-in for Salesforce: a local server for the SOAP partner API, the REST data and analytics APIs and OAuth.
package sfstub;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.GZIPInputStream;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONObject;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;

/**
 * Serves http on 127.0.0.1 (any API; enough for SOAP) and optionally https for https://&lt;name&gt;.my.salesforce.com, which
 * the plug-in demands for REST, reports and push. Every answer is computed from the data file sfstub/org.json; PATCHes
 * change the records in memory.
 */
public class SalesforceStub {
	record Cursor(String id, Soql query, List<JSONObject> rows, int offset) {
	}

	private static final String PASSWORD = "changeit";
	private static final SecureRandom RANDOM = new SecureRandom();

	final Org org = new Org();
	/**
	 * Sessions never expire by time in this stub, and invalidateAccessTokens is the only way to
	 * end them; Salesforce ends them after the org's session timeout.
	 */
	final Set<String> sessions = new HashSet<>();
	/**
	 * Five by default, far below Salesforce's usual 2000 records per REST query batch, so paging
	 * begins after only a few records.
	 */
	int pageSize = 5;
	private final Map<String, String> codes = new HashMap<>(), refreshTokens = new HashMap<>();
	/**
	 * Cursors are kept for the life of the server and never expire or reach a limit; Salesforce
	 * drops idle query locators and caps how many a user may hold open.
	 */
	private final Map<String, Cursor> cursors = new HashMap<>();
	private final Soap soap = new Soap(this);
	private final Rest rest = new Rest(this);
	private final String clientId = clientId();
	private final ExecutorService executor = Executors.newCachedThreadPool(r -> {
		Thread t = new Thread(r, "sfstub");
		t.setDaemon(true);
		return t;
	});
	private final HttpServer http;
	private HttpsServer https;
	private String host;
	private Path dir;

	/** Serves http on 127.0.0.1:port (0 = a free port). */
	public SalesforceStub(int port) throws IOException {
		http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		start(http);
	}

	/**
	 * Also serves https on 127.0.0.1:httpsPort for host &lt;name&gt;.my.salesforce.com. Writes into dir a self-signed key
	 * (made once by keytool), truststore.jks and a hosts file mapping the host to -Dsfstub.httpsAddress (127.0.0.1 unless
	 * set) and localhost to 127.0.0.1.
	 */
	public SalesforceStub(int port, int httpsPort, String name, Path dir) throws Exception {
		this(port);
		this.dir = dir;
		host = name + ".my.salesforce.com";
		Files.createDirectories(dir);
		Path keys = dir.resolve(host + ".p12");
		if (!Files.exists(keys)) {
			Process p = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "keytool").toString(), "-genkeypair", "-alias", "sfstub",
					"-keyalg", "RSA", "-keysize", "2048", "-validity", "3650", "-dname", "CN=" + host, "-ext", "SAN=dns:" + host + ",ip:127.0.0.1",
					"-keystore", keys.toString(), "-storetype", "PKCS12", "-storepass", PASSWORD).redirectErrorStream(true)
					.redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
			if (p.waitFor() != 0) {
				throw new IOException("keytool failed to make " + keys);
			}
		}
		KeyStore store = KeyStore.getInstance("PKCS12"), trust = KeyStore.getInstance("JKS");
		try (InputStream in = Files.newInputStream(keys)) {
			store.load(in, PASSWORD.toCharArray());
		}
		trust.load(null, null);
		trust.setCertificateEntry(host, store.getCertificate("sfstub"));
		try (OutputStream out = Files.newOutputStream(getTrustStore())) {
			trust.store(out, PASSWORD.toCharArray());
		}
		String address = System.getProperty("sfstub.httpsAddress", "127.0.0.1");
		Files.writeString(getHostsFile(), address + " " + host + "\n127.0.0.1 localhost\n");
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(store, PASSWORD.toCharArray());
		SSLContext ssl = SSLContext.getInstance("TLS");
		ssl.init(kmf.getKeyManagers(), null, null);
		https = HttpsServer.create(new InetSocketAddress(InetAddress.getByName(address), httpsPort), 0);
		https.setHttpsConfigurator(new HttpsConfigurator(ssl));
		start(https);
	}

	private void start(HttpServer server) {
		server.createContext("/", this::handle);
		server.setExecutor(executor);
		server.start();
	}

	public int getPort() {
		return http.getAddress().getPort();
	}

	/** http://127.0.0.1:port, the custom URL for SOAP login. */
	public String getBaseUrl() {
		return "http://127.0.0.1:" + getPort();
	}

	public int getHttpsPort() {
		return https.getAddress().getPort();
	}

	/** https://&lt;name&gt;.my.salesforce.com, with :port unless the port is 443. */
	public String getHttpsBaseUrl() {
		return "https://" + host + (getHttpsPort() == 443 ? "" : ":" + getHttpsPort());
	}

	/** For -Djdk.net.hosts.file. */
	public Path getHostsFile() {
		return dir.resolve("hosts");
	}

	/** For -Djavax.net.ssl.trustStore (JKS; no password needed, it is changeit). */
	public Path getTrustStore() {
		return dir.resolve("truststore.jks");
	}

	/** Page size of REST query results, and the most records per SOAP query batch. */
	public synchronized void setPageSize(int pageSize) {
		this.pageSize = pageSize;
	}

	/** Ends every session and access token, so the next call gets 401 / INVALID_SESSION_ID; refresh tokens stay valid. */
	public synchronized void invalidateAccessTokens() {
		sessions.clear();
	}

	/** The user's Id for a username and password followed by the security token. */
	String login(String username, String password) {
		for (Object o : org.data.getJSONArray("logins")) {
			JSONObject l = (JSONObject) o;
			if (l.getString("username").equals(username) && (l.getString("password") + l.getString("token")).equals(password)) {
				return userId(username);
			}
		}
		throw new Org.Err("INVALID_LOGIN", "Invalid username, password, security token; or user locked out.");
	}

	private String userId(String username) {
		return org.records.get("User").stream().filter(u -> u.getString("Username").equals(username)).findFirst().orElseThrow().getString("Id");
	}

	String newSession() {
		String token = org.orgId.substring(0, 15) + "!" + random();
		sessions.add(token);
		return token;
	}

	/** Keeps the rows for paging and gives the locator of the rows from end on, or null when there are none. */
	String next(String id, Soql query, List<JSONObject> rows, int end) {
		if (end >= rows.size()) {
			return null;
		}
		if (id == null) {
			id = String.format("01g%015d", cursors.size() + 1);
			cursors.put(id, new Cursor(id, query, rows, 0));
		}
		return id + "-" + end;
	}

	Cursor cursor(String locator) {
		int dash = locator.lastIndexOf('-');
		Cursor c = dash < 0 ? null : cursors.get(locator.substring(0, dash));
		if (c == null || !locator.substring(dash + 1).matches("\\d{1,9}") || Integer.parseInt(locator.substring(dash + 1)) > c.rows().size()) {
			throw new Org.Err("INVALID_QUERY_LOCATOR", "invalid query locator");
		}
		return new Cursor(c.id(), c.query(), c.rows(), Integer.parseInt(locator.substring(dash + 1)));
	}

	private void handle(HttpExchange ex) throws IOException {
		try {
			InputStream in = ex.getRequestBody();
			if ("gzip".equalsIgnoreCase(ex.getRequestHeaders().getFirst("Content-Encoding"))) {
				in = new GZIPInputStream(in);
			}
			byte[] body = in.readAllBytes();
			String path = ex.getRequestURI().getPath(), method = ex.getRequestMethod();
			String base = (ex instanceof HttpsExchange ? "https://" : "http://") + ex.getRequestHeaders().getFirst("Host");
			synchronized (this) {
				if (path.matches("/services/Soap/u/\\d+\\.\\d+(/.*)?") && method.equals("POST")) {
					String xml;
					int status = 200;
					try {
						xml = soap.handle(body, base);
					} catch (Org.Err e) {
						xml = Soap.fault(e);
						status = 500;
					} catch (Exception e) {
						xml = Soap.fault(new Org.Err("UNKNOWN_EXCEPTION", e.toString()));
						status = 500;
					}
					send(ex, status, "text/xml; charset=utf-8", xml);
				} else if (path.equals("/services/oauth2/authorize")) {
					authorize(ex);
				} else if (path.equals("/services/oauth2/token") && method.equals("POST")) {
					token(ex, form(new String(body, StandardCharsets.UTF_8)), base);
				} else if (path.startsWith(Org.API)) {
					String auth = ex.getRequestHeaders().getFirst("Authorization");
					if (auth == null || !sessions.contains(auth.replaceFirst("^(Bearer|OAuth) ", ""))) {
						ex.getResponseHeaders().set("WWW-Authenticate", "Bearer realm=\"Salesforce\", error=\"invalid_token\"");
						send(ex, 401, null, new Org.Err("INVALID_SESSION_ID", "Session expired or invalid").json());
						return;
					}
					Rest.Resp r = rest.handle(method, path.substring(Org.API.length()).replaceFirst("^/", ""), ex.getRequestURI().getRawQuery(),
							new String(body, StandardCharsets.UTF_8));
					send(ex, r.status(), null, r.body());
				} else {
					send(ex, 404, null, new Org.Err("NOT_FOUND", "The requested resource does not exist").json());
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			send(ex, 500, null, new Org.Err("UNKNOWN_EXCEPTION", e.toString()).json());
		} finally {
			ex.close();
		}
	}

	/** The user's sign-in is taken as given: redirects at once with a code for the first login of the data file. */
	private void authorize(HttpExchange ex) throws IOException {
		Map<String, String> q = form(ex.getRequestURI().getRawQuery());
		String redirect = q.get("redirect_uri"), state = q.get("state");
		// response_type is not read, and the code flow is always taken; Salesforce also serves
		// response_type=token.
		if (clientId != null && !clientId.equals(q.get("client_id")) || redirect == null) {
			send(ex, 400, "text/plain", redirect == null ? "error=redirect_uri_missing" : "error=invalid_client_id&error_description=client%20identifier%20invalid");
			return;
		}
		String code = "aPrx" + random();
		// Codes never expire here, though each is used up by its first token request; Salesforce's
		// authorization codes are short-lived.
		codes.put(code, org.data.getJSONArray("logins").getJSONObject(0).getString("username"));
		ex.getResponseHeaders().set("Location", redirect + (redirect.contains("?") ? "&" : "?") + "code=" + enc(code)
				+ (state == null ? "" : "&state=" + enc(state)));
		ex.sendResponseHeaders(302, -1);
	}

	private void token(HttpExchange ex, Map<String, String> f, String base) throws Exception {
		String grant = String.valueOf(f.get("grant_type")), user = null;
		// Neither client_secret nor a matching redirect_uri is checked here; Salesforce checks
		// them for the authorization code grant with its default settings.
		if (clientId != null && !clientId.equals(f.get("client_id"))) {
			send(ex, 400, null, new JSONObject().put("error", "invalid_client_id").put("error_description", "client identifier invalid"));
			return;
		}
		if (grant.equals("authorization_code")) {
			user = codes.remove(String.valueOf(f.get("code")));
		} else if (grant.equals("refresh_token")) {
			user = refreshTokens.get(String.valueOf(f.get("refresh_token")));
		} else {
			send(ex, 400, null, new JSONObject().put("error", "unsupported_grant_type").put("error_description", "grant type not supported"));
			return;
		}
		if (user == null) {
			send(ex, 400, null, new JSONObject().put("error", "invalid_grant").put("error_description",
					grant.equals("refresh_token") ? "expired access/refresh token" : "invalid authorization code"));
			return;
		}
		String id = base + "/id/" + org.orgId + "/" + userId(user), issued = String.valueOf(System.currentTimeMillis());
		// The signature is a bare SHA-256 digest of id and issued_at, while Salesforce signs them
		// with HMAC-SHA256 keyed by the consumer secret, so a client that verifies it with the
		// secret will not get a match.
		JSONObject t = new JSONObject().put("access_token", newSession()).put("instance_url", base).put("id", id).put("token_type", "Bearer")
				.put("issued_at", issued).put("scope", "api refresh_token").put("signature", Base64.getEncoder()
						.encodeToString(MessageDigest.getInstance("SHA-256").digest((id + issued).getBytes(StandardCharsets.UTF_8))));
		if (grant.equals("authorization_code")) {
			String refresh = "5Aep" + random();
			refreshTokens.put(refresh, user);
			t.put("refresh_token", refresh);
		}
		send(ex, 200, null, t);
	}

	/** Sends a body: text as given, anything else as JSON; no body for null. */
	private static void send(HttpExchange ex, int status, String type, Object body) throws IOException {
		if (body == null) {
			ex.sendResponseHeaders(status, -1);
			return;
		}
		byte[] bytes = body.toString().getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", type != null ? type : "application/json;charset=UTF-8");
		ex.sendResponseHeaders(status, bytes.length);
		ex.getResponseBody().write(bytes);
	}

	static Map<String, String> form(String s) {
		Map<String, String> m = new HashMap<>();
		for (String kv : s == null || s.isEmpty() ? new String[0] : s.split("&")) {
			int eq = kv.indexOf('=');
			m.put(URLDecoder.decode(eq < 0 ? kv : kv.substring(0, eq), StandardCharsets.UTF_8),
					eq < 0 ? "" : URLDecoder.decode(kv.substring(eq + 1), StandardCharsets.UTF_8));
		}
		return m;
	}

	private static String enc(String s) {
		return URLEncoder.encode(s, StandardCharsets.UTF_8);
	}

	private static String random() {
		byte[] b = new byte[24];
		RANDOM.nextBytes(b);
		return Base64.getUrlEncoder().withoutPadding().encodeToString(b);
	}

	/** The OAuth client id: first line of the plug-in's client.txt on the classpath, else -Dsfstub.clientId; null accepts any. */
	private static String clientId() {
		try (InputStream in = SalesforceStub.class.getClassLoader().getResourceAsStream("com/sytalin/salesforce/core/internal/oauth/client.txt")) {
			if (in != null) {
				return new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8)).readLine().trim();
			}
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		return System.getProperty("sfstub.clientId");
	}

	private static SalesforceStub shared;

	/**
	 * For tests: one stand-in a JVM, http on a free port and https on 443 for backend-test, its files in the folder of
	 * -Djdk.net.hosts.file (the build sets that and -Djavax.net.ssl.trustStore for the tests).
	 */
	public static synchronized SalesforceStub shared() throws Exception {
		if (shared == null) {
			// a loopback address of its own, so that test JVMs running side by side each have their port 443
			System.setProperty("sfstub.httpsAddress", "127.0." + RANDOM.nextInt(256) + "." + (2 + RANDOM.nextInt(250)));
			shared = new SalesforceStub(0, 443, "backend-test", Path.of(System.getProperty("jdk.net.hosts.file")).getParent());
		}
		return shared;
	}

	/** Starts http (-Dsfstub.httpPort, 8090) and https (-Dsfstub.httpsPort, 443; -1 = none) for -Dsfstub.name in -Dsfstub.dir. */
	public static void main(String[] args) throws Exception {
		int port = Integer.getInteger("sfstub.httpPort", 8090), httpsPort = Integer.getInteger("sfstub.httpsPort", 443);
		Path dir = Path.of(System.getProperty("sfstub.dir", Path.of(System.getProperty("java.io.tmpdir"), "sfstub").toString()));
		SalesforceStub s = httpsPort < 0 ? new SalesforceStub(port) : new SalesforceStub(port, httpsPort, System.getProperty("sfstub.name", "backend-test"), dir);
		s.setPageSize(Integer.getInteger("sfstub.pageSize", 5));
		System.out.println("Salesforce stand-in running (page size " + s.pageSize + ", OAuth client id " + (s.clientId == null ? "any" : s.clientId) + ")");
		System.out.println("  SOAP login URL (custom URL): " + s.getBaseUrl());
		if (s.https != null) {
			System.out.println("  REST/OAuth/reports URL:      " + s.getHttpsBaseUrl());
			System.out.println("  client JVM settings:         -Djdk.net.hosts.file=" + s.getHostsFile() + " -Djavax.net.ssl.trustStore=" + s.getTrustStore());
		}
		for (Object o : s.org.data.getJSONArray("logins")) {
			JSONObject l = (JSONObject) o;
			System.out.println("  login: " + l.getString("username") + "  password: " + l.getString("password") + "  security token: " + l.getString("token"));
		}
		Thread.currentThread().join();
	}
}
