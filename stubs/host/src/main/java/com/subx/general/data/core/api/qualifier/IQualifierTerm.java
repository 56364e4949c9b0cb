// Stand-in for the absent host application: a node of a qualifier (filter) tree.
package com.subx.general.data.core.api.qualifier;

import java.util.List;

public interface IQualifierTerm {

	boolean isValid();

	/** The direct sub-terms. */
	List<? extends IQualifierTerm> getTerms();
}
