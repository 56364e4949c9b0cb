// Stand-in for the absent host application: how two qualifier terms combine (printed as AND / OR).
package com.subx.general.data.core.api.qualifier;

public enum LogicalOperator {
	AND, OR
}
