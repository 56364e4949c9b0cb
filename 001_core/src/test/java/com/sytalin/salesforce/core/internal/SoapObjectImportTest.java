/*
 * Imports Contact records from the SalesforceStub server over SOAP and checks login handling.
 * source() commits custom-URL preferences and then creates a source, connect() logs in and picks a
 * base object, and field() and rows() are shared helpers that the persistence and report tests
 * also use. The import test follows one source from building the query, through preview, to paged
 * data and its column types. The login tests cover a SOAP-form URL, retries driven by an
 * ISFAuthInfoContext, and refused credentials.
 */
package com.sytalin.salesforce.core.internal;

import static org.junit.jupiter.api.Assertions.*;

import com.sforce.ws.ConnectionException;
import com.subx.general.core.api.OperationCanceledException;
import com.subx.general.core.api.context.XThreadContext;
import com.subx.general.core.iapi.testutil.Flags;
import com.subx.general.data.core.api.DataType;
import com.subx.general.data.core.api.ITwoDimensionalData;
import com.subx.general.data.core.api.auth.AuthInfo;
import com.subx.general.data.core.api.auth.IAuthInfoManager;
import com.sytalin.salesforce.core.api.ISFAuthInfoContext;
import com.sytalin.salesforce.core.api.QSFObject;
import com.sytalin.salesforce.core.api.QSFReference;
import com.sytalin.salesforce.core.api.QSFField;
import com.sytalin.salesforce.core.api.QSalesforcePreferences.InstanceType;
import com.sytalin.salesforce.core.internal.query.QueryUtil;
import com.sytalin.salesforce.core.internal.query.SFQualifierComparators;
import com.sytalin.salesforce.core.internal.query.SalesforceQueryFilterField;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.junit.jupiter.api.Test;

import sfstub.SalesforceStub;

public class SoapObjectImportTest {
	/**
	 * These are the user and password that the SalesforceStub server accepts.
	 * refusesBadCredentials varies them to get a refusal.
	 */
	static final String USER = "admin@example.com", PASSWORD = "Secret123 TOKEN123ABC";

	/** A source for the stand-in's http URL, set as custom URL the way the preference pane commits it. */
	static SalesforceDataSource source() throws Exception {
		// The preferences are committed globally. Every SalesforceDataSource created after this
		// one, including later ones built by a factory, therefore authenticates against this base
		// URL.
		SalesforcePreferences prefs = new SalesforcePreferences();
		prefs.setCustomBaseUrl(SalesforceStub.shared().getBaseUrl());
		prefs.setInstanceType(InstanceType.CUSTOM);
		prefs.commit();
		return new SalesforceDataSource();
	}

	static SalesforceDataSource connect(String object) throws Exception {
		SalesforceDataSource ds = source();
		ds.establishConnection(ds.getAuthenticationBaseURL(), new AuthInfo(USER, PASSWORD, false));
		ds.setBaseObjectName(object);
		return ds;
	}

	/** A field as the field tree offers it: on the object, or one reference away. */
	static QSFField field(QSFObject o, String path) {
		// The path splits at the dot. For "Account.Name", p is [Account, Name]; the reference
		// whose relationship name is Account is found, and Name is taken from its first referenced
		// object. Parts beyond the second are ignored. A path with one part, or one where no
		// relationship name matches, falls back to the object's own field named by the first part.
		String[] p = path.split("\\.");
		for (QSFReference r : o.getReferences()) {
			if (p.length > 1 && r.getRelationshipName().equals(p[0])) {
				return r.getReferencedObjects().get(0).getField(p[1]);
			}
		}
		return o.getField(p[0]);
	}

	public static List<List<Object>> rows(ITwoDimensionalData d) {
		List<List<Object>> rows = new ArrayList<>();
		// Rewinding first lets the same data be read again from its first record.
		// SalesforceReportDataTest relies on this when it reads one object twice.
		d.rewind();
		while (d.nextRecord()) {
			List<Object> row = new ArrayList<>();
			for (int c = 0; c < d.getColumnCount(); c++) {
				row.add(d.getColumn(c));
			}
			rows.add(row);
		}
		return rows;
	}

	@Test
	void importsContactsOverSoap() throws Exception {
		SalesforceDataSource ds = connect("Contact");
		assertEquals(List.of("Account", "Contact", "Opportunity", "User"), ds.getBaseNames());
		SFQuery q = (SFQuery) ds.getQuery();
		for (String f : new String[] {"Name", "Account.Name", "Birthdate", "HasOptedOutOfEmail", "CreatedDate"}) {
			assertTrue(q.addField(field(ds.getBaseObject(), f)), f);
		}
		SalesforceQueryFilterField hill = new SalesforceQueryFilterField(q.findField("Name"), SFQualifierComparators.NOT_CONTAINS);
		q.addFilterField(hill);
		hill.setValue("Hill");
		// NOT_CONTAINS becomes a negated LIKE with the value wrapped in % wildcards.
		assertEquals("SELECT Name, Account.Name, Birthdate, HasOptedOutOfEmail, CreatedDate FROM Contact WHERE (NOT Name LIKE '%Hill%')",
				q.getQueryString());
		assertTrue(ds.canGetData());

		// The flag is static, so it is reset in finally to keep other tests from seeing it. While
		// it is set, the preview holds a single row.
		Flags.cRunAutomatedTests = true;
		try {
			assertEquals(1, ds.getPreviewData().getRowCount());
		} finally {
			Flags.cRunAutomatedTests = false;
		}
		ds.clearData();
		// After clearData, the preview is read again and holds all 7 records.
		assertEquals(7, ds.getPreviewData().getRowCount());

		// A page size of 2 makes the 7 records arrive over four pages. The row count shows the
		// pages are followed to the end.
		SalesforceStub.shared().setPageSize(2);
		ITwoDimensionalData data = ds.getData(null);
		List<List<Object>> rows = rows(data);
		assertEquals(7, rows.size());
		assertEquals("Account.Name", data.getColumnName(1));
		// The boolean HasOptedOutOfEmail comes through as Integer, holding 0 or 1.
		assertEquals(List.of(DataType.String, DataType.String, DataType.Date, DataType.Integer, DataType.DateTime),
				List.of(data.getType(0), data.getType(1), data.getType(2), data.getType(3), data.getType(4)));
		assertEquals(List.of("Ada Lovelace", "Acme Corporation", QueryUtil.getDateFormatter().parse("1985-12-10"), 0, new Date(1673427600000L)), rows.get(0));
		assertEquals(List.of("Grace Hopper", 1), List.of(rows.get(6).get(0), rows.get(1).get(3)));
		// The last contact has no account, so its related Account.Name cell is null rather than an
		// empty string.
		assertNull(rows.get(6).get(1));
	}

	@Test
	void logsInAtTheSoapFormOfTheCustomUrl() throws Exception {
		SalesforceDataSource ds = new SalesforceDataSource();
		// Login is given a URL that already ends in the SOAP path, without the preferences set.
		ds.establishConnection(SalesforceStub.shared().getBaseUrl() + "/services/Soap/u", new AuthInfo(USER, PASSWORD, false));
		assertEquals(List.of("Account", "Contact", "Opportunity", "User"), ds.getBaseNames());
	}

	@Test
	void logsInAgainWhenAsked() throws Exception {
		String base = SalesforceStub.shared().getBaseUrl(), url = base + "/services/Soap/u";
		String refused = "Login to Salesforce failed: Invalid user name, password or security token.";
		// The context hands out these passwords in turn and answers retry prompts from answers.
		// asked records, in order, each URL it was asked about and each refusal message.
		List<String> asked = new ArrayList<>(), passwords = new ArrayList<>(List.of("Wrong TOKEN123ABC", PASSWORD, "Wrong TOKEN123ABC"));
		List<Boolean> answers = new ArrayList<>(List.of(true, false));
		// Removing any saved credentials for the base URL makes the source ask the context.
		IAuthInfoManager.getInstance().setAuthInfo(base, null);
		XThreadContext.cInstance.setContextObject(ISFAuthInfoContext.class, new ISFAuthInfoContext() {
			public AuthInfo getAuthenticationInfo(String u, AuthInfo previous) {
				asked.add(u);
				return new AuthInfo(USER, passwords.remove(0), false);
			}

			public boolean shouldRetry(String u, String message) {
				asked.add(message);
				if (answers.remove(0)) {
					return true;
				}
				throw new OperationCanceledException();
			}
		});
		try {
			// Trace of the first source: it asks for url and gets the wrong password, is refused,
			// and retry says yes. It then asks again and gets the right password, which leaves
			// url, refused, url in asked.
			assertEquals(4, source().getBaseNames().size());
			assertEquals(List.of(url, refused, url), asked);
			// The second source asks again, gets the wrong password and is refused. The retry
			// answer is false, so shouldRetry throws OperationCanceledException and getObject
			// passes it on.
			assertThrows(OperationCanceledException.class, () -> source().getObject("Account"));
			assertEquals(List.of(url, refused, url, url, refused), asked);
		} finally {
			// The context and the saved credentials are restored for the tests that follow, which
			// rely on IAuthInfoManager holding valid credentials.
			XThreadContext.cInstance.setContextObject(ISFAuthInfoContext.class, null);
			IAuthInfoManager.getInstance().setAuthInfo(base, new AuthInfo(USER, PASSWORD, false));
		}
	}

	@Test
	void refusesBadCredentials() throws Exception {
		// An empty user, an empty password and two wrong passwords must all fail with the same
		// message, raised as a ConnectionException.
		for (AuthInfo info : new AuthInfo[] {new AuthInfo("", PASSWORD, false), new AuthInfo(USER, "", false),
				new AuthInfo(USER, "Secret123", false), new AuthInfo(USER, "Wrong TOKEN123ABC", false)}) {
			SalesforceDataSource ds = source();
			ConnectionException e = assertThrows(ConnectionException.class, () -> ds.establishConnection(ds.getAuthenticationBaseURL(), info));
			assertEquals("Invalid user name, password or security token.", e.getMessage());
		}
	}
}
