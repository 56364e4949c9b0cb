// Stand-in for the absent host application: runs script actions with full privileges.
package com.subx.general.core.iapi.privilege;

public final class Priv {

	public static void doPrivileged(Runnable action) {
		action.run();
	}

}
