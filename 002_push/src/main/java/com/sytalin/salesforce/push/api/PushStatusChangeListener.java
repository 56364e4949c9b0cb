/*
 * Merges matrix structure changes, input-cell edits and data-source property changes into the
 * abstract pushStatusDidChange callback that subclasses implement. Category and item additions and
 * removals notify at once. Input-cell changes notify at once outside a batch, but inside a batch
 * they set a pending flag and notify once when the outermost batch ends. Computed-cell, constraint
 * and will-change events are ignored. The depth counter assumes that batchUpdateWillBegin and
 * batchUpdateDidEnd calls come in pairs.
 */
package com.sytalin.salesforce.push.api;

import com.sytalin.aggregation.core.internal.matrix.AggregationMatrix;
import com.sytalin.engine.api.QCategory;
import com.sytalin.engine.api.QMatrix;
import com.sytalin.engine.api.QValue;
import com.sytalin.engine.api.constraint.QInputCellConstraintList;
import com.subx.general.core.api.property.IPropertyObject;
import com.subx.general.core.api.property.XProperty;
import com.subx.general.core.api.region.XCoordinate;
import com.subx.general.core.api.region.XRange;

import java.util.Collection;

/**
 * A listener for changes that may affect whether or not a QMatrix may be pushed to the Salesforce data
 * source.
 */
public abstract class PushStatusChangeListener extends QMatrix.StructureListenerAdapter
		implements IPropertyObject.Mutable.Listener, QMatrix.CellListener {

	// input cell changes during a batch update are reported once when the outermost batch ends
	private int batchUpdateDepth = 0;
	/**
	 * Set by an input-cell change that arrives while batchUpdateDepth is above zero.
	 */
	private boolean notifyOnBatchEnd = false;

	/**
	 * Structure events do not check the batch depth, so they notify even inside a batch.
	 */
	@Override
	public void categoryDidAdd(QMatrix sender, QCategory category, int index) {
		pushStatusDidChange(sender);
	}

	@Override
	public void categoryDidRemove(QMatrix sender, QCategory category, int index) {
		pushStatusDidChange(sender);
	}

	@Override
	public void itemsDidAdd(QMatrix sender, QCategory category, int index, int count) {
		pushStatusDidChange(sender);
	}

	@Override
	public void itemsDidRemove(QMatrix sender, QCategory category, int index, int count) {
		pushStatusDidChange(sender);
	}

	/**
	 * Can be called with the same sender many times in a row, once per event received.
	 */
	public abstract void pushStatusDidChange(QMatrix sender);

	@Override
	public void batchUpdateDidEnd(QMatrix sender, boolean structureChanged) {
		// Example: begin, begin (depth 2), an input edit sets the flag, the first end leaves depth
		// 1 with no call, and the second end reaches 0 and calls once. A batch with no input
		// changes produces no call. The structureChanged argument is not used.
		if (--batchUpdateDepth == 0 && notifyOnBatchEnd) {
			pushStatusDidChange(sender);
			// The flag is reset after the callback so that the next batch starts with nothing
			// pending.
			notifyOnBatchEnd = false;
		}
	}

	@Override
	public void batchUpdateWillBegin(QMatrix sender) {
		batchUpdateDepth++;
	}

	/**
	 * Changes to computed cells are not treated as affecting push status.
	 */
	@Override
	public void cellChanged(QMatrix model, XCoordinate location) {
	}

	@Override
	public void cellRangesChanged(QMatrix sender, Collection<? extends XRange> rangeList) {
	}

	@Override
	public void inputCellChanged(QMatrix sender, XCoordinate location, QValue oldValue,
			QValue value) {
		// Same deferral rule as inputCellChanged below.
		if (batchUpdateDepth == 0) {
			pushStatusDidChange(sender);
		} else {
			notifyOnBatchEnd = true;
		}
	}

	@Override
	public void inputCellsChanged(QMatrix sender, Collection<? extends XRange> rangeList) {
		if (batchUpdateDepth == 0) {
			pushStatusDidChange(sender);
		} else {
			notifyOnBatchEnd = true;
		}
	}

	@Override
	public void inputCellsWillChange(QMatrix sender, Collection<? extends XRange> rangeList) {
	}

	@Override
	public void cellConstraintChanged(QMatrix sender, XRange range, QInputCellConstraintList constraintList) {
	}

	@Override
	public <T extends IPropertyObject.Mutable, V> void propertyDidChange(T object,
			XProperty<? super T, V> property, V oldValue, V newValue) {
		// Only the data-source property counts, and the object is assumed to be a QMatrix.
		if (AggregationMatrix.DATA_SOURCE_PROPERTY.equals(property)) {
			pushStatusDidChange((QMatrix) object);
		}
	}

}
