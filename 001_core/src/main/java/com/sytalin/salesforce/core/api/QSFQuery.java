package com.sytalin.salesforce.core.api;

import com.sytalin.salesforce.core.api.query.QSFQueryFilterFieldTerm;
import com.sytalin.salesforce.core.api.query.QSFQueryFilterTerm;
import com.sytalin.salesforce.core.internal.SFQuery;
import com.subx.general.core.api.factory.IFactory;
import com.subx.general.core.api.notification.IListener;
import com.subx.general.core.api.notification.INotifier;
import com.subx.general.core.api.xml.IXMLable;
import com.subx.general.core.iapi.factory.GenericFactory;

import java.util.List;
import java.util.Optional;

/**
 * Interface-based metadata abstraction of a Salesforce query, defined by
 * described fields and filters defined on them.
 */
public interface QSFQuery extends IXMLable, INotifier {

	/**
	 * Shared factory producing SFQuery instances; the raw cast adapts the generic factory to the
	 * QSFQuery type.
	 */
	public static IFactory<QSFQuery> cFactory = (IFactory) GenericFactory.create(SFQuery.class);

	public abstract boolean addField(QSFField field);

	/**
	 * Inserts at the given position rather than appending.
	 */
	public abstract boolean addField(QSFField field, int atIndex);

	public abstract boolean removeField(QSFField field);

	/**
	 * Moving a field keeps its identity, so listeners get fieldMoved instead of a remove and an
	 * add.
	 */
	public abstract boolean moveField(QSFField field, int atIndex);

	public abstract void removeAllFields();

	/**
	 * Declared to throw SOQLException, so even listing the fields must handle query errors.
	 */
	public abstract List<QSFField> getFields() throws SOQLException;

	public abstract String getQueryString() throws SOQLException;

	public abstract boolean isValid();

	public abstract QSFQueryFilterTerm getFilter();

	/**
	 * Filter terms are referred to by index in the filter logic, so their order matters to
	 * getQueryFilterLogic.
	 */
	public abstract void addFilterField(QSFQueryFilterFieldTerm filterField);

	public abstract void removeFieldFilter(QSFQueryFilterFieldTerm filterField);

	/**
	 * @return filter terms that define the query
	 */
	public abstract List<QSFQueryFilterFieldTerm> getFilterFields();

	/**
	 * Sets the query filter string for this query, which uses the filter terms
	 * with indexed identifiers. Will return an empty Optional result if the
	 * logic is successfully set. Otherwise, an Optional containing an error
	 * String will be returned.
	 * 
	 * @param filterLogic
	 */
	public abstract Optional<String> setQueryFilterLogic(String filterLogic);

	/**
	 * The query filter string for this query, which uses the filter terms with
	 * indexed identifiers.
	 */
	public abstract String getQueryFilterLogic();

	public abstract String getBaseObjectName();

	/**
	 * The data source the query's objects and fields are resolved against.
	 */
	public void setDataSource(QSalesforceDataSource dataSource);

	/**
	 * The term's number in the filter logic (its position counted from 1), returns -1 if not found
	 * 
	 * @param filterFieldTerm
	 */
	public abstract int getFieldIndex(QSFQueryFilterFieldTerm filterFieldTerm);

	/**
	 * Events of interest to a listener.
	 */
	public static interface Listener extends IListener {

		public abstract void fieldAdded(QSFQuery source, QSFField field, int index);

		public abstract void fieldRemoved(QSFQuery source, QSFField field, int index);

		public abstract void fieldsCleared(QSFQuery source);

		/**
		 * Both positions are reported so listeners can repeat the move on their own copy.
		 */
		public abstract void fieldMoved(QSFQuery source, QSFField field, int oldIndex, int newIndex);

		/**
		 * Fired when filter terms or filter logic change, rather than the field list.
		 */
		public abstract void queryFilterChanged(QSFQuery source);

	}

	/**
	 * Convenience base class to implement all optional or niche Listener
	 * methods: all method implementations are empty to ignore all events.
	 */
	public static class ListenerAdapter implements Listener {

		public ListenerAdapter() {
		}

		@Override
		public void fieldAdded(QSFQuery source, QSFField field, int index) {
			// no action
		}

		@Override
		public void fieldRemoved(QSFQuery source, QSFField field, int index) {
			// no action
		}

		@Override
		public void fieldsCleared(QSFQuery source) {
			// no action
		}

		@Override
		public void queryFilterChanged(QSFQuery source) {
			// no action
		}

		@Override
		public void fieldMoved(QSFQuery source, QSFField field, int oldIndex, int newIndex) {
			// no action
		}
	}
}
