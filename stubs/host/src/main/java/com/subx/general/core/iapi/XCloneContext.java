// Stand-in for the absent host application: keeps original-to-copy pairs during a deep clone.
package com.subx.general.core.iapi;

import com.subx.general.core.api.SubxPublicCloneable;

import java.util.IdentityHashMap;
import java.util.Map;

/**
 * begin()/end() bracket a clone; nested brackets share one scope, which is cleared when the
 * outermost one ends. State is kept per thread.
 */
public class XCloneContext {

	public static final XCloneContext cInstance = new XCloneContext();

	private static class Scope {
		int depth;
		final Map<Object, Object> copies = new IdentityHashMap<>();
	}

	private final ThreadLocal<Scope> scope = ThreadLocal.withInitial(Scope::new);

	public void begin() {
		scope.get().depth++;
	}

	public void end() {
		Scope s = scope.get();
		if (--s.depth <= 0) {
			scope.remove();
		}
	}

	/** Records copy as the clone of original and returns it. */
	public Object clone(Object original, Object copy) {
		scope.get().copies.put(original, copy);
		return copy;
	}

	/** The copy already made of original, or else a new clone of it (originals that cannot be cloned are shared). */
	public Object clone(Object original) {
		Object copy = scope.get().copies.get(original);
		if (copy == null && original != null) {
			copy = original instanceof SubxPublicCloneable ? ((SubxPublicCloneable) original).clone() : original;
			clone(original, copy);
		}
		return copy;
	}

	/** The copy already made of original; if there is none, a new clone when cloneIfMissing, else original itself. */
	public Object getCloned(Object original, boolean cloneIfMissing) {
		Object copy = scope.get().copies.get(original);
		if (copy != null) {
			return copy;
		}
		return cloneIfMissing ? clone(original) : original;
	}
}
