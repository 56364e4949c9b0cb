// Stand-in for the absent host application: reports an error that does not stop the operation.
package com.subx.general.core.iapi;

import org.slf4j.LoggerFactory;

public class SoftException {

	public static void raise(Class<?> source, Throwable t) {
		LoggerFactory.getLogger(source).warn(String.valueOf(t.getMessage()), t);
	}
}
