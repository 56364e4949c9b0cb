// Stand-in for the absent host application: the imported data behind an aggregation matrix.
package com.sytalin.aggregation.core.api;

import com.subx.general.data.core.api.IField;

import java.util.List;

public interface IAggregatedDataSource {

	/** Reads the underlying data source again. */
	void refresh() throws Exception;

	/** The imported columns, as of the last refresh. */
	List<? extends IField> getFields();

	/** The imported rows, one value per field, as of the last refresh. */
	List<Object[]> getRows();

}
