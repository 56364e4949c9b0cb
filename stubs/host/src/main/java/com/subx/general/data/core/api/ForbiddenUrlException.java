// Stand-in for the absent host application: a data source URL that may not be used.
package com.subx.general.data.core.api;

public class ForbiddenUrlException extends Exception {

	public ForbiddenUrlException(String message) {
		super(message);
	}
}
