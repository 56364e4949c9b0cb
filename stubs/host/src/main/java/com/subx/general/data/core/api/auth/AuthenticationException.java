// Stand-in for the absent host application: a login was refused.
package com.subx.general.data.core.api.auth;

import java.io.IOException;

public class AuthenticationException extends IOException {

	public AuthenticationException(String message) {
		super(message);
	}
}
