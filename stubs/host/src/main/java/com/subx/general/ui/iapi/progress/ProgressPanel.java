// Stand-in for the absent host application: the progress overlay of a window (none is shown here).
package com.subx.general.ui.iapi.progress;

import java.awt.Component;

public class ProgressPanel {

	/** The progress overlay shown over the component's window, or null when there is none (always here). */
	public static Component getComponent(Component component) {
		return null;
	}
}
