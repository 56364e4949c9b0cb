// Stand-in for the absent host application: item properties of aggregation matrices.
package com.sytalin.aggregation.core.internal.matrix;

import com.subx.general.core.api.property.XProperty;
import com.sytalin.engine.api.QItem;

public final class Properties {

	/** On an item of a quantized category: the field value the item stands for. */
	public static final XProperty<QItem, Object> cQuantizedItemValueProperty = new XProperty<>("quantizedItemValue");

}
