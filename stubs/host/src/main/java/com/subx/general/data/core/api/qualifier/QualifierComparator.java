// Stand-in for the absent host application: a comparison operator of qualifiers (compared by identity).
package com.subx.general.data.core.api.qualifier;

import com.subx.general.data.core.api.DataType;

public class QualifierComparator<T> {

	private final String name;
	private final String label;

	/** operandCount counts the field too; -1 means any number. No types means every type. */
	public QualifierComparator(String name, String label, int operandCount, DataType... types) {
		this.name = name;
		this.label = label;
	}

	public String getName() {
		return name;
	}

	@Override
	public String toString() {
		return label;
	}
}
