/*
 * Drives SFAuthInfoDialog and SFAuthInfoContext through UiDriver the way a user would. The
 * blocking calls run on a pool thread while the test answers the dialog that appears. The first
 * test checks that a saved password with a space-separated token is split across two fields and
 * joined again on OK. It also checks that a password without a token is not shown, OK stays off
 * until a token is added, and Cancel gives null. The second test checks that shouldRetry returns
 * true on Yes and fails with OperationCanceledException on No.
 */
package com.sytalin.salesforce.ui.internal;

import static com.sytalin.salesforce.ui.internal.UiDriver.*;
import static org.junit.jupiter.api.Assertions.*;

import com.subx.general.core.api.OperationCanceledException;
import com.subx.general.data.core.api.auth.AuthInfo;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;

import javax.swing.JOptionPane;

import org.junit.jupiter.api.Test;

class SFAuthInfoDialogTest {

	/** Asks as a login does, off the event thread; the answer comes when the shown dialog closes. */
	static CompletableFuture<AuthInfo> ask(SFAuthInfoDialog d, AuthInfo stored) throws Exception {
		// getAuthenticationInfo blocks until the dialog closes. supplyAsync runs it on the common
		// pool, which leaves the test thread free to wait and click.
		CompletableFuture<AuthInfo> result = CompletableFuture.supplyAsync(() -> d.getAuthenticationInfo("https://login.salesforce.com", stored));
		// Returns only once the dialog is visible, so callers can inspect its fields straight
		// away.
		await(d::isShowing);
		return result;
	}

	@Test
	void passwordAndTokenAreSplitForTheFieldsAndJoinedForTheLogin() throws Exception {
		SFAuthInfoDialog both = new SFAuthInfoDialog(null);
		CompletableFuture<AuthInfo> answer = ask(both, new AuthInfo("admin@example.com", "Secret123 TOKEN123ABC", true));
		edt(() -> {
			assertEquals("Secret123", new String(both.passwordField.getPassword()));
			assertEquals("TOKEN123ABC", new String(both.tokenField.getPassword()));
			assertTrue(both.saveBox.isSelected());
		});
		// Clicks the button labelled OK. answer returns only after the dialog has closed, so the
		// future is about to complete.
		answer("OK");
		assertEquals("Secret123 TOKEN123ABC", answer.get().getPassword());
		assertTrue(answer.get().getSave());

		SFAuthInfoDialog plain = new SFAuthInfoDialog(null);
		answer = ask(plain, new AuthInfo("sales@example.com", "Sales456", false));
		edt(() -> {
			assertEquals("sales@example.com", plain.userField.getText());
			assertEquals(0, plain.passwordField.getPassword().length, "a password without token is not shown");
			plain.passwordField.setText("Sales456");
			assertFalse(plain.canPerformOKAction(), "OK needs the token");
			plain.tokenField.setText("TOKEN456DEF");
			plain.update();
		});
		answer("OK");
		assertEquals("Sales456 TOKEN456DEF", answer.get().getPassword());

		answer = ask(new SFAuthInfoDialog(null), null);
		answer("Cancel");
		// Cancel yields null, not an AuthInfo with empty fields.
		assertNull(answer.get());
	}

	@Test
	void retryGoesOnOnlyOnYes() throws Exception {
		SFAuthInfoContext context = new SFAuthInfoContext();
		CompletableFuture<Boolean> retry = CompletableFuture.supplyAsync(() -> context.shouldRetry("https://login.salesforce.com", "INVALID_LOGIN"));
		// answer returns the texts shown in the option pane, so the message must include the error
		// code that was passed to shouldRetry.
		assertTrue(answer(JOptionPane.YES_OPTION).contains("INVALID_LOGIN"));
		assertTrue(retry.get());
		CompletableFuture<Boolean> stop = CompletableFuture.supplyAsync(() -> context.shouldRetry("https://login.salesforce.com", "INVALID_LOGIN"));
		answer(JOptionPane.NO_OPTION);
		// The cancellation thrown inside supplyAsync reaches the test as the cause of the future's
		// ExecutionException.
		assertInstanceOf(OperationCanceledException.class, assertThrows(ExecutionException.class, stop::get).getCause());
	}
}
