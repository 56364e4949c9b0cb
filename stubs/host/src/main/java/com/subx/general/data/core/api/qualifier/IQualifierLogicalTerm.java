// Stand-in for the absent host application: two qualifier terms joined by AND or OR.
package com.subx.general.data.core.api.qualifier;

public interface IQualifierLogicalTerm extends IQualifierTerm {

	IQualifierTerm getLeftHandTerm();

	LogicalOperator getOperator();

	IQualifierTerm getRightHandTerm();
}
