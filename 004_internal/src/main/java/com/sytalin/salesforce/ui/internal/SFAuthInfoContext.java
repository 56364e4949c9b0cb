/*
 * Supplies Salesforce credential prompts by delegating to SFAuthInfoDialog, with the currently
 * active window as the dialog's parent.
 */
package com.sytalin.salesforce.ui.internal;

import com.sytalin.salesforce.core.api.ISFAuthInfoContext;
import com.subx.general.core.api.OperationCanceledException;
import com.subx.general.data.core.api.auth.AuthInfo;

import java.awt.KeyboardFocusManager;
import java.awt.Window;

public class SFAuthInfoContext implements ISFAuthInfoContext {

	/**
	 * Can return null when no window of this application has focus; the dialogs are then created
	 * without a parent.
	 */
	protected Window getActiveWindow() {
		return KeyboardFocusManager.getCurrentKeyboardFocusManager().getActiveWindow();
	}

	@Override
	public AuthInfo getAuthenticationInfo(String url, AuthInfo info) {
		// A new dialog is built on each call, so no field values carry over between prompts.
		SFAuthInfoDialog dialog = new SFAuthInfoDialog(getActiveWindow());
		return dialog.getAuthenticationInfo(url, info);

	}

	@Override
	public boolean shouldRetry(String url, String message) {
		boolean result = SFAuthInfoDialog.showShouldRetryDialog(getActiveWindow(), url, message);
		if (result) {
			return true;
		}
		// Declining the retry throws a cancellation instead of returning false, so callers only
		// ever receive true.
		throw new OperationCanceledException();
	}
}
