// Stand-in for the absent host application: creates data sources of one kind.
package com.subx.general.data.core.api;

public interface ITwoDimensionalDataSourceFactory<T extends ITwoDimensionalDataSource> {

	T create();

	String getName();

	String getDescription();

	String getProgressMessage();

	boolean created(Object source);

	Class<? extends T> getProducedType();

	/** Whether the user may pick this kind of source for a new import; others are only edited or restored. */
	default boolean isSelectable() {
		return true;
	}
}
