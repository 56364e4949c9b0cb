// Stand-in for the absent host application: a data source failed to deliver data.
package com.subx.general.data.core.api;

import java.io.IOException;

public class TwoDimensionalDataSourceException extends IOException {

	public TwoDimensionalDataSourceException(String message, Throwable cause) {
		super(message, cause);
	}
}
