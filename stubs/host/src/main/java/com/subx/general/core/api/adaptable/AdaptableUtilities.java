// Stand-in for the absent host application: adapter look-up helpers.
package com.subx.general.core.api.adaptable;

public class AdaptableUtilities {

	private AdaptableUtilities() {
	}

	public static <T> T getInterface(Object o, Class<T> type) {
		if (type.isInstance(o)) {
			return type.cast(o);
		}
		return o instanceof IAdaptable ? ((IAdaptable) o).getInterface(type) : null;
	}
}
