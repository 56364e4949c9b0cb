// Stand-in for the absent host application: a view showing a matrix as a grid.
package com.sytalin.core.api.view;

import com.sytalin.core.api.grid.QFullProjection;

public interface QMatrixView extends QProjectedView {

	@Override
	QFullProjection getProjection();

}
