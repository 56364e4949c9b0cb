// Stand-in for the absent host application: the user session and the grants it holds.
package com.subx.general.core.iapi.role;

import com.subx.general.core.api.operation.VoidOperation;
import com.subx.general.core.api.permission.PermissionException;
import com.subx.general.core.api.role.IGrantFactory;
import com.subx.general.core.api.role.XGrant;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

public final class CurrentSession {

	/** The ids of the grants the user's roles give. */
	private static final Set<String> sGranted = new CopyOnWriteArraySet<>();

	/** Gives or takes the grant with this id; holding a grant also covers the grants defined under it. */
	public static void setGranted(String grant, boolean granted) {
		if (granted) {
			sGranted.add(grant);
		} else {
			sGranted.remove(grant);
		}
	}

	public static boolean hasGrant(XGrant<?, ?> grant) {
		for (IGrantFactory<?, ?> f = grant.getFactory(); f != null; f = f.getParent()) {
			if (sGranted.contains(f.toString())) {
				return true;
			}
		}
		return false;
	}

	public static void assertGrant(XGrant<?, ?> grant) throws PermissionException {
		if (!hasGrant(grant)) {
			throw new PermissionException("Not granted: " + grant.getFactory().getLabel());
		}
	}

	public static void performInsecurely(VoidOperation operation) {
		operation.perform();
	}

}
