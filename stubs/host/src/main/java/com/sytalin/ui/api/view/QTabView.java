// Stand-in for the absent host application: a tab of a document window.
package com.sytalin.ui.api.view;

public interface QTabView {

	/** The UI object of the view shown in the tab. */
	Object getView();

}
