// Stand-in for the absent host application: thrown when a running operation is cancelled.
package com.subx.general.core.api;

public class OperationCanceledException extends RuntimeException {

	public OperationCanceledException() {
		super("Operation canceled");
	}

}
