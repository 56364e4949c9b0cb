// Stand-in for the absent host application: registry of default implementations of service interfaces.
package com.subx.general.core.api;

import com.subx.general.core.iapi.factory.GenericFactory;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class XServiceProviderRegistry {

	public static final XServiceProviderRegistry INSTANCE = new XServiceProviderRegistry();

	private final Map<Class<?>, Class<?>> defaults = new LinkedHashMap<>();
	private final Map<Class<?>, List<Object>> extensions = new LinkedHashMap<>();

	/** Adds an extension (a data source factory, a wizlet pane factory, a preferences pane ...) to an extension point. */
	public synchronized <T> void registerExtension(Class<T> point, T extension) {
		extensions.computeIfAbsent(point, k -> new ArrayList<>()).add(extension);
	}

	@SuppressWarnings("unchecked")
	public synchronized <T> List<T> getExtensions(Class<T> point) {
		return new ArrayList<>((List<T>) extensions.getOrDefault(point, List.of()));
	}

	/** Registers impl for type; an existing registration is kept unless replace is true. */
	public synchronized <T> void registerDefaultImplementation(Class<T> type, Class<? extends T> impl, boolean replace) {
		if (replace) {
			defaults.put(type, impl);
		} else {
			defaults.putIfAbsent(type, impl);
		}
	}

	@SuppressWarnings("unchecked")
	public synchronized <T> Class<? extends T> getDefaultImplementation(Class<T> type) {
		return (Class<? extends T>) defaults.get(type);
	}

	/** A new instance of the registered implementation (public no-argument constructor), or null. */
	public <T> T createDefault(Class<T> type) {
		Class<? extends T> impl = getDefaultImplementation(type);
		return impl != null ? GenericFactory.create(impl).create() : null;
	}
}
