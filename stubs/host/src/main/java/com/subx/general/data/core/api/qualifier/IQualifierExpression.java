// Stand-in for the absent host application: an operand of a qualifier comparison.
package com.subx.general.data.core.api.qualifier;

public interface IQualifierExpression {
}
