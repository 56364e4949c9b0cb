// Stand-in for the absent host application: a parenthesised, possibly negated, qualifier term.
package com.subx.general.data.core.api.qualifier;

public interface IQualifierGroupingTerm extends IQualifierTerm {

	IQualifierTerm getGroupedTerm();

	void setGroupedTerm(IQualifierTerm term);

	boolean isNegated();
}
