// Stand-in for the absent host application: a field (column) of a data source.
package com.subx.general.data.core.api;

public interface IField {

	String getName();

	String getLabel();

	DataType getType();
}
