// Stand-in for the absent host application: the category whose items are the imported columns.
package com.sytalin.aggregation.core.api.matrix;

import com.sytalin.engine.api.QCategory;

import java.util.List;

public interface QDataItemCategory {

	QCategory getCategory();

	List<QDataItem> getDataItems(QAggregationMatrix matrix);

}
