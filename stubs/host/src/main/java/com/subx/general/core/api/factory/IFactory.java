// Stand-in for the absent host application: a factory of objects.
package com.subx.general.core.api.factory;

public interface IFactory<T> {

	T create();

	/** A new object of the named class, for factories that make several kinds; by default create(). */
	default T create(String typeName) {
		return create();
	}
}
