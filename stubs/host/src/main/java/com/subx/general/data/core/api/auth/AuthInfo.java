// Stand-in for the absent host application: user name, password and whether to keep them.
package com.subx.general.data.core.api.auth;

public class AuthInfo {

	private final String username;
	private final String password;
	private final boolean save;

	public AuthInfo(String username, String password, boolean save) {
		this.username = username;
		this.password = password;
		this.save = save;
	}

	public String getUsername() {
		return username;
	}

	public String getPassword() {
		return password;
	}

	public boolean getSave() {
		return save;
	}
}
