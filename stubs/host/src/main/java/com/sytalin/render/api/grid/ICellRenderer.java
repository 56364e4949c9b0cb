// Stand-in for the absent host application: a grid cell renderer extension, here asked for tooltip text.
package com.sytalin.render.api.grid;

import java.awt.Point;
import java.awt.Rectangle;

public interface ICellRenderer<C> extends ICellPainter<C> {

	/** Appends HTML tooltip text for the cell at p, if it has any. */
	void getTooltipText(Point p, StringBuilder text, C context, Rectangle cellBounds);

}
