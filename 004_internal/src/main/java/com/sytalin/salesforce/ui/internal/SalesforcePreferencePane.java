/*
 * Preferences page for choosing the Salesforce instance (production, sandbox or a custom base URL)
 * and whether a confirmation dialog is shown. reset() loads the stored values into both an
 * original snapshot and working fields; the widgets built in getPane read and write only the
 * working fields. commit() writes the URL settings only when they differ from the snapshot, and
 * always saves the confirmation flag. canCommit() blocks committing a custom instance that has no
 * valid URL, and cancel() simply reloads the stored values.
 */
package com.sytalin.salesforce.ui.internal;

import com.sytalin.salesforce.core.api.QSalesforcePreferences.InstanceType;
import com.sytalin.salesforce.core.internal.SalesforcePreferences;
import com.sytalin.salesforce.ui.internal.push.ConfirmationPane;
import com.subx.general.core.api.SubxURL;
import com.subx.general.ui.api.preferences.IPreferencesPane;
import com.subx.general.ui.api.widgets.UpdatablePanel;
import com.subx.general.ui.iapi.UIUtilities;
import com.subx.general.ui.iapi.actions.ValueAction;
import com.subx.general.ui.iapi.widgets.CheckBox;
import com.subx.general.ui.iapi.widgets.ExplanationWidget;
import com.subx.general.ui.iapi.widgets.LabelLine;
import com.subx.general.ui.iapi.widgets.RadioButton;
import com.subx.general.ui.iapi.widgets.URLField;

import java.text.MessageFormat;
import java.util.Objects;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTextArea;
import javax.swing.UIManager;

import net.miginfocom.swing.MigLayout;

public class SalesforcePreferencePane implements IPreferencesPane {
	/**
	 * Holds the stored Salesforce preferences; it is rolled back in reset and written in commit.
	 */
	SalesforcePreferences prefs = new SalesforcePreferences();
	UpdatablePanel panel = null;
	/**
	 * The original values are a snapshot taken by reset, which commit compares against to decide
	 * whether to write.
	 */
	private InstanceType originalUrlType;
	private String originalCustomUrl;
	//temporary values
	private InstanceType instanceType;
	/**
	 * The custom URL is kept as text even while another instance type is selected, so switching
	 * back to custom restores it.
	 */
	private String customUrl;

	private boolean showConfirmationDialog;

	@Override
	public void reset() {
		// Rolling back first discards any uncommitted changes, so the values read next are the
		// stored ones.
		prefs.rollBack();
		originalUrlType = instanceType = prefs.getInstanceType();
		originalCustomUrl = customUrl = prefs.getCustomBaseUrl();

		showConfirmationDialog = ConfirmationPane.getShowConfirmationDialogPreference();
	}

	@Override
	public JComponent getPane() {
		// The panel is built only once and reused; the update on every call refreshes the radio
		// buttons, checkbox and error text from the working fields.
		if (panel  == null) {
			UpdatablePanel pane = new UpdatablePanel(
					new MigLayout("", "[][push]", "[]10[][]"));
			String message = Messages.getString("SalesforcePreferencePane.SetURLDescription");
			JTextArea instructions = UIUtilities.createNonInteractiveTextArea(message);
			instructions.setSize(400, 400);
			pane.add(instructions, "spanx 2, pushx, growx, growy, wmin 100px, wrap");

			pane.add(new LabelLine(Messages.getString("SalesforcePreferencePane.ConnectLabel")), "spanx 2, pushx, growx, wrap");
			String buttonConstraint = "spanx 2,wrap";
			// Each radio button shows as selected when instanceType matches its type, and choosing
			// it changes only the working value until commit.
			pane.add(new RadioButton(new ValueAction(InstanceType.PRODUCTION.toString(),
					() -> instanceType == InstanceType.PRODUCTION,
					__ ->
					{ setInstanceType(InstanceType.PRODUCTION); })), buttonConstraint);
			pane.add(new RadioButton(new ValueAction(InstanceType.SANDBOX.toString(),
					() -> instanceType == InstanceType.SANDBOX,
					__ -> setInstanceType(InstanceType.SANDBOX))), buttonConstraint);

			//lots of special handling for custom
			RadioButton customButton = new RadioButton(new ValueAction(InstanceType.CUSTOM.toString(),
					() -> instanceType == InstanceType.CUSTOM,
					__ -> setInstanceType(InstanceType.CUSTOM)));
			pane.add(customButton, buttonConstraint);
			pane.add(new JLabel(Messages.getString("SalesforcePreferencePane.CustomLabel")), "gapx 10, spanx 2, split 3");
			String urlMessage = MessageFormat.format(Messages.getString("SalesforcePreferencePane.CustomTooltip"), "https://<customdomain>.my.salesforce.com");
			pane.add(new ExplanationWidget(() -> urlMessage));
			// The URL field reads and writes through the converters below, which map between the
			// stored text and SubxURL.
			pane.add(new URLField(new ValueAction<>(this::getCustomURL, this::setCustomURL)), "gapx 5, pushx, growx, wrap");

			//invalid URL label
			JLabel errorLabel = new JLabel();
			errorLabel.setForeground(UIManager.getColor("Label.errorForeground"));
			// The error text is recomputed on each update: custom with no URL shows the empty
			// message, custom with an invalid URL shows the invalid message, and any other type
			// clears the label with null.
			pane.addUpdatable(() -> {
				String text = null;
				if (instanceType == InstanceType.CUSTOM) {
					if (getCustomURL() == null) {
						text = Messages.getString("SalesforcePreferencePane.CustomEmpty");
					} else if (!getCustomURL().isValid()) {
						text = Messages.getString("SalesforcePreferencePane.CustomInvalid");
					}
				}
				errorLabel.setText(text);
			});
			pane.add(errorLabel, "skip, growx, pushx, wrap");

			pane.add(new LabelLine(Messages.getString("SalesforcePreferencePane.LabelLine")), "gapy 10, spanx 2, pushx, growx, wrap");
			// The checkbox is bound directly to the working confirmation flag.
			pane.add(new CheckBox(new ValueAction(Messages.getString("SalesforcePreferencePane.ConfirmationDialogCheckbox"),
					() -> showConfirmationDialog,
					v -> showConfirmationDialog = v)), buttonConstraint);
			panel = pane;
		}
		panel.update();
		return panel;
	}

	private SubxURL getCustomURL() {
		// A new SubxURL is built on each call; null text gives null.
		return customUrl != null ? new SubxURL(customUrl) : null;
	}

	private void setCustomURL(SubxURL url) {
		customUrl = url != null ? url.toString() : null;
	}

	private void setInstanceType(InstanceType type) {
		instanceType = type;
	}

	@Override
	public void commit() {
		//only commit the URL preferences if something actually changed
		if (originalUrlType != instanceType || !Objects.equals(originalCustomUrl, customUrl)) {
			prefs.setCustomBaseUrl(customUrl);
			prefs.setInstanceType(instanceType);
			prefs.commit();
		}

		// The confirmation flag is saved on every commit, whether or not the URL settings changed.
		ConfirmationPane.saveShowConfirmationDialogPrefence(showConfirmationDialog);
	}

	@Override
	public void cancel() {
		// Cancelling reloads both the URL settings and the confirmation flag from storage.
		reset();
	}

	@Override
	public boolean canCommit() {
		// Production or sandbox can always commit; for example, custom with an empty URL returns
		// false, and custom with a valid URL returns true.
		return instanceType != InstanceType.CUSTOM || (getCustomURL() != null && getCustomURL().isValid());
	}

}
