// Stand-in for the absent host application: exception helpers.
package com.subx.general.core.iapi.util;

public class ExceptionUtilities {

	public static RuntimeException asRuntime(Throwable t) {
		return t instanceof RuntimeException ? (RuntimeException) t : new RuntimeException(t);
	}

	public static <T extends Throwable> T getCauseOfType(Throwable t, Class<T> type) {
		for (; t != null; t = t.getCause() == t ? null : t.getCause()) {
			if (type.isInstance(t)) {
				return type.cast(t);
			}
		}
		return null;
	}

	public static Throwable getRootCause(Throwable t) {
		while (t.getCause() != null && t.getCause() != t) {
			t = t.getCause();
		}
		return t;
	}
}
