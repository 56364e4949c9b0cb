// Stand-in for the absent host application: JOptionPane dialogs, shown on the event thread from any thread.
package com.subx.general.ui.api.swing;

import com.subx.general.ui.iapi.UIUtilities;

import java.awt.Component;

import javax.swing.JOptionPane;

public class SOptionPane {

	public static void showMessageDialog(Component parent, Object message) {
		UIUtilities.invokeInEventDispatchThread(() -> JOptionPane.showMessageDialog(parent, message));
	}

	public static void showMessageDialog(Component parent, Object message, String title, int messageType) {
		UIUtilities.invokeInEventDispatchThread(() -> JOptionPane.showMessageDialog(parent, message, title, messageType));
	}

	public static int showConfirmDialog(Component parent, Object message, String title, int optionType) {
		int[] result = new int[1];
		UIUtilities.invokeInEventDispatchThread(() -> result[0] = JOptionPane.showConfirmDialog(parent, message, title, optionType));
		return result[0];
	}
}
