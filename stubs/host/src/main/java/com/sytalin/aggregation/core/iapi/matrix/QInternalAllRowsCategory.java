// Stand-in for the absent host application: the "All Rows" category: one item per imported row.
package com.sytalin.aggregation.core.iapi.matrix;

import com.sytalin.aggregation.core.api.matrix.QQuantizedCategory;

public interface QInternalAllRowsCategory extends QQuantizedCategory {
}
