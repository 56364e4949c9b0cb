/*
 * Exercises pushing matrix edits back to Salesforce Opportunity records. Every matrix is built
 * over a fresh SalesforceDataSource with the fields in FIELDS, either keyed by Id or as All Rows,
 * and always with cell edits enabled unless a test asks otherwise. Edits go through the same
 * permission check a user's edit would. QSalesforcePush then reports changed Ids, converts values
 * for sending and syncs them. records() rereads the server, so a test can compare what was stored
 * there. The sync permission is granted once in setUp; a test that revokes it restores it in
 * finally.
 */
package com.sytalin.salesforce.push.internal;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.subx.general.core.api.permission.PermissionException;
import com.subx.general.core.api.permission.XPermission;
import com.subx.general.core.api.region.XCoordinate;
import com.subx.general.core.api.region.XRange;
import com.subx.general.core.iapi.role.CurrentSession;
import com.subx.general.data.core.api.ITwoDimensionalData;
import com.sytalin.aggregation.core.api.AggregatorRuntimeException;
import com.sytalin.aggregation.core.internal.columnstore.ColumnStoreAggregatedDataSource;
import com.sytalin.aggregation.core.internal.matrix.AggregationMatrix;
import com.sytalin.core.api.grid.QFullProjection;
import com.sytalin.core.api.grid.range.QFullProjectionCellRange;
import com.sytalin.engine.api.QCategory;
import com.sytalin.engine.api.QItem;
import com.sytalin.engine.api.QMatrix;
import com.sytalin.engine.api.QModel;
import com.sytalin.engine.api.QValue;
import com.sytalin.salesforce.core.internal.SFQuery;
import com.sytalin.salesforce.core.internal.SalesforceDataSource;
import com.sytalin.salesforce.core.internal.oauth.SalesforceOAuthClientFactory;
import com.sytalin.salesforce.core.rest.iapi.SalesforceRestClient;
import com.sytalin.salesforce.push.api.ChangeMarkerUtils;
import com.sytalin.salesforce.push.api.PushStatusChangeListener;
import com.sytalin.salesforce.push.api.QSalesforcePush;
import com.sytalin.salesforce.push.api.UpdateException;

import java.lang.reflect.Proxy;
import java.time.Instant;
import java.time.OffsetDateTime;
import java.util.ArrayList;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.IntStream;

import org.apache.commons.lang3.tuple.Pair;
import org.json.JSONObject;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import sfstub.SalesforceStub;

class SalesforcePushTest {

	/**
	 * records() reads columns in this order, so column i holds FIELDS[i].
	 */
	private static final String[] FIELDS = { "Id", "Name", "Amount", "CloseDate", "CreatedDate", "IsPrivate", "Account.Name" };
	private static String url;

	@BeforeAll
	static void setUp() throws Exception {
		url = SalesforceStub.shared().getHttpsBaseUrl();
		SalesforceOAuthClientFactory.initOAuthRealm();
		XPermission.addPermissionManager(new SalesforcePermissionManager());
		// Later tests assume this permission is granted and turn it off only inside try/finally.
		CurrentSession.setGranted("sync-sf-data", true);
	}

	private static String id(int n) {
		// Builds a test record's Id from n, so id(1) to id(6) name the six Opportunities.
		return "00600000000000" + n + "AAA";
	}

	private static SalesforceDataSource source() throws Exception {
		SalesforceDataSource ds = new SalesforceDataSource();
		ds.establishConnection(url, null);
		ds.setBaseObjectName("Opportunity");
		SFQuery query = (SFQuery) ds.getQuery();
		for (String f : FIELDS) {
			query.addField(query.findField(f));
		}
		return ds;
	}

	/**
	 * A quantized value of "Id" makes each row an Id item, while null gives All Rows with Id as an
	 * ordinary column. The edit flag turns cell editing on, and push() returns null for a matrix
	 * without it.
	 */
	private static AggregationMatrix matrix(String quantized, boolean edit) throws Exception {
		return new AggregationMatrix(new QModel() {
		}, new ColumnStoreAggregatedDataSource(source()), quantized, edit);
	}

	/** The stand-in's records read by a new query, by Id and field. */
	private static Map<String, Map<String, Object>> records() throws Exception {
		// Each call builds a new source and query, so the values come from the server and not from
		// any matrix.
		ITwoDimensionalData data = source().getData(null);
		Map<String, Map<String, Object>> records = new HashMap<>();
		while (data.nextRecord()) {
			Map<String, Object> record = new HashMap<>();
			for (int i = 0; i < FIELDS.length; i++) {
				record.put(FIELDS[i], data.getColumn(i));
			}
			records.put((String) record.get("Id"), record);
		}
		return records;
	}

	/** The cell of a record's field, found by the row item (Id layout) or the Id column (All Rows). */
	private static XCoordinate at(AggregationMatrix m, String id, String field) {
		QCategory rows = m.getCategories().get(0);
		// idColumn is -1 in the Id layout, where the Id is the row item's name. In All Rows it is
		// read from the Id cell of each row.
		int c = column(m, field), idColumn = column(m, "Id");
		for (int r = 0; r < rows.getItemCount(); r++) {
			String key = idColumn < 0 ? rows.getItemAt(r).getName() : value(m, XCoordinate.cFactory.create(r, idColumn)).getStringValue();
			if (id.equals(key)) {
				return XCoordinate.cFactory.create(r, c);
			}
		}
		// An Id with no matching row fails the test at once.
		throw new AssertionError(id);
	}

	private static int column(AggregationMatrix m, String field) {
		for (QItem item : m.getCategories().get(1).getItems()) {
			if (item.getName().equals(field)) {
				return item.getItemIndex();
			}
		}
		return -1;
	}

	private static QValue value(AggregationMatrix m, XCoordinate coord) {
		return m.getCell(coord).getValue();
	}

	/** A user's edit: permission first, then the value. */
	private static void edit(AggregationMatrix m, String id, String field, Object value) throws PermissionException {
		XCoordinate coord = at(m, id, field);
		// The check throws before the value is set. An Id cell or a related field therefore never
		// changes the matrix.
		QMatrix.cCanSetCellValue.assertPermission(m, coord);
		m.setCellValue(coord, QValue.of(value));
	}

	private static QSalesforcePush push(AggregationMatrix m) {
		return QSalesforcePush.getSalesforcePush(m);
	}

	@Test
	void changedRecordsInBothLayouts() throws Exception {
		AggregationMatrix byId = matrix("Id", true), allRows = matrix(null, true);
		edit(byId, id(3), "Name", "Globex Pipeline");
		edit(byId, id(1), "Amount", 1);
		edit(allRows, id(2), "CloseDate", new Date());
		// a dirty Id cell alone is no change; a related field is one (pruned when sent)
		allRows.markCell(at(allRows, id(4), "Id"), true);
		allRows.markCell(at(allRows, id(5), "Account.Name"), true);
		assertTrue(push(byId).isMatrixConfigured() && push(allRows).isMatrixConfigured());
		// Ids are listed in row order, and both layouts hold the same six records.
		assertEquals(List.of(1, 2, 3, 4, 5, 6).stream().map(SalesforcePushTest::id).toList(), push(allRows).getAllIds());
		assertEquals(Set.copyOf(push(allRows).getAllIds()), Set.copyOf(push(byId).getAllIds()));
		// Id 3 was edited before Id 1, yet the change Ids come in row order.
		assertEquals(List.of(id(1), id(3)), push(byId).getChangeIds());
		assertEquals(List.of(id(2), id(5)), push(allRows).getChangeIds());
		assertEquals(Set.of("Account.Name"), push(allRows).getChanges(id(5)).keySet());

		// rows keyed by another field, or a matrix without cell edits: no usable push
		QSalesforcePush byName = push(matrix("Name", true));
		// A matrix keyed by Name gives no Ids and no sync, and setWillPush and getChanges do
		// nothing useful on it.
		assertFalse(byName.isMatrixConfigured() || byName.canSyncData());
		assertEquals(List.of(), byName.getAllIds());
		byName.setWillPush(id(1), true);
		assertNull(byName.getChanges(id(1)));
		assertNull(push(matrix("Id", false)));
	}

	@Test
	void valueSentForEachType() throws Exception {
		AggregationMatrix m = matrix("Id", true);
		Date created = Date.from(Instant.parse("2024-05-06T07:08:09.010Z"));
		// Conversions as expected below: Amount keeps its double value, and 2.9 for IsPrivate is
		// sent as 2. A date is sent as year-month-day text, a date-time as an offset timestamp
		// with the same instant, and the number 42 as the text "42".
		edit(m, id(1), "Amount", 1234.5);
		edit(m, id(1), "IsPrivate", 2.9);
		edit(m, id(1), "CloseDate", new GregorianCalendar(2025, 0, 31).getTime());
		edit(m, id(1), "CreatedDate", created);
		edit(m, id(1), "Name", 42);
		// An empty string, text that is not a number, and null are all sent as JSONObject.NULL. A
		// number typed into CloseDate is turned into a date string.
		edit(m, id(2), "Name", "");
		edit(m, id(2), "Amount", "abc");
		edit(m, id(2), "IsPrivate", null);
		edit(m, id(2), "CloseDate", 45658.0);
		Map<String, Object> a = new HashMap<>(push(m).getChanges(id(1)));
		// CreatedDate is compared by instant and removed from the map, because its text depends on
		// the offset used.
		assertEquals(created.toInstant(), OffsetDateTime.parse((String) a.remove("CreatedDate")).toInstant());
		assertEquals(Map.of("Amount", 1234.5, "IsPrivate", 2, "CloseDate", "2025-01-31", "Name", "42"), a);
		assertEquals(Map.of("Name", JSONObject.NULL, "Amount", JSONObject.NULL, "IsPrivate", JSONObject.NULL, "CloseDate", "2025-01-01"),
				push(m).getChanges(id(2)));
	}

	@Test
	void syncOneSelectedRecord() throws Exception {
		AggregationMatrix m = matrix("Id", true);
		// This snapshot shows that the record left out of the sync keeps every value.
		Map<String, Map<String, Object>> before = records();
		edit(m, id(5), "Name", "Initech Renewal");
		edit(m, id(5), "CloseDate", 45658.0);
		edit(m, id(6), "Amount", 666);
		QSalesforcePush p = push(m);
		// A changed record is pushed by default. Asking to push Id 1, which has no changes, has no
		// effect.
		assertTrue(p.willPush(id(6)));
		p.setWillPush(id(6), false);
		p.setWillPush(id(1), true);
		assertFalse(p.willPush(id(6)) || p.willPush(id(1)));
		assertEquals(List.of(id(5)), p.getPushIds());
		// Only Id 5 is sent. Afterwards its cells are clean and hold the values read back from the
		// server.
		p.performSync();

		Map<String, Map<String, Object>> after = records();
		assertEquals("Initech Renewal", after.get(id(5)).get("Name"));
		assertEquals(new GregorianCalendar(2025, 0, 1).getTime(), after.get(id(5)).get("CloseDate"));
		assertEquals(before.get(id(6)), after.get(id(6)));
		assertFalse(m.isDirty(at(m, id(5), "Name")) || m.isDirty(at(m, id(5), "CloseDate")));
		// re-imported: the cell holds the date read back, no longer the number typed
		assertEquals(QValue.of(after.get(id(5)).get("CloseDate")), value(m, at(m, id(5), "CloseDate")));
		assertTrue(m.isDirty(at(m, id(6), "Amount")));
		// The excluded edit on Id 6 stays dirty, so it is still waiting to be pushed.
		assertEquals(List.of(id(6)), push(m).getPushIds());
	}

	@Test
	void syncSeveralRecordsInAllRows() throws Exception {
		AggregationMatrix m = matrix(null, true);
		edit(m, id(2), "Name", "Acme Expansion II");
		edit(m, id(3), "CloseDate", new GregorianCalendar(2025, 5, 30).getTime());
		// marked as changed together with a related field, which is not sent
		XRange.Mutable cells = m.getFullRange();
		cells.setRange(0, at(m, id(3), "Name").getDimensionValue(0), at(m, id(3), "Name").getDimensionValue(0));
		cells.setRange(1, column(m, "Name"), column(m, "Name"));
		ChangeMarkerUtils.markChanged(range(m, cells));
		m.markCell(at(m, id(3), "Account.Name"), true);
		// The marked Name is sent with its current value. The related Account.Name is not sent,
		// but its marker is still cleared.
		push(m).performSync();

		Map<String, Map<String, Object>> after = records();
		assertEquals("Acme Expansion II", after.get(id(2)).get("Name"));
		assertEquals(new GregorianCalendar(2025, 5, 30).getTime(), after.get(id(3)).get("CloseDate"));
		assertEquals(List.of(), push(m).getChangeIds());
		assertFalse(m.isDirty(at(m, id(3), "Account.Name")));
	}

	@Test
	void failedUpdatesKeepMarkersAndReportErrors() throws Exception {
		AggregationMatrix m = matrix("Id", true);
		edit(m, id(4), "Name", "");
		edit(m, id(6), "CreatedDate", new Date());
		QSalesforcePush p = push(m);
		// The empty required Name and the read-only CreatedDate each give one error. All the
		// messages are collected in the UpdateException, and both cells stay dirty.
		AggregatorRuntimeException e = assertThrows(AggregatorRuntimeException.class, p::performUpdate);
		assertEquals(Set.of("Required fields are missing: [Name]", "Unable to create/update fields: CreatedDate. Please check the security"
				+ " settings of this field and verify that it is read/write for your profile or permission set."),
				Set.copyOf(((UpdateException) e.getCause()).getErrorMessages()));
		assertTrue(m.isDirty(at(m, id(4), "Name")) && m.isDirty(at(m, id(6), "CreatedDate")));

		p.setWillPush(id(6), false);
		// With only one failing record left, its message becomes the exception's message.
		assertEquals("Required fields are missing: [Name]", assertThrows(AggregatorRuntimeException.class, p::performUpdate).getMessage());
		assertEquals(List.of(id(4), id(6)), push(m).getChangeIds());
		// The failed update leaves the server record unchanged.
		assertEquals("O'Brien Pilot", records().get(id(4)).get("Name"));
	}

	@Test
	void sendsBatchesOf25UntilOneHasErrors() {
		List<Map<Pair<String, String>, JSONObject>> batches = new ArrayList<>();
		// The proxy answers getTableName with "Opportunity". Any other call returns a change map
		// with Name set to the Id passed and a related Account.Name, which must be pruned before
		// sending.
		QSalesforcePush push = (QSalesforcePush) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { QSalesforcePush.class },
				(p, method, args) -> method.getName().equals("getTableName") ? "Opportunity" : Map.of("Name", args[0], "Account.Name", "x"));
		SalesforceRestClient client = new SalesforceRestClient(null, null, url) {
			@Override
			public JSONObject performBatchUpdate(Map<Pair<String, String>, JSONObject> changes) {
				batches.add(Map.copyOf(changes));
				// The first two batches succeed and the third reports errors. Only the messages of
				// results with status 400 are collected.
				return new JSONObject(batches.size() < 3 ? "{}"
						: "{hasErrors: true, results: [{statusCode: 204}, {statusCode: 400, result: [{message: 'refused'}]}]}");
			}
		};
		List<String> ids = IntStream.range(0, 80).mapToObj(String::valueOf).toList();
		UpdateException e = assertThrows(UpdateException.class, () -> new SalesforceSyncHandler(push, client).performUpdate(ids));
		assertEquals(List.of("refused"), e.getErrorMessages());
		// 80 Ids make batches of 25, 25, 25 and 5. Sending stops after the third batch has errors,
		// so the last 5 are never sent.
		assertEquals(List.of(25, 25, 25), batches.stream().map(Map::size).toList());
		// The third batch holds Ids 50 to 74, keyed by Id and table. Its JSON holds only Name,
		// because Account.Name was pruned.
		assertEquals("{\"Name\":\"74\"}", batches.get(2).get(Pair.of("74", "Opportunity")).toString());
	}

	@Test
	void guardsCellEditsAndSync() throws Exception {
		AggregationMatrix m = matrix(null, true);
		// The Id field and related fields are refused, each with its own message.
		assertEquals("Cannot edit the id field", assertThrows(PermissionException.class, () -> edit(m, id(1), "Id", "x")).getMessage());
		assertEquals("Cannot edit a field belonging to a related table",
				assertThrows(PermissionException.class, () -> edit(m, id(1), "Account.Name", "x")).getMessage());
		edit(m, id(1), "Name", "Acme Renewal");
		AggregationMatrix plain = matrix(null, false);
		// A matrix without cell editing raises no error even on the Id cell, so these guards apply
		// only when push is enabled.
		QMatrix.cCanSetCellValue.assertPermission(plain, at(plain, id(1), "Id"));

		CurrentSession.setGranted("sync-sf-data", false);
		try {
			QSalesforcePush p = push(m);
			// Without the sync permission nothing is pushable, and no change Ids are reported.
			assertFalse(p.canSyncData() || p.willPush(id(1)));
			assertEquals(List.of(), p.getChangeIds());
			assertThrows(PermissionException.class, () -> SalesforcePushImpl.cCanSyncData.assertPermission(m, null));
		} finally {
			CurrentSession.setGranted("sync-sf-data", true);
		}
		// Once the permission is back, the edit made earlier shows up again as a change.
		assertEquals(List.of(id(1)), push(m).getChangeIds());
	}

	private static QFullProjectionCellRange range(AggregationMatrix m, XRange cells) {
		QFullProjection projection = (QFullProjection) Proxy.newProxyInstance(SalesforcePushTest.class.getClassLoader(),
				new Class<?>[] { QFullProjection.class }, (p, method, args) -> m);
		return QFullProjectionCellRange.create(projection, cells);
	}

	@Test
	void marksCellsChangedAndClean() throws Exception {
		AggregationMatrix m = matrix("Id", true);
		XRange.Mutable row = m.getFullRange();
		// The range covers every column of Id 2's row.
		row.setRange(0, at(m, id(2), "Name").getDimensionValue(0), at(m, id(2), "Name").getDimensionValue(0));
		QFullProjectionCellRange cells = range(m, row);
		assertTrue(ChangeMarkerUtils.canMarkChanged(cells));
		assertFalse(ChangeMarkerUtils.canMarkClean(cells));
		ChangeMarkerUtils.markChanged(cells);
		assertFalse(ChangeMarkerUtils.canMarkChanged(cells));
		assertTrue(ChangeMarkerUtils.canMarkClean(cells));
		assertEquals(List.of(id(2)), push(m).getChangeIds());
		// markClean returns true after clearing the markers. The record then no longer counts as
		// changed.
		assertTrue(ChangeMarkerUtils.markClean(cells));
		assertFalse(ChangeMarkerUtils.canMarkClean(cells));
		assertEquals(List.of(), push(m).getChangeIds());
		// Cells of a matrix without cell editing cannot be marked.
		assertFalse(ChangeMarkerUtils.canMarkChanged(range(matrix("Id", false), row)));
	}

	@Test
	void pushStatusListenerReportsInputChangesOncePerBatch() throws Exception {
		AggregationMatrix m = matrix("Id", true);
		// A one-element array lets the anonymous listener increase a count held by the test
		// method.
		int[] calls = { 0 };
		PushStatusChangeListener l = new PushStatusChangeListener() {
			@Override
			public void pushStatusDidChange(QMatrix sender) {
				calls[0]++;
			}
		};
		m.addListener(l);
		// The listener is registered for both matrix and cell events, yet one edit gives exactly
		// one call.
		m.addCellListener(l);
		edit(m, id(1), "Name", "A");
		assertEquals(1, calls[0]);
		l.batchUpdateWillBegin(m);
		l.batchUpdateWillBegin(m);
		// Inside nested batches, input changes are only noted. The single call comes when the
		// outermost batchUpdateDidEnd runs, not the inner one.
		edit(m, id(1), "Name", "B");
		l.inputCellsChanged(m, List.of());
		l.batchUpdateDidEnd(m, false);
		assertEquals(1, calls[0]);
		l.batchUpdateDidEnd(m, false);
		assertEquals(2, calls[0]);
		m.update();
		// A full update of the matrix gives four more calls.
		assertEquals(6, calls[0]);
	}
}
