/*
 * Defines the contract every WHERE-clause node follows: it is bound to a query with activate, then
 * appends SOQL with generateQueryString, and it can be written to XML and cloned. Terms nest
 * through getTerms. The nested Registry recreates the right concrete class from a stored class
 * name when terms are read back.
 */
package com.sytalin.salesforce.core.api.query;

import com.sytalin.salesforce.core.api.QSFQuery;
import com.sytalin.salesforce.core.internal.query.SalesforceQueryFilterField;
import com.sytalin.salesforce.core.internal.query.SalesforceQueryGroupingTerm;
import com.sytalin.salesforce.core.internal.query.SalesforceQueryLogicalTerm;
import com.sytalin.salesforce.core.internal.query.SalesforceQueryNotTerm;
import com.subx.general.core.api.SubxPublicCloneable;
import com.subx.general.core.api.factory.IFactory;
import com.subx.general.core.api.xml.IXMLable;
import com.subx.general.data.core.api.qualifier.IQualifierTerm;

import java.util.List;

/**
 * A node of the WHERE clause of a Salesforce query.
 */
public interface QSFQueryFilterTerm extends IQualifierTerm, IXMLable, SubxPublicCloneable {

	/**
	 * Makes the filter terms read back from XML, of every kind.
	 */
	public static final Registry cRegistry = new Registry();

	/**
	 * Binds this term and its sub-terms to the query that resolves their fields.
	 */
	void activate(QSFQuery query);

	/**
	 * Appends this term's SOQL text.
	 */
	void generateQueryString(StringBuilder b);

	@Override
	List<? extends QSFQueryFilterTerm> getTerms();

	/**
	 * Knows the term classes: {@link #create()} makes a field term, {@link #create(String)} the
	 * term of a stored class name (field, logical, grouping or NOT term).
	 */
	public static final class Registry implements IFactory<QSFQueryFilterTerm> {

		/**
		 * Only these four classes can be recreated by name; any other term class comes back as a
		 * field term.
		 */
		private static final List<Class<? extends QSFQueryFilterTerm>> TYPES = List.of(SalesforceQueryFilterField.class,
				SalesforceQueryLogicalTerm.class, SalesforceQueryGroupingTerm.class, SalesforceQueryNotTerm.class);

		private Registry() {
		}

		@Override
		public QSFQueryFilterTerm create() {
			return new SalesforceQueryFilterField();
		}

		/**
		 * @return a new term of the named class, or a field term if the name is not a term class
		 */
		@Override
		public QSFQueryFilterTerm create(String typeName) {
			for (Class<? extends QSFQueryFilterTerm> type : TYPES) {
				if (type.getName().equals(typeName)) {
					try {
						// Each listed class needs an accessible no-argument constructor.
						// Reflection failures surface as IllegalStateException rather than falling
						// back.
						return type.getDeclaredConstructor().newInstance();
					} catch (ReflectiveOperationException e) {
						throw new IllegalStateException(e);
					}
				}
			}
			// Unknown names fall back to a field term instead of failing. A null name does too,
			// because equals(null) is false.
			return create();
		}
	}
}
