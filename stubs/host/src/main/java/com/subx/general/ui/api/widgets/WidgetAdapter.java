// Stand-in for the absent host application: widget helpers.
package com.subx.general.ui.api.widgets;

import java.awt.event.ActionEvent;

public class WidgetAdapter {

	/** Performs the widget's action with the widget as source, i.e. hands the widget's value to it. */
	public static void fireAction(IWidget<?> widget) {
		widget.getInspectorAction().actionPerformed(new ActionEvent(widget, ActionEvent.ACTION_PERFORMED, null));
	}
}
