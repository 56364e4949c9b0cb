// Stand-in for the absent host application: a cell position, one index per axis.
package com.subx.general.core.api.region;

import java.util.Arrays;

public interface XCoordinate {

	Factory cFactory = new Factory();

	int getArity();

	int getDimensionValue(int axis);

	interface Mutable extends XCoordinate {

		void setDimensionValue(int axis, int value);

	}

	class Factory {

		public Mutable createMutable(int arity) {
			return new Coordinate(new int[arity]);
		}

		public XCoordinate create(int... values) {
			return new Coordinate(values.clone());
		}

	}

	final class Coordinate implements Mutable {

		private final int[] values;

		Coordinate(int[] values) {
			this.values = values;
		}

		@Override
		public int getArity() {
			return values.length;
		}

		@Override
		public int getDimensionValue(int axis) {
			return values[axis];
		}

		@Override
		public void setDimensionValue(int axis, int value) {
			values[axis] = value;
		}

		@Override
		public boolean equals(Object o) {
			return o instanceof Coordinate && Arrays.equals(values, ((Coordinate) o).values);
		}

		@Override
		public int hashCode() {
			return Arrays.hashCode(values);
		}

		@Override
		public String toString() {
			return Arrays.toString(values);
		}

	}

}
