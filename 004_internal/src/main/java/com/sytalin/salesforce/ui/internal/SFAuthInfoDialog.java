/*
 * Modal credential prompt that collects a Salesforce username, password, security token and a save
 * flag. getAuthenticationInfo prefills the fields from an existing AuthInfo, splitting its
 * combined password into password and token, then shows the dialog on the event dispatch thread.
 * The OK and cancel overrides record the outcome in the ok field, which is read after the modal
 * dialog closes. On OK, the password and token are merged back into one string in the returned
 * AuthInfo. canPerformOKAction requires all three text fields to be filled in.
 */
package com.sytalin.salesforce.ui.internal;

import com.sytalin.salesforce.core.api.ISFAuthInfoContext;
import com.sytalin.salesforce.core.api.QSalesforcePreferences;
import com.subx.general.core.api.OperationCanceledException;
import com.subx.general.core.api.adaptable.AdaptableUtilities;
import com.subx.general.core.api.adaptable.IAdaptable;
import com.subx.general.core.iapi.util.StringUtilities;
import com.subx.general.data.core.api.auth.AuthInfo;
import com.subx.general.data.core.api.auth.IAuthInfoContext;
import com.subx.general.ui.api.swing.SOptionPane;
import com.subx.general.ui.iapi.UIUtilities;
import com.subx.general.ui.iapi.dialogs.DialogContentPane;
import com.subx.general.ui.iapi.dialogs.SubxDialog;
import com.subx.general.ui.iapi.progress.ProgressPanel;
import com.subx.general.ui.iapi.widgets.Label;

import java.awt.Component;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.text.MessageFormat;
import java.util.Set;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPasswordField;
import javax.swing.JTextArea;
import javax.swing.JTextField;

import net.miginfocom.swing.MigLayout;

public class SFAuthInfoDialog extends DialogContentPane implements IAdaptable, IAuthInfoContext {

	/**
	 * Starts as the owner passed to the constructor, but getAuthenticationInfo may replace it with
	 * a progress panel, and shouldRetry later uses that replaced value.
	 */
	Component parent;

	JTextField userField;
	JPasswordField passwordField;
	JPasswordField tokenField;
	JCheckBox saveBox;
	JTextArea area;
	/**
	 * Set by the OK and cancel overrides and read by getAuthenticationInfo once the modal dialog
	 * has returned.
	 */
	boolean ok = false;
	static final int TEXTBOX_LENGTH = 20;
	QSalesforcePreferences prefs = QSalesforcePreferences.cFactory.create();
	String token = null;

	public SFAuthInfoDialog(Component parent) {
		super(new MigLayout("insets dialog, gapy 6"));

		this.parent = parent;

		// Every keystroke in the three text fields schedules an update, so the OK state follows
		// canPerformOKAction while the user types.
		KeyAdapter keyListener = new KeyAdapter() {
			@Override
			public void keyTyped(KeyEvent e) {
				updateLater();
			}
		};

		add(new Label(Messages.getString("DataLinkAuthInfoDialog0")), "gaptop 2, aligny top");
		// This read-only area shows the URL being authenticated, which getAuthenticationInfo fills
		// in.
		area = UIUtilities.createNonInteractiveTextArea(this);
		add(area, "growx, growy, pushx, wrap");

		add(new Label(Messages.getString("DataLinkAuthInfoDialog3")));
		userField = new JTextField(TEXTBOX_LENGTH);
		userField.addKeyListener(keyListener);
		add(userField, "growx,pushx,wrap");

		add(new Label(Messages.getString("DataLinkAuthInfoDialog7")));
		passwordField = new JPasswordField(TEXTBOX_LENGTH);
		passwordField.addKeyListener(keyListener);
		add(passwordField, "growx,pushx,wrap");

		add(new Label(Messages.getString("DataLinkAuthInfoDialog59")));
		tokenField = new JPasswordField(TEXTBOX_LENGTH);
		tokenField.addKeyListener(keyListener);
		add(tokenField, "growx,pushx,wrap");

		JLabel saveLabel = new JLabel(Messages.getString("SFAuthInfoDialog.SaveLabel"));
		add(saveLabel, "gaptop 2");
		saveBox = new JCheckBox();
		saveBox.setBorder(UIUtilities.NO_BORDER);
		add(saveBox, "wrap, gaptop 2");

		add(createButtonPanel(), "alignx right, aligny bottom, spanx, pushx, growx, pushy 1, gaptop 10");

		// The initial update sets the controls to match the empty fields.
		update();
	}

	@Override
	public void performOKAction() {
		// The flag is set before the base action runs, so it is already true by the time the modal
		// call returns.
		ok = true;
		super.performOKAction();
	}

	@Override
	public void performCancelAction() {
		ok = false;
		super.performCancelAction();
	}

	@Override
	public boolean canPerformOKAction() {
		// All three values must be non-empty; for example, a username and password with an empty
		// token gives false.
		return !StringUtilities.isNullorEmpty(userField.getText()) && passwordField.getPassword().length > 0 && tokenField.getPassword().length > 0;
	}

	@Override
	public AuthInfo getAuthenticationInfo(final String url, final AuthInfo info) {
		//must do this on the EDT
		Runnable runnable = new Runnable() {
			@Override
			public void run() {
				if (info != null) {
					userField.setText(info.getUsername());
					String storedPassword = info.getPassword();
					// When the stored value is not in the combined password-and-token form, the
					// password and token fields are left as they are.
					if (ISFAuthInfoContext.isPasswordandToken(storedPassword)) {
						passwordField.setText(ISFAuthInfoContext.getPassword(storedPassword));
						tokenField.setText(ISFAuthInfoContext.getToken(storedPassword));

					}
					saveBox.setSelected(info.getSave());
					userField.selectAll();

				} else {
					// With no previous info, every field is cleared and saving is unchecked.
					userField.setText(null);
					passwordField.setText(null);
					tokenField.setText(null);
					saveBox.setSelected(false);
				}
				area.setText(url);

				update();
				// If the owner sits inside a progress panel, the dialog is parented on that panel
				// instead.
				if (parent != null) {
					Component progressPanel = ProgressPanel.getComponent(parent);
					if (progressPanel != null) {
						parent = progressPanel;
					}
				}
				// The third argument makes the dialog modal, so setVisible blocks until the dialog
				// is closed.
				SubxDialog dialog = SubxDialog.createDialog(parent, Messages.getString("DataLinkAuthInfoDialog53"), true);
				dialog.setContentPane(SFAuthInfoDialog.this);
				SFAuthInfoDialog.this.configureDialog(dialog);
				SubxDialog.centerToOwner(dialog);
				dialog.setVisible(true);
			}
		};

		// The ok check below depends on this call returning only after the modal dialog has
		// closed.
		UIUtilities.invokeInEventDispatchThread(runnable);
		if (ok) {
			// The two secrets are merged into the single password string that getPassword and
			// getToken split apart again on the next prompt.
			String tempPassToken = ISFAuthInfoContext.composePassword(new String(passwordField.getPassword()),
					new String(tokenField.getPassword()));
			return new AuthInfo(userField.getText(),tempPassToken, saveBox.isSelected());
		} else {
			// Cancelling or closing the dialog without OK returns null.
			return null;
		}
	}

	@Override
	public boolean shouldRetry(final String url, final String message) {
		// Uses the possibly replaced parent, so after a prompt the question may be parented on a
		// progress panel.
		boolean result = showShouldRetryDialog(parent, url, message);
		if (result) {
			return true;
		}
		throw new OperationCanceledException();
	}

	/**
	 * Show a dialog to the user to ask if they want to try the operation again.
	 * Returns true if the user confirms the retry.
	 */
	public static boolean showShouldRetryDialog(Component parent, String url, String message) {
		// The url fills the first placeholder and the message fills the second; any answer other
		// than Yes, including closing the box, gives false.
		return SOptionPane.showConfirmDialog(parent,
				MessageFormat.format(Messages.getString("DataLinkAuthInfoDialog54"), url, message),
				Messages.getString("DataLinkAuthInfoDialog57"), JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION;
	}

	@Override
	public Set<Class<?>> getAllInterfaces() {
		// Adaptation is handled by the shared default helpers, based on this object's own type.
		return AdaptableUtilities.defaultGetAllInterfaces(this);
	}

	@Override
	public <T> T getInterface(Class<T> clazz) {
		return AdaptableUtilities.defaultGetInterface(this, clazz);
	}

}
