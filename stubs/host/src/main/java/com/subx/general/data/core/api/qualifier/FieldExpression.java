// Stand-in for the absent host application: an operand naming a field.
package com.subx.general.data.core.api.qualifier;

import com.subx.general.data.core.api.IField;

public class FieldExpression implements IQualifierExpression {

	public FieldExpression(IField field) {
	}
}
