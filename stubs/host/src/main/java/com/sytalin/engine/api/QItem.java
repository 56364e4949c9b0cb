// Stand-in for the absent host application: an item of a category (a row or a column of a matrix).
package com.sytalin.engine.api;

import com.subx.general.core.api.property.XProperty;

public interface QItem extends QNode {

	int getItemIndex();

	/** The item's value of the property, or null. */
	Object get(XProperty<?, ?> property);

}
