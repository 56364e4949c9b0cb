// Stand-in for the absent host application: an operation without a result.
package com.subx.general.core.api.operation;

@FunctionalInterface
public interface VoidOperation {

	void perform();

}
