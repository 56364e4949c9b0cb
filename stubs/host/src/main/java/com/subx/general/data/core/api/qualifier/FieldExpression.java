// Stand-in for the absent host application: an operand naming a field.
package com.subx.general.data.core.api.qualifier;

import com.subx.general.data.core.api.IField;

public class FieldExpression implements IQualifierExpression {

	private final IField field;

	public FieldExpression(IField field) {
		this.field = field;
	}

	public IField getField() {
		return field;
	}
}
