// Stand-in for the absent host application: a hook that may refuse a permission.
package com.subx.general.core.api.permission;

public interface IPermissionManager {

	<T, C> void assertPermission(XPermission<T, C> permission, T sender, C context) throws PermissionException;

}
