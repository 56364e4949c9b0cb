// Stand-in for the absent host application: a factory that calls a class's no-argument constructor.
package com.subx.general.core.iapi.factory;

import com.subx.general.core.api.factory.IFactory;

public class GenericFactory<T> implements IFactory<T> {

	private final Class<T> type;

	private GenericFactory(Class<T> type) {
		this.type = type;
	}

	public static <T> GenericFactory<T> create(Class<T> type) {
		return new GenericFactory<>(type);
	}

	@Override
	public T create() {
		try {
			return type.getDeclaredConstructor().newInstance();
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException("Cannot create " + type.getName(), e);
		}
	}
}
