// Stand-in for the absent host application: tracking of changed (dirty) cells of a matrix.
package com.sytalin.dirtycells.core.api;

import com.subx.general.core.api.region.XCoordinate;
import com.subx.general.core.api.region.XRange;

public interface IHasTrackedCells {

	boolean isCellTrackingEnabled();

	boolean isDirty(XCoordinate coord);

	/** Marks the cell changed or clean; false if that could not be done. */
	boolean markCell(XCoordinate coord, boolean dirty);

	void clearDirtyCells(XRange range);

}
