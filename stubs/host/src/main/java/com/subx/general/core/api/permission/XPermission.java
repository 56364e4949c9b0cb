// Stand-in for the absent host application: a typed permission, checked against the registered permission managers.
package com.subx.general.core.api.permission;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class XPermission<T, C> {

	public static final Factory cFactory = new Factory();

	private static final List<IPermissionManager> sManagers = new CopyOnWriteArrayList<>();

	private final Class<T> senderType;
	private final Class<C> contextType;
	private final String name;

	private XPermission(Class<T> senderType, Class<C> contextType, String name) {
		this.senderType = senderType;
		this.contextType = contextType;
		this.name = name;
	}

	public static void addPermissionManager(IPermissionManager manager) {
		sManagers.add(manager);
	}

	public T castSender(Object sender) {
		return senderType.cast(sender);
	}

	public C castContext(Object context) {
		return contextType.cast(context);
	}

	/** Throws the first refusal of any registered permission manager. */
	public void assertPermission(T sender, C context) throws PermissionException {
		for (IPermissionManager manager : sManagers) {
			manager.assertPermission(this, sender, context);
		}
	}

	public boolean checkPermission(T sender, C context) {
		try {
			assertPermission(sender, context);
			return true;
		} catch (PermissionException e) {
			return false;
		}
	}

	@Override
	public String toString() {
		return name;
	}

	public static class Factory {

		public <T, C> XPermission<T, C> create(Class<T> senderType, Class<C> contextType, String name) {
			return new XPermission<>(senderType, contextType, name);
		}

	}

}
