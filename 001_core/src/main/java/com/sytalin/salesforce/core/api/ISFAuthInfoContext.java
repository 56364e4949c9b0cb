/*
 * Authentication context whose static helpers join a password and an optional security token into
 * one string, separated by a single space, and split that string apart again.
 */
package com.sytalin.salesforce.core.api;

import com.subx.general.data.core.api.auth.IAuthInfoContext;

public interface ISFAuthInfoContext extends IAuthInfoContext {

	static final String TOKEN_SEPARATOR = " ";

	/**
	 * True whenever the string holds a space anywhere, even if that space is leading or trailing.
	 */
	public static boolean isPasswordandToken(String password) {
		return password != null && password.contains(TOKEN_SEPARATOR);
	}

	public static String getPassword(String userPassword) {
		if (userPassword == null) {
			return null;
		}
		int offset = userPassword.indexOf(TOKEN_SEPARATOR);
		// The check is offset > 0, so a leading space does not split: " abc" gives the trimmed
		// "abc" as the password.
		if (offset > 0) {
			return userPassword.substring(0, offset).trim();
		} else {
			return userPassword.trim();
		}
	}

	public static String getToken(String passAndToken) {
		if (passAndToken == null) {
			return null;
		}
		int offset = passAndToken.indexOf(TOKEN_SEPARATOR);
		// Everything after the first space is the token, so "pw tok" gives "tok"; with no space
		// the result is null.
		return offset >= 0 ? passAndToken.substring(offset + 1).trim() : null;
	}

	/**
	 * See getPassword and isPasswordandToken for parsing methods.
	 * 
	 * @param basePassword
	 * @param token
	 */
	public static String composePassword(String basePassword, String token) {
		if (basePassword == null) {
			throw new NullPointerException();
		}
		// An empty or null token returns the base password alone, so no trailing separator is
		// added.
		if (token == null || token.length() <= 0) {
			return basePassword;
		}
		return basePassword + TOKEN_SEPARATOR + token;
	}

}
