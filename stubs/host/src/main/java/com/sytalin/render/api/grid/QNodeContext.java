// Stand-in for the absent host application: what a renderer gets for a header cell: the matrix and the item shown.
package com.sytalin.render.api.grid;

import com.sytalin.engine.api.QMatrix;
import com.sytalin.engine.api.QNode;

public interface QNodeContext {

	QMatrix getMatrix();

	QNode getTargetNode();

}
