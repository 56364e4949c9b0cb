// Stand-in for the absent host application: an imported field as used by a category or data item.
package com.sytalin.aggregation.core.api;

import com.subx.general.data.core.api.IField;

public interface SummarizedField {

	IField getField();

}
