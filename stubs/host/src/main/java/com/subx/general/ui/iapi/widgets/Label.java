// Stand-in for the absent host application: a label.
package com.subx.general.ui.iapi.widgets;

import javax.swing.JLabel;

public class Label extends JLabel {

	public Label(String text) {
		super(text);
	}
}
