// Stand-in for the absent host application: Swing thread helpers.
package com.subx.general.ui.api.swing;

import java.awt.Component;

import javax.swing.SwingUtilities;

public class XSwingUtilities {

	public static void invokeLater(Component component, Runnable runnable) {
		SwingUtilities.invokeLater(runnable);
	}
}
