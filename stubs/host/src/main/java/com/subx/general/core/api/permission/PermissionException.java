// Stand-in for the absent host application: thrown when a permission or grant is refused.
package com.subx.general.core.api.permission;

public class PermissionException extends Exception {

	public PermissionException(String message) {
		super(message);
	}

}
