/*
 * Exercises SalesforcePreferencePane end to end. Choices are made on the event thread and
 * committed, then read back through a new SalesforcePreferences and through the raw user
 * preference store. The test shows that a custom URL must be valid before commit is allowed, and
 * that the trailing slash is dropped on save. It also shows that commit clears the stored security
 * token and flips the confirmation-dialog preference through the first checkbox. Finally it shows
 * that switching to sandbox keeps the saved custom URL.
 */
package com.sytalin.salesforce.ui.internal;

import static com.sytalin.salesforce.ui.internal.UiDriver.*;
import static org.junit.jupiter.api.Assertions.*;

import com.subx.general.core.api.preferences.IPreferences;
import com.subx.general.core.api.preferences.PreferencesProvider;
import com.subx.general.ui.iapi.widgets.CheckBox;
import com.subx.general.ui.iapi.widgets.RadioButton;
import com.subx.general.ui.iapi.widgets.URLField;
import com.sytalin.salesforce.core.api.QSalesforceDataSource;
import com.sytalin.salesforce.core.api.QSalesforcePreferences.InstanceType;
import com.sytalin.salesforce.core.internal.SalesforcePreferences;
import com.sytalin.salesforce.ui.internal.push.ConfirmationPane;

import java.util.List;

import javax.swing.JComponent;
import javax.swing.JLabel;

import org.junit.jupiter.api.Test;

class SalesforcePreferencePaneTest {

	/**
	 * Compares against the translated text, so it works with whatever the bundle holds for the
	 * key.
	 */
	static boolean shows(JComponent ui, String key) {
		return all(ui, JLabel.class).stream().anyMatch(l -> Messages.getString(key).equals(l.getText()));
	}

	@Test
	void committedChoicesAreReadBackAndAnInvalidCustomUrlIsRefused() throws Exception {
		IPreferences store = PreferencesProvider.instance().getUserPreferences();
		// Seeded so the test can see commit remove it.
		store.put("salesforce.security-token", "TOKEN123ABC");
		SalesforcePreferencePane pane = new SalesforcePreferencePane();
		// A one-element array lets the lambda running on the event thread hand the built pane back
		// to the test thread.
		JComponent[] ui = new JComponent[1];
		edt(() -> {
			pane.reset();
			ui[0] = pane.getPane();
		});
		// Buttons come in the order they were added. The read-back assertions show that index 1 is
		// sandbox and index 2 is custom.
		List<RadioButton> types = all(ui[0], RadioButton.class);
		URLField url = all(ui[0], URLField.class).get(0);
		// Read before the checkbox is clicked, so the flip can be checked after commit.
		boolean confirm = ConfirmationPane.getShowConfirmationDialogPreference();
		edt(() -> {
			types.get(2).doClick();
			url.setText("");
			assertTrue(shows(ui[0], "SalesforcePreferencePane.CustomEmpty"));
			assertFalse(pane.canCommit());
			// A host without a scheme is refused just like an empty field, each with its own
			// message.
			url.setText("acme.my.salesforce.com");
			assertTrue(shows(ui[0], "SalesforcePreferencePane.CustomInvalid"));
			assertFalse(pane.canCommit());
			url.setText("https://acme.my.salesforce.com/");
			assertFalse(shows(ui[0], "SalesforcePreferencePane.CustomInvalid"));
			assertTrue(pane.canCommit());
			all(ui[0], CheckBox.class).get(0).doClick();
			pane.commit();
		});
		SalesforcePreferences read = new SalesforcePreferences();
		assertEquals(InstanceType.CUSTOM, read.getInstanceType());
		// Saved without the trailing slash that was typed.
		assertEquals("https://acme.my.salesforce.com", read.getCustomBaseUrl());
		// A newly created data source takes its authentication URL from the committed custom
		// choice.
		assertEquals("https://acme.my.salesforce.com", QSalesforceDataSource.cFactory.create().getAuthenticationBaseURL());
		assertNull(store.get("salesforce.security-token", null));
		assertEquals(!confirm, ConfirmationPane.getShowConfirmationDialogPreference());

		edt(() -> {
			types.get(1).doClick();
			pane.commit();
		});
		read = new SalesforcePreferences();
		assertEquals(InstanceType.SANDBOX, read.getInstanceType());
		assertEquals("https://test.salesforce.com", read.getAuthenticationBaseURL());
		// Choosing sandbox leaves the stored custom URL in place.
		assertEquals("https://acme.my.salesforce.com", read.getCustomBaseUrl());

		edt(() -> {
			types.get(2).doClick();
			pane.commit();
			// The second commit, made while custom is still selected, writes the changed URL to
			// the auth-url key.
			url.setText("https://beta.my.salesforce.com");
			pane.commit();
		});
		assertEquals("https://beta.my.salesforce.com", store.get("salesforce.auth-url", null), "a new custom URL while custom is chosen");
	}
}
