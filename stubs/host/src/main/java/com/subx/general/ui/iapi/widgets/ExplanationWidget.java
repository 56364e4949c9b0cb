// Stand-in for the absent host application: help mark whose tooltip (and click) shows an explanation.
package com.subx.general.ui.iapi.widgets;

import java.awt.Cursor;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.function.Supplier;

import javax.swing.JLabel;
import javax.swing.JOptionPane;

public class ExplanationWidget extends JLabel {

	private final Supplier<String> text;

	public ExplanationWidget(Supplier<String> text) {
		super("(?)");
		this.text = text;
		setToolTipText("");
		setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
		addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				JOptionPane.showMessageDialog(ExplanationWidget.this, text.get());
			}
		});
	}

	@Override
	public String getToolTipText(MouseEvent event) {
		return text.get();
	}
}
