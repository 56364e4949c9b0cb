// Stand-in for the absent host application: a grid cell painter of a context type.
package com.sytalin.render.api.grid;

public interface ICellPainter<C> {

	/** A painter for another grid (may be this one when it has no state). */
	ICellPainter<C> copy();

}
