// Stand-in for the absent host application: a row category with one item per distinct value of a field.
package com.sytalin.aggregation.core.api.matrix;

import com.sytalin.aggregation.core.api.SummarizedField;
import com.sytalin.engine.api.QCategory;

public interface QQuantizedCategory {

	QCategory getCategory();

	/** The field whose values are the items; null for "All Rows". */
	SummarizedField getQuantizedField();

}
