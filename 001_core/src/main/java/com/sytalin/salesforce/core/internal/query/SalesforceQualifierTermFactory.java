/*
 * Supplies the Salesforce term objects that a generic qualifier builder assembles into a query
 * tree: plain or NOT grouping terms, logical terms joining two sub-terms, field comparator terms,
 * and the shared Salesforce comparator registry.
 */
package com.sytalin.salesforce.core.internal.query;

import com.sytalin.salesforce.core.api.QSFField;
import com.sytalin.salesforce.core.api.query.QSFQueryFilterTerm;
import com.subx.general.data.core.api.qualifier.IQualifierComparatorRegistry;
import com.subx.general.data.core.api.qualifier.IQualifierFieldComparatorTerm;
import com.subx.general.data.core.api.qualifier.IQualifierGroupingTerm;
import com.subx.general.data.core.api.qualifier.IQualifierLogicalTerm;
import com.subx.general.data.core.api.qualifier.IQualifierTerm;
import com.subx.general.data.core.api.qualifier.IQualifierTermFactory;
import com.subx.general.data.core.api.qualifier.LogicalOperator;

public class SalesforceQualifierTermFactory implements IQualifierTermFactory<QSFField>
{


	@Override
	public IQualifierGroupingTerm createGroupingTerm(boolean negated)
	{
		if (negated)
		{
			return new SalesforceQueryNotTerm();
		}
		else
		{
			return new SalesforceQueryGroupingTerm();
		}
	}

	@Override
	public IQualifierLogicalTerm createLogicalTerm(IQualifierTerm lhsTerm, LogicalOperator operator,
			IQualifierTerm rhsTerm)
	{
		// Both operands are cast to QSFQueryFilterTerm, so a sub-term of any other kind throws
		// ClassCastException here.
		return new SalesforceQueryLogicalTerm((QSFQueryFilterTerm) lhsTerm, operator,
				(QSFQueryFilterTerm) rhsTerm);
	}

	@Override
	public IQualifierFieldComparatorTerm<QSFField> createFieldComparatorTerm()
	{
		return new SalesforceQueryFilterField();
	}

	@Override
	public IQualifierFieldComparatorTerm<QSFField> createFieldComparatorTerm(QSFField field)
	{
		// A term made for a given field starts with EQUALS, whereas the no-argument form above
		// passes neither field nor comparator.
		return new SalesforceQueryFilterField(field, SFQualifierComparators.EQUALS);
	}

	@Override
	public IQualifierComparatorRegistry getComparatorRegistry()
	{
		return SFQualifierComparators.getInstance();
	}
}
