// Stand-in for the absent host application: adapter look-up helpers.
package com.subx.general.core.api.adaptable;

import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.Set;

public class AdaptableUtilities {

	public static <T> T getInterface(Object o, Class<T> type) {
		if (type.isInstance(o)) {
			return type.cast(o);
		}
		return o instanceof IAdaptable ? ((IAdaptable) o).getInterface(type) : null;
	}

	/** What an adaptable is by its own classes: itself, when it is of the type asked. */
	public static <T> T defaultGetInterface(Object o, Class<T> type) {
		return type.isInstance(o) ? type.cast(o) : null;
	}

	public static Set<Class<?>> defaultGetAllInterfaces(Object o) {
		Set<Class<?>> all = new LinkedHashSet<>();
		for (Class<?> c = o.getClass(); c != null; c = c.getSuperclass()) {
			all.add(c);
			all.addAll(Arrays.asList(c.getInterfaces()));
		}
		return all;
	}
}
