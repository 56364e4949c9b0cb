/*
 * Describes a field for building queries. It covers picklist data, including dependent picklists
 * driven by a controller field, along with type flags, filterability and the text that stands for
 * the field in a query.
 */
package com.sytalin.salesforce.core.api;

import com.subx.general.data.core.api.IField;

import java.util.List;

/**
 * Represents a field in a Salesforce query.
 */
public interface QSFField extends IField {

	public QSFObject getOwner();

	public PickList getPickList();

	public PickList getDependentPicklist(List<PickListEntry> selectedEntries);

	public QSFField getPickListController();

	public boolean isPickList();

	boolean isMultiPicklist();

	public boolean isBooleanValue();

	public boolean isIDField();

	public boolean isNullable();

	public boolean canFilterBy();

	public String getQueryString(boolean forFilter);

	/**
	 * Defaults to the form used in the selected field list, not the filter form.
	 */
	default String getQueryString() {
		return getQueryString(false);
	}

}
