// Stand-in for the absent host application: runs code later on the event thread.
package com.subx.general.ui.iapi.progress;

import java.awt.Component;

import javax.swing.SwingUtilities;

public class InvokeLaterRunner {

	public static void invokeLater(Component component, Runnable runnable) {
		SwingUtilities.invokeLater(runnable);
	}
}
