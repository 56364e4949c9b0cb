// Stand-in for the absent host application: the host-side matrix, with the edit entry the spreadsheet uses.
package com.sytalin.engine.iapi;

import com.subx.general.core.api.region.XCoordinate;
import com.sytalin.engine.api.QMatrix;
import com.sytalin.engine.api.QValue;

public interface QInternalMatrix extends QMatrix {

	/** Sets an input cell the user edited (the caller has asked cCanSetCellValue first). */
	void setCellValue(XCoordinate coord, QValue value);

}
