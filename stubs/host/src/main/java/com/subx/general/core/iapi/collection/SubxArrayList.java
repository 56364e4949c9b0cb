// Stand-in for the absent host application: ArrayList with deepClone().
package com.subx.general.core.iapi.collection;

import com.subx.general.core.iapi.XCloneContext;

import java.util.ArrayList;

public class SubxArrayList<E> extends ArrayList<E> implements SubxList<E> {

	@Override
	@SuppressWarnings("unchecked")
	public <T> SubxList<T> deepClone() {
		SubxArrayList<T> copy = new SubxArrayList<>();
		XCloneContext.cInstance.begin();
		try {
			for (E e : this) {
				copy.add((T) XCloneContext.cInstance.clone(e));
			}
		} finally {
			XCloneContext.cInstance.end();
		}
		return copy;
	}
}
