/*
 * Walks the Salesforce data source wizard from login to a finished query against the stub.
 * Preferences point the login at the stub's URL, and the factory gives a configuration pane for
 * the plain source but none for the report source. The chain of next panes is taken before the
 * wizard starts, and a pane counts as shown once it has a parent. Each stage checks canAdvance
 * before and after input, and the finished source must read eight Contact rows. The label rules of
 * LabelGenerator are checked last.
 */
package com.sytalin.salesforce.ui.internal.wizlet;

import static com.sytalin.salesforce.ui.internal.UiDriver.*;
import static org.junit.jupiter.api.Assertions.*;

import com.subx.general.data.core.api.ITwoDimensionalData;
import com.subx.general.data.ui.api.DataSourceWizletPane;
import com.subx.general.ui.api.wizard.XWizard;
import com.subx.general.ui.iapi.swing.SearchBox;
import com.subx.general.ui.iapi.widgets.PasswordField;
import com.subx.general.ui.iapi.widgets.RadioButton;
import com.subx.general.ui.iapi.widgets.TextField;
import com.sytalin.salesforce.core.api.QSFObject;
import com.sytalin.salesforce.core.api.QSFReference;
import com.sytalin.salesforce.core.api.QSalesforceDataSource;
import com.sytalin.salesforce.core.api.QSalesforcePreferences.InstanceType;
import com.sytalin.salesforce.core.api.report.QSalesforceReportDataSource;
import com.sytalin.salesforce.core.internal.SalesforcePreferences;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.ListModel;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

import sfstub.SalesforceStub;

class SalesforceWizardTest {

	static List<Object> shown(JList<?> list) {
		// Copies the list model's elements in order, so the shown items can be compared as a list.
		List<Object> items = new ArrayList<>();
		ListModel<?> model = list.getModel();
		for (int i = 0; i < model.getSize(); i++) {
			items.add(model.getElementAt(i));
		}
		return items;
	}

	@Test
	void wizardLogsInChoosesAnObjectAndBuildsTheQuery() throws Exception {
		String base = SalesforceStub.shared().getBaseUrl();
		SalesforcePreferences prefs = new SalesforcePreferences();
		prefs.setCustomBaseUrl(base);
		prefs.setInstanceType(InstanceType.PRODUCTION);
		// Committed before any pane is created; the assertion on getAuthenticationBaseURL below
		// shows that the custom URL is the one logged in to.
		prefs.commit();
		SalesforceWizletPaneFactory factory = new SalesforceWizletPaneFactory();
		assertNull(factory.getInitialWizletPane(QSalesforceReportDataSource.cFactory));
		DataSourceWizletPane config = factory.getInitialWizletPane(QSalesforceDataSource.cFactory);
		// The panes form a fixed chain: configuration, then the object chooser, then the query.
		DataSourceWizletPane chooser = config.getNextPane(), query = chooser.getNextPane();
		QSalesforceDataSource ds = QSalesforceDataSource.cFactory.create();
		XWizard[] w = new XWizard[1];
		edt(() -> w[0] = new XWizard(null, "", config, ds));
		XWizard wizard = w[0];
		assertFalse(wizard.canAdvance(), "no credentials");
		edt(() -> {
			// Widgets are found by their position in the pane's component order, so reordering the
			// pane changes which fields these are.
			all(config, RadioButton.class).get(2).doClick();
			all(config, TextField.class).get(1).setText("admin@example.com");
			all(config, PasswordField.class).get(0).setText("Wrong1");
			all(config, PasswordField.class).get(1).setText("TOKEN123ABC");
		});
		assertTrue(wizard.canAdvance());
		// Queued rather than run through edt, so that the modal error dialog can be answered while
		// advance waits.
		SwingUtilities.invokeLater(wizard::advance);
		assertTrue(answer(JOptionPane.OK_OPTION).contains(Messages.getString("SalesforceConfigurationPane.12")));
		// A failed login leaves the chooser unshown.
		assertNull(chooser.getParent());
		// Only the password is corrected; the token and user name stay as typed.
		edt(() -> all(config, PasswordField.class).get(0).setText("Secret123"));
		assertTrue(wizard.canAdvance());
		SwingUtilities.invokeLater(wizard::advance);
		await(() -> chooser.getParent() != null);
		assertEquals(base, ds.getAuthenticationBaseURL(), "the custom URL is logged in to as given");

		JList<?> objects = all(chooser, JList.class).get(0);
		await(() -> !shown(objects).isEmpty());
		assertEquals(List.of("Account", "Contact", "Opportunity", "User"), shown(objects));
		assertFalse(wizard.canAdvance(), "no object chosen");
		// The search ignores case: CON leaves only Contact.
		edt(() -> all(chooser, SearchBox.class).get(0).setText("CON"));
		assertEquals(List.of("Contact"), shown(objects));
		edt(() -> objects.setSelectedIndex(0));
		// Selecting in the list sets the base object on the data source right away.
		assertEquals("Contact", ds.getBaseObjectName());
		SwingUtilities.invokeLater(wizard::advance);
		await(() -> query.getParent() != null);

		QueryFilterPane filters = all(query, QueryFilterPane.class).get(0);
		// The filter pane gets its query some time after it is shown, so the test waits for it
		// before checking the fields.
		await(() -> filters.query != null);
		assertFalse(wizard.canAdvance(), "no fields");
		QSFObject contact = ds.getBaseObject();
		edt(() -> ds.getQuery().addField(contact.getField("Name")));
		assertTrue(wizard.canAdvance());
		// Incomplete filter logic blocks advancing, while empty logic is accepted.
		edt(() -> filters.setFilterLogic("1 OR"));
		assertFalse(wizard.canAdvance(), "invalid filter logic");
		edt(() -> filters.setFilterLogic(""));
		assertTrue(wizard.canAdvance());
		edt(wizard::advance);
		// Reading the finished source must give a first column in every row.
		ITwoDimensionalData data = ds.getData(null);
		int rows = 0;
		while (data.nextRecord()) {
			assertNotNull(data.getColumn(0));
			rows++;
		}
		assertEquals(8, rows);

		// The Account reference of Contact, found by its relationship name.
		QSFReference account = contact.getReferences().stream().filter(r -> "Account".equals(r.getRelationshipName())).findFirst().get();
		assertEquals("Full Name", LabelGenerator.generateLabel(contact.getField("Name")));
		assertEquals("Account.Account Name", LabelGenerator.generateLabel(account.getReferencedObjects().get(0).getField("Name")));
		// A trailing _c is dropped, but an unmatched suffix such as _r leaves the name as it is.
		assertEquals("Region", LabelGenerator.cleanLabel("Region_c"));
		assertEquals("a_r", LabelGenerator.cleanLabel("a_r"));
	}
}
