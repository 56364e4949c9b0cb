// Stand-in for the absent host application: a data item: the item of an imported column.
package com.sytalin.aggregation.core.api.matrix;

import com.sytalin.aggregation.core.api.SummarizedField;
import com.sytalin.engine.api.QItem;

public interface QDataItem {

	/** The data item of the item, or null if it is not one of the matrix's data items. */
	static QDataItem getDataItem(QItem item, QAggregationMatrix matrix) {
		QDataItemCategory category = matrix.getDataItemCategory();
		if (category != null) {
			for (QDataItem dataItem : category.getDataItems(matrix)) {
				if (dataItem.getItem() == item) {
					return dataItem;
				}
			}
		}
		return null;
	}

	QItem getItem();

	SummarizedField getField();

}
