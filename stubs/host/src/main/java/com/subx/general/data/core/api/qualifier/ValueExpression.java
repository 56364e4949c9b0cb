// Stand-in for the absent host application: a literal operand.
package com.subx.general.data.core.api.qualifier;

import java.util.Objects;

public class ValueExpression implements IQualifierExpression {

	private final Object value;

	public ValueExpression(Object value) {
		this.value = value;
	}

	@Override
	public String toString() {
		return Objects.toString(value);
	}
}
