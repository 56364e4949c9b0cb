// Stand-in for the absent host application: a page of the preferences dialog (reset, show, then commit or cancel).
package com.subx.general.ui.api.preferences;

import javax.swing.JComponent;

public interface IPreferencesPane {

	/** Loads the stored values; called before the page is shown. */
	void reset();

	JComponent getPane();

	/** OK is allowed only while this is true. */
	boolean canCommit();

	void commit();

	void cancel();
}
