// Stand-in for the absent host application: an error while importing or updating aggregated data.
package com.sytalin.aggregation.core.api;

public class AggregatorRuntimeException extends RuntimeException {

	public AggregatorRuntimeException(String message, Throwable cause) {
		super(message, cause);
	}

}
