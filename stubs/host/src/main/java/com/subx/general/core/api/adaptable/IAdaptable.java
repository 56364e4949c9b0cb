// Stand-in for the absent host application: an object that hands out views of itself by type.
package com.subx.general.core.api.adaptable;

import java.util.Set;

public interface IAdaptable {

	Set<Class<?>> getAllInterfaces();

	<T> T getInterface(Class<T> type);
}
