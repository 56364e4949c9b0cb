// Stand-in for the absent host application: a box of cells, an inclusive index span per axis.
package com.subx.general.core.api.region;

import com.subx.general.core.api.collection.SubxIterator;

import java.util.NoSuchElementException;

public interface XRange {

	/** Visits every cell of the range, the last axis fastest; each coordinate is a fresh object. */
	SubxIterator<XCoordinate> iterator();

	interface Mutable extends XRange {

		void setRange(int axis, int start, int end);

	}

	/** A range from start to end (inclusive) on each axis. */
	static Mutable create(int[] start, int[] end) {
		return new Box(start.clone(), end.clone());
	}

	final class Box implements Mutable {

		private final int[] start;
		private final int[] end;

		Box(int[] start, int[] end) {
			this.start = start;
			this.end = end;
		}

		@Override
		public void setRange(int axis, int start, int end) {
			this.start[axis] = start;
			this.end[axis] = end;
		}

		@Override
		public SubxIterator<XCoordinate> iterator() {
			int[] from = start.clone(), to = end.clone();
			return new SubxIterator<XCoordinate>() {
				private int[] next = isEmpty(from, to) ? null : from.clone();

				@Override
				public boolean hasNext() {
					return next != null;
				}

				@Override
				public XCoordinate next() {
					if (next == null) {
						throw new NoSuchElementException();
					}
					XCoordinate result = XCoordinate.cFactory.create(next);
					int axis = next.length - 1;
					while (axis >= 0 && next[axis] == to[axis]) {
						next[axis] = from[axis];
						axis--;
					}
					if (axis < 0) {
						next = null;
					} else {
						next[axis]++;
					}
					return result;
				}
			};
		}

		private static boolean isEmpty(int[] from, int[] to) {
			for (int axis = 0; axis < from.length; axis++) {
				if (from[axis] > to[axis]) {
					return true;
				}
			}
			return false;
		}

	}

}
