/*
 * Checked exception thrown when building or running a SOQL query fails; its constructors mirror
 * those of Exception.
 */
package com.sytalin.salesforce.core.api;

public class SOQLException extends Exception {

	public SOQLException() {
		super();
	}

	public SOQLException(String message) {
		super(message);
	}

	public SOQLException(Throwable cause) {
		super(cause);
	}

	public SOQLException(String message, Throwable cause) {
		super(message, cause);
	}

}
