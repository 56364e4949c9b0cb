/*
 * Tests how SFQuery and its filter terms build SOQL and read data, running each query against the
 * stub server through the SOAP test's connection. The default zone is pinned to UTC for the whole
 * class, so date bounds in expected texts do not depend on the machine, and it is restored
 * afterwards. Cases cover each comparator's WHERE text, filter logic, field lookup through
 * references, cloning and the typing of column values.
 */
package com.sytalin.salesforce.core.internal;

import static com.sytalin.salesforce.core.internal.SoapObjectImportTest.rows;
import static com.sytalin.salesforce.core.internal.query.SFQualifierComparators.*;
import static org.junit.jupiter.api.Assertions.*;

import com.subx.general.data.core.api.qualifier.QualifierComparator;
import com.sytalin.salesforce.core.api.IQueryResultCursor;
import com.sytalin.salesforce.core.api.QSFReferencedObject;
import com.sytalin.salesforce.core.api.SOQLException;
import com.sytalin.salesforce.core.internal.oauth.SalesforceOAuthClientFactory;
import com.sytalin.salesforce.core.internal.query.QueryUtil;
import com.sytalin.salesforce.core.internal.query.SalesforceQueryFilterField;
import com.sytalin.salesforce.core.rest.iapi.SalesforceRestClient;

import java.util.Arrays;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.TimeZone;

import org.json.JSONObject;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import sfstub.SalesforceStub;

class SFQueryTest {
	/**
	 * Saved when the class loads, before connect() changes the default, so resetZone can put it
	 * back.
	 */
	static final TimeZone ZONE = TimeZone.getDefault();
	static SalesforceDataSource ds;

	@BeforeAll
	static void connect() throws Exception {
		// Expected texts such as 2023-10-01T00:00:00Z assume the day starts at UTC midnight, which
		// holds only with this default.
		TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
		ds = SoapObjectImportTest.connect("Opportunity");
	}

	@AfterAll
	static void resetZone() {
		TimeZone.setDefault(ZONE);
	}

	static SalesforceQueryFilterField term(SFQuery q, String field, QualifierComparator cmp, Object value) throws Exception {
		SalesforceQueryFilterField t = new SalesforceQueryFilterField(q.findField(field), cmp);
		// activate comes before the value is set, because a term that is not yet active keeps no
		// value, as clearsTheValueOfATerm checks.
		t.activate(q);
		// Strings go through setStringValue, which parses them for the field's type ("75000" is
		// written as 75000.0). Other objects, such as Dates, are set as they are.
		if (value instanceof String) {
			t.setStringValue((String) value);
		} else {
			t.setValue(value);
		}
		return t;
	}

	/** Checks the WHERE text of one term and that the stand-in finds count records with it. */
	static void where(String object, String field, QualifierComparator cmp, Object value, String soql, int count) throws Exception {
		SalesforceQueryFilterField t = term(new SFQuery(ds, object), field, cmp, value);
		StringBuilder b = new StringBuilder();
		t.generateQueryString(b);
		assertEquals(soql, b.toString());
		assertTrue(t.isValid(), soql);
		// Running the generated text on the stub means a clause that reads right but filters
		// wrongly still fails the count.
		IQueryResultCursor c = ds.getConnection().query("SELECT Id FROM " + object + " WHERE " + soql);
		int n = 0;
		while (c.nextRecord()) {
			n++;
		}
		assertEquals(count, n, soql);
	}

	static Date day(String s) throws Exception {
		return QueryUtil.getDateFormatter().parse(s);
	}

	/**
	 * Each case pairs an input with its expected text and record count. A quote is escaped as \',
	 * and an underscore under CONTAINS is escaped to match literally. An empty value on a number
	 * or picklist becomes = null, and date-time equality becomes a whole-day range.
	 */
	@Test
	void writesEachKindOfFilterTerm() throws Exception {
		where("Opportunity", "Name", EQUALS, "O'Brien Pilot", "Name = 'O\\'Brien Pilot'", 1);
		where("Opportunity", "Name", STARTS_WITH, "Globex", "Name LIKE 'Globex%'", 2);
		where("Opportunity", "Name", CONTAINS, "_", "Name LIKE '%\\_%'", 0);
		where("Opportunity", "Name", EQUALS, "", "Name = ''", 0);
		where("Opportunity", "Amount", GREATER_OR_EQUAL, "75000", "Amount >= 75000.0", 3);
		where("Opportunity", "Amount", EQUALS, "", "Amount = null", 1);
		where("Account", "NumberOfEmployees", GREATER_THAN, "300", "NumberOfEmployees > 300", 1);
		where("Opportunity", "CloseDate", LESS_THAN, "2024-03-31", "CloseDate < 2024-03-31", 2);
		where("Opportunity", "CreatedDate", EQUALS, day("2023-10-01"),
				"(CreatedDate >= 2023-10-01T00:00:00Z AND CreatedDate <= 2023-10-01T23:59:59Z)", 1);
		where("Opportunity", "CreatedDate", NOT_EQUALS, day("2023-10-01"),
				"(CreatedDate < 2023-10-01T00:00:00Z OR CreatedDate >2023-10-01T23:59:59Z)", 5);
		where("Opportunity", "CreatedDate", GREATER_THAN, day("2023-12-12"), "CreatedDate > 2023-12-12T23:59:59Z", 2);
		where("Opportunity", "CreatedDate", LESS_THAN, day("2023-12-12"), "CreatedDate < 2023-12-12T00:00:00Z", 3);
		where("Opportunity", "IsPrivate", EQUALS, "true", "IsPrivate = TRUE", 1);
		where("Opportunity", "StageName", EQUALS, "Closed Lost,Closed Won", "(StageName IN ('Closed Won','Closed Lost'))", 3);
		where("Opportunity", "StageName", NOT_EQUALS, "Closed Won", "(StageName NOT IN ('Closed Won'))", 4);
		where("Opportunity", "StageName", EQUALS, "", "StageName = null", 0);
		where("Opportunity", "StageName", GREATER_THAN, "Closed Won,Negotiation", " (StageName > 'Negotiation' OR StageName > 'Closed Won')", 3);
		where("Opportunity", "Account.Name", EQUALS, "Acme Corporation", "Account.Name = 'Acme Corporation'", 2);
		where("Contact", "Interests__c", INCLUDES, "Golf,Chess", "(Interests__c INCLUDES ('Golf','Chess'))", 4);
		where("Contact", "Interests__c", EXCLUDES, "Golf", "(Interests__c EXCLUDES ('Golf'))", 5);
		where("Contact", "Interests__c", EQUALS, "Golf,Chess", "(Interests__c = 'Golf' OR Interests__c = 'Chess')", 1);
		// CONTAINS on a date-time field must fail with a runtime exception rather than yield text.
		assertThrows(RuntimeException.class, () -> where("Opportunity", "CreatedDate", CONTAINS, day("2023-10-01"), "", 0));

		Locale locale = Locale.getDefault();
		// Under a locale with a decimal comma, both parsing "125000.5" and writing it must still
		// use the dot.
		Locale.setDefault(Locale.GERMANY);
		try {
			where("Opportunity", "Amount", GREATER_THAN, "125000.5", "Amount > 125000.5", 2);
		} finally {
			// Restored in finally, so a failure here cannot leak the German default into later
			// tests.
			Locale.setDefault(locale);
		}
	}

	/**
	 * Covers three ways a term ends up with no value: it is set to null, it gets another field, or
	 * its text is set before activate.
	 */
	@Test
	void clearsTheValueOfATerm() throws Exception {
		SFQuery q = new SFQuery(ds, "Opportunity");
		SalesforceQueryFilterField t = term(q, "Amount", GREATER_THAN, "1000");
		t.setValue(null);
		assertNull(t.getValue(), "set to null");
		t.setStringValue("1000");
		t.setField(q.findField("Name"));
		assertNull(t.getValue(), "another field");
		SalesforceQueryFilterField idle = new SalesforceQueryFilterField(q.findField("Name"), EQUALS);
		idle.setStringValue("");
		assertNull(idle.getValue(), "not yet active");
	}

	@Test
	void combinesFiltersByTheirLogic() throws Exception {
		SFQuery q = new SFQuery(ds, "Opportunity");
		q.addField(q.findField("Name"));
		SalesforceQueryFilterField won = term(q, "StageName", EQUALS, "Closed Won"), big = term(q, "Amount", GREATER_THAN, "60000");
		q.addFilterField(won);
		q.addFilterField(big);
		// Each added filter gets the next number, and by default the filters are joined by AND.
		assertEquals("1 AND 2", q.getQueryFilterLogic());
		// An empty Optional means the logic was accepted; a present one holds the error text.
		assertEquals(Optional.empty(), q.setQueryFilterLogic("1 OR 2"));
		SalesforceQueryFilterField priv = term(q, "IsPrivate", EQUALS, "true");
		q.addFilterField(priv);
		// A filter added after custom logic wraps the old logic in parentheses and ANDs the new
		// number.
		assertEquals("(1 OR 2) AND 3", q.getQueryFilterLogic());
		String where = "SELECT Name FROM Opportunity WHERE ((StageName IN ('Closed Won')) OR Amount > 60000.0) AND IsPrivate = TRUE";
		assertEquals(where, q.getQueryString());
		ds.setQuery(q);
		// Only one record matches: closed won or over 60000, and also private.
		assertEquals(List.of(List.of("Globex Pipeline")), rows(ds.getData(null)));

		// Rejected here: an unknown number, AND mixed with OR without parentheses, and an
		// unbalanced parenthesis.
		for (String bad : new String[] {"1 AND 4", "1 AND 2 OR 3", "(1 AND 2"}) {
			assertTrue(q.setQueryFilterLogic(bad).isPresent(), bad);
		}
		assertEquals(Optional.of("Enter a filter logic that uses the filter numbers, such as 1 AND 2."), q.setQueryFilterLogic(""));
		// A rejected logic leaves the previous logic and the query text unchanged.
		assertEquals("(1 OR 2) AND 3", q.getQueryFilterLogic());
		assertEquals(where, q.getQueryString());

		q.setQueryFilterLogic("1 AND NOT (2 OR 3)");
		assertEquals("SELECT Name FROM Opportunity WHERE (StageName IN ('Closed Won')) AND ( NOT (Amount > 60000.0 OR IsPrivate = TRUE))",
				q.getQueryString());
		assertEquals(List.of(List.of("Acme Renewal")), rows(ds.getData(null)));
		q.removeFieldFilter(big);
		// Removing filter 2 renumbers the rest, and the logic falls back to plain AND.
		assertEquals("1 AND 2", q.getQueryFilterLogic());
		assertTrue(q.getQueryString().endsWith(" WHERE (StageName IN ('Closed Won')) AND IsPrivate = TRUE"));
		assertTrue(ds.canGetData());
		won.setComparator(CONTAINS);
		// CONTAINS on StageName makes the term invalid, and a single invalid term stops the source
		// from reading data.
		assertFalse(ds.canGetData());
	}

	@Test
	void resolvesFieldsThroughReferences() throws Exception {
		SFQuery q = new SFQuery(ds, "Contact");
		assertTrue(q.findField("Account.Name").getOwner() instanceof QSFReferencedObject);
		// A prefix naming the base object itself is dropped from the query text.
		assertEquals("Email", q.findField("Contact.Email").getQueryString());
		assertEquals("The field Nickname cannot be found in the object Contact.",
				assertThrows(SOQLException.class, () -> q.findField("Nickname")).getMessage());
		assertEquals("The object Contact has no relationship Boss.", assertThrows(SOQLException.class, () -> q.findField("Boss.Name")).getMessage());
		assertTrue(q.addField(q.findField("Id")));
		assertTrue(q.addField(q.findField("Account.Id")));
		// A field that is already selected is refused, and so is a field found through another
		// query's object.
		assertFalse(q.addField(q.findField("Account.Id")));
		assertFalse(q.addField(new SFQuery(ds, "Opportunity").findField("Account.Name")));
		// Null results are enough here: the metadata alone marks the base object's Id as primary
		// key and Account.Id as not.
		SalesforceQueryData data = new SalesforceQueryData(q.getMetaData(), null);
		assertEquals(List.of(true, false), List.of(data.isPrimaryKey(0), data.isPrimaryKey(1)));
	}

	@Test
	void clonesAQueryThatEditsApart() throws Exception {
		SFQuery q = new SFQuery(ds, "Contact");
		q.addField(q.findField("Name"));
		q.addField(q.findField("Account.Name"));
		q.addFilterField(term(q, "Interests__c", INCLUDES, "Golf"));
		String soql = q.getQueryString();
		SFQuery c = q.clone();
		// The clone holds its own filter terms, yet compares equal to the original.
		assertNotSame(q.getFilterFields().get(0), c.getFilterFields().get(0));
		assertEquals(q, c);
		c.setDataSource(ds);
		assertEquals(soql, c.getQueryString());
		c.getFilterFields().get(0).setStringValue("Chess");
		c.removeField(c.findField("Name"));
		assertEquals("SELECT Account.Name FROM Contact WHERE (Interests__c INCLUDES ('Chess'))", c.getQueryString());
		// Editing the clone's filter value and fields leaves the original's SOQL as it was.
		assertEquals(soql, q.getQueryString());
	}

	@Test
	void typesTheValuesOfEachColumn() throws Exception {
		SFQuery q = new SFQuery(ds, "Opportunity");
		for (String f : new String[] {"Name", "Amount", "Probability", "CloseDate", "CreatedDate"}) {
			q.addField(q.findField(f));
		}
		// Amount is wrapped in convertCurrency in the select list, while Probability is not.
		assertTrue(q.getQueryString().startsWith("SELECT Name, convertCurrency(Amount), Probability,"));
		ds.setQuery(q);
		assertEquals(List.of("Acme Renewal", 50000.0, 1.0, day("2024-03-31"), new Date(1696147200000L)), rows(ds.getData(null)).get(0));
		SalesforceQueryData read = new SalesforceQueryData(q.getMetaData(), ds.getConnection().query(q.getQueryString()));
		assertTrue(read.nextRecord());
		// getRowCount reports all 6 rows after one read without moving the cursor, as the next two
		// checks show.
		assertEquals(6, read.getRowCount());
		assertEquals("Acme Renewal", read.getColumn(0), "the row read before counting");
		assertTrue(read.nextRecord());
		assertEquals("Acme Expansion", read.getColumn(0));

		// an empty percent value
		SalesforceOAuthClientFactory.initOAuthRealm();
		SalesforceRestClient rest = SalesforceRestClient.createDefaultClient(SalesforceStub.shared().getHttpsBaseUrl());
		// Clearing Probability on one record through REST gives a row with empty values to read.
		rest.updateObject("Opportunity", "006000000000004AAA", new JSONObject().put("Probability", JSONObject.NULL));
		try {
			ds.clearData();
			assertEquals(Arrays.asList("O'Brien Pilot", null, null), rows(ds.getData(null)).get(3).subList(0, 3));
		} finally {
			// The value is written back in finally, so later tests see the stub data unchanged.
			rest.updateObject("Opportunity", "006000000000004AAA", new JSONObject().put("Probability", 20));
		}

		// A single hand-made record with unparsable dates and none of the other fields must read
		// as a row of nulls, not throw.
		Iterator<Map<String, Object>> it = List.<Map<String, Object>>of(Map.of("CloseDate", "31.03.2024", "CreatedDate", "yesterday")).iterator();
		SalesforceQueryData data = new SalesforceQueryData(q.getMetaData(), new IQueryResultCursor() {
			Map<String, Object> record;

			public boolean nextRecord() {
				// Assigns record as a side effect; the null check only lets the assignment sit
				// inside the expression.
				return it.hasNext() && (record = it.next()) != null;
			}

			public Map<String, Object> getRecord() {
				return record;
			}

			public int getSize() {
				return 1;
			}
		});
		assertEquals(List.of(Arrays.asList(null, null, null, null, null)), rows(data));
	}
}
