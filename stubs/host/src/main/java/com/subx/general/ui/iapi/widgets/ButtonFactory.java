// Stand-in for the absent host application: button styles.
package com.subx.general.ui.iapi.widgets;

import javax.swing.Action;
import javax.swing.JButton;

public class ButtonFactory {

	/** Flat, unfocusable button as used in tool bars. */
	public static class ToolbarStyleButton extends JButton {

		public ToolbarStyleButton(Action action) {
			super(action);
			setFocusable(false);
			setContentAreaFilled(false);
		}
	}
}
