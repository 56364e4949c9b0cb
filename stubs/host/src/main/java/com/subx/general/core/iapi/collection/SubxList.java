// Stand-in for the absent host application: a list that can clone its elements.
package com.subx.general.core.iapi.collection;

import java.util.List;

public interface SubxList<E> extends List<E> {

	/** A new list holding a clone of every element (made through XCloneContext). */
	<T> SubxList<T> deepClone();
}
