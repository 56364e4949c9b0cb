// Stand-in for the absent host application: context objects per thread, then the registered default implementation.
package com.subx.general.core.api.context;

import com.subx.general.core.api.XServiceProviderRegistry;
import java.util.HashMap;
import java.util.Map;

public class XThreadContext {

	public static final XThreadContext cInstance = new XThreadContext();

	private final ThreadLocal<Map<Class<?>, Object>> local = ThreadLocal.withInitial(HashMap::new);

	public <T> T getContextObject(Class<T> type) {
		Object o = local.get().get(type);
		return o != null ? type.cast(o) : XServiceProviderRegistry.INSTANCE.createDefault(type);
	}

	/** Sets (or with null removes) the object for the current thread. */
	public <T> void setContextObject(Class<T> type, T object) {
		if (object == null) {
			local.get().remove(type);
		} else {
			local.get().put(type, object);
		}
	}
}
