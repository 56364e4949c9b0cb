package com.sytalin.salesforce.core.api.query;

import com.sytalin.salesforce.core.api.QSFField;
import com.sytalin.salesforce.core.internal.query.SalesforceQueryFilterField;
import com.subx.general.core.api.factory.IFactory;
import com.subx.general.core.iapi.factory.GenericFactory;
import com.subx.general.data.core.api.qualifier.IQualifierFieldComparatorTerm;

/**
 * A filter term of the form {@code field OPERATOR value}.
 */
public interface QSFQueryFilterFieldTerm extends QSFQueryFilterTerm, IQualifierFieldComparatorTerm<QSFField> {

	/**
	 * Shared factory producing SalesforceQueryFilterField instances, for reading stored terms; the
	 * raw cast adapts the generic factory to this type.
	 */
	public static IFactory<QSFQueryFilterFieldTerm> cFactory = (IFactory) GenericFactory.create(SalesforceQueryFilterField.class);
}
