// Stand-in for the absent host application: a view's projection of a matrix onto a grid.
package com.sytalin.core.api.grid;

import com.sytalin.engine.api.QMatrix;

public interface QProjection {

	QMatrix getMatrix();

	void addListener(Listener listener);

	void removeListener(Listener listener);

	interface Listener {

		void filterSetChanged(QProjection sender);

	}

}
