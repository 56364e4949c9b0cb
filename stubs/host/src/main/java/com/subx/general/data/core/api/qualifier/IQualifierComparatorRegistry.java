// Stand-in for the absent host application: the comparators a qualifier may use.
package com.subx.general.data.core.api.qualifier;

import java.util.List;

@SuppressWarnings("rawtypes")
public interface IQualifierComparatorRegistry {

	List<QualifierComparator> getAllComparators();

	default QualifierComparator getComparatorByName(String name) {
		return getAllComparators().stream().filter(c -> c.getName().equals(name)).findFirst().orElse(null);
	}
}
