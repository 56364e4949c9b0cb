// Stand-in for the absent host application: a "field comparator value" qualifier term.
package com.subx.general.data.core.api.qualifier;

import com.subx.general.data.core.api.IField;

import java.util.List;

@SuppressWarnings("rawtypes")
public interface IQualifierFieldComparatorTerm<F extends IField> extends IQualifierTerm {

	F getField();

	void setField(F field);

	QualifierComparator getComparator();

	void setComparator(QualifierComparator comparator);

	Object getValue();

	void setValue(Object value);

	String getStringValue();

	void setStringValue(String value);

	IQualifierExpression getLHS();

	List<IQualifierExpression> getArguments();
}
