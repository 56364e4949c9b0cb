// Stand-in for the absent host application: makes the terms of a qualifier tree.
package com.subx.general.data.core.api.qualifier;

import com.subx.general.data.core.api.IField;

public interface IQualifierTermFactory<F extends IField> {

	IQualifierGroupingTerm createGroupingTerm(boolean negated);

	IQualifierLogicalTerm createLogicalTerm(IQualifierTerm lhs, LogicalOperator operator, IQualifierTerm rhs);

	IQualifierFieldComparatorTerm<F> createFieldComparatorTerm();

	IQualifierFieldComparatorTerm<F> createFieldComparatorTerm(F field);

	IQualifierComparatorRegistry getComparatorRegistry();
}
