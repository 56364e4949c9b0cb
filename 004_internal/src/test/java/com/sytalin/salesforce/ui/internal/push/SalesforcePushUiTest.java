/*
 * Drives the Salesforce push views of the spreadsheet through Swing the way a user would. Each
 * test imports Opportunity records from the shared Salesforce stub into an aggregation matrix and
 * shows it in a tab of one document frame. It then edits cells through the table editor and starts
 * the push by button or by a registered tab action. Outcomes are checked against a fresh read of
 * the source, the push's change ids, row counts, the images the tab icon paints and the header
 * tool tips. The plug-in start and the sync grant are shared by all tests, while the frame is
 * created by open and disposed after every test.
 */
package com.sytalin.salesforce.ui.internal.push;

import static com.sytalin.salesforce.ui.internal.UiDriver.*;
import static org.junit.jupiter.api.Assertions.*;

import com.subx.general.core.api.region.XCoordinate;
import com.subx.general.core.iapi.role.CurrentSession;
import com.subx.general.data.core.api.ITwoDimensionalData;
import com.subx.general.ui.api.actions.XActionEvent;
import com.sytalin.aggregation.core.internal.columnstore.ColumnStoreAggregatedDataSource;
import com.sytalin.aggregation.core.internal.matrix.AggregationMatrix;
import com.sytalin.core.api.QModelDocument;
import com.sytalin.core.internal.ModelDocument;
import com.sytalin.engine.api.QModel;
import com.sytalin.salesforce.core.internal.SFQuery;
import com.sytalin.salesforce.core.internal.SalesforceDataSource;
import com.sytalin.salesforce.push.api.QSalesforcePush;
import com.sytalin.salesforce.ui.internal.Plugin;
import com.sytalin.ui.internal.ModelDocumentFrame;
import com.sytalin.ui.internal.general.TabWindowActionRegistry;
import com.sytalin.ui.internal.spreadsheet.MatrixViewUI;
import com.sytalin.ui.internal.spreadsheet.SpreadsheetComponent;

import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Arrays;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.DebugGraphics;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import sfstub.SalesforceStub;

class SalesforcePushUiTest {

	/**
	 * The order matters: the query gets its columns in this order, so stored reads a field at its
	 * index in this list and finds the Id at column 0.
	 */
	private static final List<String> FIELDS = List.of("Id", "Name", "Amount", "CreatedDate", "Account.Name");
	/**
	 * Identifies the push button by its tool tip; a view built without editing has no button with
	 * this tip.
	 */
	private static final String SYNC_TIP = "Push the changed cells to Salesforce";
	/**
	 * One plug-in instance for the whole class, started in start and stopped in stop.
	 */
	private static final Plugin plugin = new Plugin();
	/**
	 * JUnit gives each test a new instance, so this is null until the test's first open; later
	 * opens in the same test add tabs to this frame.
	 */
	private ModelDocumentFrame frame;

	@BeforeAll
	static void start() throws Exception {
		plugin.start();
		// Granted once for every test and withdrawn again in stop, so the grant does not outlast
		// this class.
		CurrentSession.setGranted("sync-sf-data", true);
	}

	@AfterAll
	static void stop() throws Exception {
		CurrentSession.setGranted("sync-sf-data", false);
		plugin.stop();
	}

	@AfterEach
	void close() throws Exception {
		// Disposed on the event thread, like every other Swing call in these tests.
		edt(frame::dispose);
	}

	/**
	 * Each call builds and connects a new source with no auth info, then adds the FIELDS to the
	 * query in list order.
	 */
	private static SalesforceDataSource source() throws Exception {
		SalesforceDataSource ds = new SalesforceDataSource();
		ds.establishConnection(SalesforceStub.shared().getHttpsBaseUrl(), null);
		ds.setBaseObjectName("Opportunity");
		SFQuery query = (SFQuery) ds.getQuery();
		for (String f : FIELDS) {
			query.addField(query.findField(f));
		}
		return ds;
	}

	private static AggregationMatrix matrix(boolean edit) throws Exception {
		// An empty anonymous model is enough here; the edit flag picks an editable push view
		// (true) or a plain view (false), which badgeAndHeaderTipsOnlyForPushViews compares.
		return new AggregationMatrix(new QModel() {
		}, new ColumnStoreAggregatedDataSource(source()), null, edit);
	}

	private static String id(int n) {
		// The record number sits between a fixed prefix and suffix; the result is compared both
		// with column 0 of a read and with the Id column of the table.
		return "00600000000000" + n + "AAA";
	}

	/** A field of a record as Salesforce holds it now (a new import). */
	private static Object stored(int record, String field) throws Exception {
		// A new source and a new read every time, so the value is what the server holds after a
		// push, not what the matrix shows.
		ITwoDimensionalData data = source().getData(null);
		while (data.nextRecord()) {
			if (id(record).equals(data.getColumn(0))) {
				return data.getColumn(FIELDS.indexOf(field));
			}
		}
		// No record with that id fails the test with the record number as its message.
		throw new AssertionError(record);
	}

	/** Shows the matrix in a new tab of the document window. */
	private MatrixViewUI open(AggregationMatrix m) throws Exception {
		// A one-element array carries the view out of the lambda that runs on the event thread.
		MatrixViewUI[] ui = new MatrixViewUI[1];
		edt(() -> {
			if (frame == null) {
				frame = new ModelDocumentFrame("push", new ModelDocument());
			}
			ui[0] = frame.openMatrix("Opportunity", m);
			frame.pack();
			frame.setVisible(true);
		});
		return ui[0];
	}

	private static SpreadsheetComponent sheet(MatrixViewUI ui) {
		return (SpreadsheetComponent) ui.getSpreadsheetComponent();
	}

	/**
	 * Looks the column up by its header identifier; the column model throws
	 * IllegalArgumentException when no column has it.
	 */
	private static int column(SpreadsheetComponent s, String field) {
		return s.getTable().getColumnModel().getColumnIndex(field);
	}

	private static int row(SpreadsheetComponent s, int record) {
		JTable t = s.getTable();
		// Scans the rows in view order, so the index is still right when the view filters or sorts
		// the rows.
		for (int r = 0; r < t.getRowCount(); r++) {
			if (id(record).equals(t.getValueAt(r, column(s, "Id")))) {
				return r;
			}
		}
		throw new AssertionError(record);
	}

	/** A user's edit of a cell through the table's editor. */
	private static void type(SpreadsheetComponent s, int record, String field, String text) throws Exception {
		edt(() -> {
			JTable t = s.getTable();
			// Starts the editor as a double click would; a cell that cannot be edited makes
			// editCellAt return false and fails the test.
			assertTrue(t.editCellAt(row(s, record), column(s, field)));
			((JTextComponent) t.getEditorComponent()).setText(text);
			// Commits the typed text as Enter does, so the matrix sees the same edit a user makes.
			t.getCellEditor().stopCellEditing();
		});
	}

	private static AbstractButton button(SpreadsheetComponent s, String tip) {
		// Returns the first button in the sheet's component tree whose tip is exactly this text,
		// or null when there is none.
		return all(s, AbstractButton.class).stream().filter(b -> tip.equals(b.getToolTipText())).findFirst().orElse(null);
	}

	/** Clicks the button or runs the cell menu's action as the user does; a dialog it opens stays open. */
	private static void later(Runnable r) throws Exception {
		// Run directly inside edt, a modal dialog would block until it closed. Queued here, the
		// empty edt task that follows runs inside the dialog's own event loop, so later returns
		// while the dialog is still showing.
		SwingUtilities.invokeLater(r);
		edt(() -> {
		});
	}

	private static void menu(SpreadsheetComponent s, String id) throws Exception {
		// The action is looked up by its registry id and run on this sheet with an empty event,
		// through later so that its dialogs can be answered.
		later(() -> TabWindowActionRegistry.getInstance().getAction(id).action().run(s, new XActionEvent()));
	}

	private static boolean dialogShown() {
		// True when any dialog window is still showing; used to prove that no message was left
		// open.
		return Arrays.stream(Window.getWindows()).anyMatch(w -> w instanceof JDialog && w.isShowing());
	}

	@Test
	void syncByButtonAndByTabActionAndShowErrors() throws Exception {
		// With the confirmation turned on, the first push asks before it sends anything.
		ConfirmationPane.saveShowConfirmationDialogPrefence(true);
		SpreadsheetComponent s = sheet(open(matrix(true)));
		type(s, 3, "Name", "Globex Pipeline II");
		later(() -> button(s, SYNC_TIP).doClick());
		// answer presses the given option on the open dialog; the text it returns must hold the
		// question, and the success message follows.
		assertTrue(answer("Yes").contains("Update 1 record of Opportunity in Salesforce?"));
		assertTrue(answer(JOptionPane.OK_OPTION).contains("Success: 1 record updated in Salesforce."));
		// A fresh read proves the new name reached the server.
		assertEquals("Globex Pipeline II", stored(3, "Name"));

		// no question once it is turned off; several records at once through the tab's menu action
		ConfirmationPane.saveShowConfirmationDialogPrefence(false);
		type(s, 1, "Name", "Acme Renewal II");
		type(s, 2, "Amount", "99");
		menu(s, "tab.SalesforcePush");
		assertTrue(answer(JOptionPane.OK_OPTION).contains("Success: 2 records updated in Salesforce."));
		assertEquals("Acme Renewal II", stored(1, "Name"));
		assertEquals(99.0, stored(2, "Amount"));

		// An empty required name and a date the server will not accept are pushed together; both
		// errors must come back in one message, and record 4 keeps its stored name.
		type(s, 4, "Name", "");
		type(s, 6, "CreatedDate", "2024-01-01T00:00:00Z");
		menu(s, "tab.SalesforcePush");
		String shown = answer(JOptionPane.OK_OPTION);
		assertTrue(shown.contains("Required fields are missing: [Name]") && shown.contains("Unable to create/update fields: CreatedDate"), shown);
		assertEquals("O'Brien Pilot", stored(4, "Name"));
	}

	@Test
	void showChangedCellsIsAnUndoableToggle() throws Exception {
		SpreadsheetComponent s = sheet(open(matrix(true)));
		type(s, 5, "Amount", "5");
		AbstractButton show = button(s, "Show only the changed cells");
		QModelDocument.UndoManager undo = frame.getModelDocument().getUndoManager();
		int all = s.getTable().getRowCount();
		// Two clicks turn the filter on and off, then two undos undo the off and the on again:
		// with the changed record this gives all rows, 1, all rows, 1, all rows.
		for (Runnable step : new Runnable[] { show::doClick, show::doClick, undo::undo, undo::undo }) {
			// Taken before the step: when all rows show now, the step must leave only the one
			// changed row and a selected button.
			boolean on = s.getTable().getRowCount() == all;
			edt(step);
			assertEquals(on ? 1 : all, s.getTable().getRowCount());
			assertEquals(on, show.isSelected());
		}
	}

	@Test
	void markSelectedCellsChangedAndClean() throws Exception {
		// the host's change tracking refuses to clean the cells of record 1
		AggregationMatrix m = new AggregationMatrix(new QModel() {
		}, new ColumnStoreAggregatedDataSource(source()), null, true) {
			@Override
			public synchronized boolean markCell(XCoordinate coord, boolean dirty) {
				// Reads the Id from column 0 of the same row as the cell being marked.
				String rowId = getCell(XCoordinate.cFactory.create(coord.getDimensionValue(0), 0)).getValue().getStringValue();
				// Marking a cell changed always goes through, but cleaning a cell of record 1
				// returns false without calling the matrix.
				return (dirty || !id(1).equals(rowId)) && super.markCell(coord, dirty);
			}
		};
		SpreadsheetComponent s = sheet(open(m));
		// The first pass selects only record 2. The second pass selects from record 1 to record 2,
		// so it covers both records as long as they sit next to each other in the view.
		for (int first : new int[] { 2, 1 }) {
			edt(() -> {
				s.getTable().setRowSelectionInterval(row(s, first), row(s, 2));
				s.getTable().setColumnSelectionInterval(column(s, "Name"), column(s, "Amount"));
			});
			menu(s, "tab.SalesforceMarkChanged");
			// Marking Name through Amount as changed puts the selected records into the push's
			// change ids.
			assertEquals(first == 1 ? List.of(id(1), id(2)) : List.of(id(2)), QSalesforcePush.getSalesforcePush(m).getChangeIds());
			menu(s, "tab.SalesforceMarkClean");
			// Only the pass that includes record 1 meets the refused clean, so only that pass gets
			// the message.
			if (first == 1) {
				assertTrue(answer(JOptionPane.OK_OPTION).contains("Some cells could not be marked as unchanged."));
			}
			// Once the message is answered, no dialog may be left; the first pass must not show
			// one at all.
			assertFalse(dialogShown());
			// Record 1 stays changed because its clean was refused, while record 2 is cleaned in
			// both passes.
			assertEquals(first == 1 ? List.of(id(1)) : List.of(), QSalesforcePush.getSalesforcePush(m).getChangeIds());
		}
	}

	/**
	 * How many images the view's tab icon paints. On the event thread, which would otherwise set up
	 * its own debug log while painting.
	 */
	private static int images(MatrixViewUI ui) throws Exception {
		ByteArrayOutputStream log = new ByteArrayOutputStream();
		edt(() -> {
			// The debug graphics log a line each time an image is drawn; the count below reads
			// those lines back from the captured stream.
			DebugGraphics.setLogStream(new PrintStream(log));
			// A 16 by 16 image only serves as a surface to paint on; nothing is read back from it.
			DebugGraphics g = new DebugGraphics(new BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB).createGraphics());
			g.setDebugOptions(DebugGraphics.LOG_OPTION);
			ui.getIcon().paintIcon(null, g, 0, 0);
		});
		// The limit -1 keeps trailing empty pieces, so the count is the number of pieces minus
		// one: a log with two matches splits into three pieces and gives 2.
		return log.toString().split("Drawing image", -1).length - 1;
	}

	private static String tip(SpreadsheetComponent s, String field) throws Exception {
		String[] tip = new String[1];
		edt(() -> {
			// The mouse event points 2 pixels inside the header cell of the field, and the header
			// is asked for its tool tip at that point.
			Rectangle r = s.getTable().getTableHeader().getHeaderRect(column(s, field));
			tip[0] = s.getTable().getTableHeader()
					.getToolTipText(new MouseEvent(s.getTable().getTableHeader(), MouseEvent.MOUSE_MOVED, 0, 0, r.x + 2, r.y + 2, 0, false));
		});
		return tip[0];
	}

	@Test
	void badgeAndHeaderTipsOnlyForPushViews() throws Exception {
		MatrixViewUI push = open(matrix(true)), plain = open(matrix(false));
		// The push view paints more images than the plain view, which is the badge on its tab
		// icon.
		assertTrue(images(push) > images(plain));
		assertNull(button(sheet(plain), SYNC_TIP));
		// An array, so the listener lambda can count.
		int[] redrawn = { 0 };
		// The listener is added before the edit, so the repaint caused by the change is counted.
		push.getMatrixView().addIconListener(() -> redrawn[0]++);
		type(sheet(push), 2, "Name", "Acme");
		assertTrue(redrawn[0] > 0, "a change of the push repaints the badge");

		// Columns that cannot be edited explain why in their header tip; an editable field such as
		// Name has no tip, and a plain view shows no tips at all.
		assertTrue(tip(sheet(push), "Id").contains("The Id field cannot be edited."));
		assertTrue(tip(sheet(push), "Account.Name").contains("The field Name belongs to the related object Account and cannot be edited."));
		assertNull(tip(sheet(push), "Name"));
		assertNull(tip(sheet(plain), "Id"));
	}
}
