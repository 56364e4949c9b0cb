package com.sytalin.salesforce.push.api;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class UpdateException extends Exception {

	/**
	 * A LinkedHashSet drops duplicate messages and keeps first-seen order, e.g. ["a", "b", "a"]
	 * gives ["a", "b"].
	 */
	private final Set<String> errorMessages = new LinkedHashSet<>();

	public UpdateException(String message, Throwable cause) {
		super(message, cause);
		this.errorMessages.add(message);
	}

	public UpdateException(String message) {
		super(message);
		this.errorMessages.add(message);
	}

	public UpdateException(List<String> errorMessages) {
		// An empty list gives an empty message and no stored messages.
		super(errorMessages.isEmpty() ? "" : errorMessages.get(0));
		this.errorMessages.addAll(errorMessages);
	}

	/**
	 * Gets a list of all the error messages received from this exception.
	 *
	 * @return a list of all the error messages received from this exception
	 */
	public List<String> getErrorMessages() {
		// Returns a copy, so changing the list leaves the stored set untouched.
		return new ArrayList<>(errorMessages);
	}

}
