/*
 * Provides helpers shared by the UI tests. edt runs code on the event thread and waits for it, and
 * await polls a condition with a time limit. all collects components of a type from a whole
 * component tree. answer finds the dialog that is showing, gathers its texts, and closes it either
 * by clicking a button or by setting an option value.
 */
package com.sytalin.salesforce.ui.internal;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

/** Drives Swing from the test thread the way a user does: on the event thread, waiting for what it shows. */
public class UiDriver {

	public static void edt(Runnable r) throws Exception {
		// Blocks until r has run, and rethrows its failure wrapped in InvocationTargetException.
		// It must not be called from the event thread itself, because invokeAndWait refuses that.
		SwingUtilities.invokeAndWait(r);
	}

	public static void await(BooleanSupplier condition) throws InterruptedException {
		// Polls every 100 ms, up to 300 times (about 30 seconds). It then asserts once more, so a
		// timeout fails the test instead of hanging it.
		for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
			Thread.sleep(100);
		}
		assertTrue(condition.getAsBoolean());
	}

	/** The components of a type inside c, in the order they were added. */
	public static <T> List<T> all(Container c, Class<T> type) {
		List<T> found = new ArrayList<>();
		// Depth first: a match is added before its own children, so nested components follow the
		// component that contains them.
		for (Component child : c.getComponents()) {
			if (type.isInstance(child)) {
				found.add(type.cast(child));
			}
			if (child instanceof Container) {
				found.addAll(all((Container) child, type));
			}
		}
		return found;
	}

	/** Waits for a shown dialog and gives its texts; a String choice clicks that button, else it is the option pane's answer. */
	public static String answer(Object choice) throws Exception {
		JDialog[] d = new JDialog[1];
		// Takes the first showing JDialog in Window.getWindows order. If several are open, which
		// one is picked depends on that order.
		await(() -> (d[0] = (JDialog) Arrays.stream(Window.getWindows()).filter(w -> w instanceof JDialog && w.isShowing())
				.findFirst().orElse(null)) != null);
		StringBuilder text = new StringBuilder();
		edt(() -> {
			all(d[0], JLabel.class).forEach(l -> text.append(l.getText()).append('\n'));
			all(d[0], JTextComponent.class).forEach(t -> text.append(t.getText()).append('\n'));
			if (choice instanceof String) {
				// orElseThrow fails the call if no button carries that text.
				all(d[0], JButton.class).stream().filter(b -> choice.equals(b.getText())).findFirst().orElseThrow().doClick();
			} else {
				// Setting a value on the option pane closes a dialog created by JOptionPane, just
				// as a button click would.
				all(d[0], JOptionPane.class).get(0).setValue(choice);
			}
		});
		// Waits for the close, so a following answer call cannot pick up the same dialog again.
		await(() -> !d[0].isShowing());
		return text.toString();
	}
}
