// Stand-in for the absent host application: section heading: bold text followed by a line.
package com.subx.general.ui.iapi.widgets;

import java.awt.Font;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;

import net.miginfocom.swing.MigLayout;

public class LabelLine extends JPanel {

	public LabelLine(String text) {
		super(new MigLayout("insets 0", "[][grow]"));
		JLabel label = new JLabel(text);
		label.setFont(label.getFont().deriveFont(Font.BOLD));
		add(label);
		add(new JSeparator(), "growx");
	}
}
