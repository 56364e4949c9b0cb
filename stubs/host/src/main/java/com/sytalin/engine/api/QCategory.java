// Stand-in for the absent host application: a dimension of a matrix: an ordered list of items.
package com.sytalin.engine.api;

import java.util.List;

public interface QCategory {

	String getName();

	List<? extends QItem> getItems();

	int getItemCount();

	QItem getItemAt(int index);

	/** This category seen as the given type, or null. */
	<T> T getInterface(Class<T> type);

}
