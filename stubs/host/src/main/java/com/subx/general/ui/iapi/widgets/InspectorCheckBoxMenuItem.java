// Stand-in for the absent host application: check menu item for a boolean action.
package com.subx.general.ui.iapi.widgets;

import javax.swing.Action;
import javax.swing.JCheckBoxMenuItem;

public class InspectorCheckBoxMenuItem extends JCheckBoxMenuItem {

	public InspectorCheckBoxMenuItem(Action action) {
		super(action);
	}
}
