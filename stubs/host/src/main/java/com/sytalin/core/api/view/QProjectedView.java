// Stand-in for the absent host application: a document view that shows a projection.
package com.sytalin.core.api.view;

import com.sytalin.core.api.grid.QProjection;

public interface QProjectedView {

	String getName();

	QProjection getProjection();

}
