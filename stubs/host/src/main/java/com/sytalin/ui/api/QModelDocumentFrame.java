// Stand-in for the absent host application: the window of a model document, one tab per view.
package com.sytalin.ui.api;

import com.sytalin.core.api.QModelDocument;
import com.sytalin.core.api.view.QProjectedView;
import com.sytalin.ui.api.view.QTabView;

public interface QModelDocumentFrame {

	QModelDocument getModelDocument();

	/** The tab showing the view; with create, a new tab is opened when there is none, else null. */
	QTabView findUIForView(QProjectedView view, boolean create);

}
