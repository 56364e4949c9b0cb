// Stand-in for the absent host application: base class keeping a list of listeners.
package com.subx.general.core.api.notification;

import java.lang.reflect.Array;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public abstract class AbstractNotifier implements INotifier, Cloneable {

	private List<IListener> listeners = new CopyOnWriteArrayList<>();

	@Override
	public void addListener(IListener listener) {
		listeners.add(listener);
	}

	@SuppressWarnings("unchecked")
	protected <T extends IListener> T[] getListenerArray(Class<T> type) {
		return listeners.stream().filter(type::isInstance).toArray(n -> (T[]) Array.newInstance(type, n));
	}

	/** The clone starts without listeners. */
	@Override
	public Object clone() {
		try {
			AbstractNotifier clone = (AbstractNotifier) super.clone();
			clone.listeners = new CopyOnWriteArrayList<>();
			return clone;
		} catch (CloneNotSupportedException e) {
			throw new IllegalStateException(e);
		}
	}
}
