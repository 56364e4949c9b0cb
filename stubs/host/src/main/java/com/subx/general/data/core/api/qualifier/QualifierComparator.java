// Stand-in for the absent host application: a comparison operator of qualifiers (compared by identity).
package com.subx.general.data.core.api.qualifier;

import com.subx.general.data.core.api.DataType;

import java.util.List;

public class QualifierComparator<T> {

	private final String name;
	private final String label;
	private final int operandCount;
	private final List<DataType> types;

	/** operandCount counts the field too; -1 means any number. No types means every type. */
	public QualifierComparator(String name, String label, int operandCount, DataType... types) {
		this.name = name;
		this.label = label;
		this.operandCount = operandCount;
		this.types = List.of(types);
	}

	public String getName() {
		return name;
	}

	public String getLabel() {
		return label;
	}

	public int getOperandCount() {
		return operandCount;
	}

	public List<DataType> getTypes() {
		return types;
	}

	@Override
	public String toString() {
		return label;
	}
}
