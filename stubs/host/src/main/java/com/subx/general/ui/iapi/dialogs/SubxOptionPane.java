// Stand-in for the absent host application: message dialogs with wrapped text or a details area.
package com.subx.general.ui.iapi.dialogs;

import com.subx.general.ui.iapi.UIUtilities;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;

import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

public class SubxOptionPane {

	/** The message above a scrollable details area (line breaks may be given as "<br>"). */
	public static void showNotifyWithDetailsDialog(Component parent, String message, String title, String details, boolean expanded) {
		JTextArea detailArea = new JTextArea(details != null ? details.replace("<br>", "\n") : "");
		detailArea.setEditable(false);
		JScrollPane scroll = new JScrollPane(detailArea);
		scroll.setPreferredSize(new Dimension(420, 140));
		JPanel panel = new JPanel(new BorderLayout(0, 8));
		panel.add(wrap(message), BorderLayout.NORTH);
		panel.add(scroll, BorderLayout.CENTER);
		UIUtilities.invokeInEventDispatchThread(() -> JOptionPane.showMessageDialog(parent, panel, title, JOptionPane.WARNING_MESSAGE));
	}

	public static void showWrappedMessageDialog(Component parent, Object message, String title, int messageType) {
		Object shown = message instanceof String ? wrap((String) message) : message;
		UIUtilities.invokeInEventDispatchThread(() -> JOptionPane.showMessageDialog(parent, shown, title, messageType));
	}

	private static JTextArea wrap(String text) {
		JTextArea area = UIUtilities.createNonInteractiveTextArea(text);
		area.setColumns(40);
		area.setSize(area.getPreferredSize().width, Short.MAX_VALUE);
		return area;
	}
}
