/*
 * A list of picklist entries that works out its default entry on the first request and caches it.
 */
package com.sytalin.salesforce.core.api;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Optional;

/**
 * List of picklist entries, with a lazily looked-up default entry.
 */
public class PickList extends ArrayList<PickListEntry> {

	/**
	 * Null means not yet looked up; an empty Optional means it was looked up and no entry is
	 * marked default.
	 */
	private Optional<PickListEntry> defaultValue = null;

	public PickList(final Collection<? extends PickListEntry> c) {
		super(c);
	}

	public PickList(final int initialCapacity) {
		super(initialCapacity);
	}

	public Optional<PickListEntry> getDefaultValue() {
		// The cache is never reset, so entries added or removed after the first call do not change
		// the result.
		if (defaultValue == null) {
			defaultValue = stream().filter(e -> e.isDefault()).findFirst();
		}
		return defaultValue;
	}
}
