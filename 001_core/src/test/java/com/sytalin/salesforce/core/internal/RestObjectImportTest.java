/*
 * Tests importing Contact and Account records over REST from the stub server, after an OAuth probe
 * like the one made for a My Domain URL. It checks reading across pages, reading again after the
 * stub drops its tokens, the error text for an unknown column, and reading a field through a name
 * pointer.
 */
package com.sytalin.salesforce.core.internal;

import static com.sytalin.salesforce.core.internal.SoapObjectImportTest.field;
import static com.sytalin.salesforce.core.internal.SoapObjectImportTest.rows;
import static org.junit.jupiter.api.Assertions.*;

import com.sytalin.salesforce.core.api.QSalesforcePreferences.InstanceType;
import com.sytalin.salesforce.core.api.SalesforceConnectionException;
import com.sytalin.salesforce.core.internal.oauth.SalesforceOAuthClientFactory;

import java.util.Date;
import java.util.List;

import org.junit.jupiter.api.Test;

import sfstub.SalesforceStub;

class RestObjectImportTest {

	/** Connects the way the import panel does for a My Domain URL: OAuth probe, then a source without credentials. */
	static SalesforceDataSource connect(String object, String... fields) throws Exception {
		String url = SalesforceStub.shared().getHttpsBaseUrl();
		SalesforceOAuthClientFactory.initOAuthRealm();
		SalesforcePreferences prefs = new SalesforcePreferences();
		// Storing a different URL first gives the next assertion its point: the probe must use its
		// argument.
		prefs.setCustomBaseUrl("https://elsewhere.my.salesforce.com");
		prefs.commit();
		assertTrue(SalesforceOAuthClientFactory.checkOAuthFeatureEnabled(url), "the URL given is probed, not the preferences' one");
		prefs.setCustomBaseUrl(url);
		prefs.setInstanceType(InstanceType.CUSTOM);
		prefs.commit();
		SalesforceDataSource ds = new SalesforceDataSource();
		ds.establishConnection(url, null);
		ds.setBaseObjectName(object);
		for (String f : fields) {
			assertTrue(ds.getQuery().addField(field(ds.getBaseObject(), f)), f);
		}
		return ds;
	}

	@Test
	void importsContactsOverRest() throws Exception {
		SalesforceDataSource ds = connect("Contact", "Name", "Account.Name", "Interests__c", "CreatedDate");
		assertTrue(ds.isUseOAuth());
		assertEquals(List.of("Account", "Contact", "Opportunity", "User"), ds.getBaseNames());
		// With pages of 3, the 8 expected contacts take three pages (3, 3, 2), so reading must go
		// past the first page.
		SalesforceStub.shared().setPageSize(3);
		List<List<Object>> rows = rows(ds.getData(null));
		assertEquals(8, rows.size());
		// Values come in the order the fields were added. The multi-select value is one
		// semicolon-joined text and CreatedDate is a Date.
		assertEquals(List.of("Ada Lovelace", "Acme Corporation", "Golf;Chess", new Date(1673427600000L)), rows.get(0));
		assertEquals("Hank Hill", rows.get(7).get(0));

		// After the stub drops its tokens, a fresh read must still return all 8 rows, so the
		// source has to get a working session again.
		SalesforceStub.shared().invalidateAccessTokens();
		ds.clearData();
		assertEquals(8, rows(ds.getData(null)).size());

		SalesforceConnectionException e = assertThrows(SalesforceConnectionException.class,
				() -> ds.getConnection().query("SELECT Nickname FROM Contact"));
		assertTrue(e.getMessage().startsWith("No such column 'Nickname' on entity 'Contact'."), e.getMessage());
	}

	@Test
	void readsTheNamePointerColumn() throws Exception {
		SalesforceDataSource ds = connect("Account", "Name", "Owner.name");
		List<List<Object>> rows = rows(ds.getData(null));
		// The lower-case Owner.name must still resolve, and the column holds the owning user's
		// name.
		assertEquals(List.of("Acme Corporation", "Ada Admin"), rows.get(0));
	}
}
