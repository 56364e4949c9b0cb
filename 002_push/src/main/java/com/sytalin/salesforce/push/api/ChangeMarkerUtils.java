/*
 * Decides whether a cell selection can be flagged as changed or clean, and sets or clears those
 * flags through the matrix's IHasTrackedCells interface. The two check methods require a non-null,
 * settable range, a configured Salesforce push for the aggregation matrix, and enabled cell
 * tracking, and then scan the selection for one qualifying cell. The mark methods do none of that
 * gating and apply the flags directly.
 */
package com.sytalin.salesforce.push.api;

import com.sytalin.aggregation.core.api.matrix.QAggregationMatrix;
import com.sytalin.core.api.grid.range.QFullProjectionCellRange;
import com.sytalin.core.internal.view.spreadsheet.CellProjectionSelectionUtilities;
import com.sytalin.dirtycells.core.api.IHasTrackedCells;
import com.sytalin.engine.api.QMatrix;
import com.subx.general.core.api.OperationCanceledException;

/**
 * Helpers for flagging the cells of a Salesforce push matrix as changed or clean.
 */
public class ChangeMarkerUtils {

	private ChangeMarkerUtils() {
		// no public constructor
	}

	/**
	 * Also requires that at least one import cell in the selection is not yet dirty, so an
	 * all-dirty selection returns false.
	 */
	public static boolean canMarkChanged(QFullProjectionCellRange cellRange) {
		if (cellRange != null && cellRange.canSetValue()) {
			QMatrix matrix = cellRange.getProjection().getMatrix();
			QAggregationMatrix aggMatrix = QAggregationMatrix.getAggregationMatrix(matrix);
			QSalesforcePush push = QSalesforcePush.getSalesforcePush(aggMatrix);
			if (push != null && push.isMatrixConfigured()) {
				IHasTrackedCells hasTracked = matrix.getInterface(IHasTrackedCells.class);
				// The && short-circuits, so the selection is only scanned when tracking is
				// enabled.
				return hasTracked.isCellTrackingEnabled() && hasCleanCell(hasTracked, aggMatrix, cellRange);
			}
		}
		return false;
	}

	private static boolean hasCleanCell(IHasTrackedCells hasTracked, QAggregationMatrix aggMatrix, QFullProjectionCellRange cellRange) {
		// A one-element array lets the lambda pass a result back out. An empty selection or one
		// with no match leaves it false.
		final boolean[] hasClean = { false };
		try {
			// the visit is aborted by an exception as soon as a match is found
			CellProjectionSelectionUtilities.visitSelection(cellRange, false, coord -> {
				if (aggMatrix.isImportCell(coord) && !hasTracked.isDirty(coord)) {
					hasClean[0] = true;
					throw new OperationCanceledException();
				}
			});
		} catch (OperationCanceledException e) {
		}
		return hasClean[0];
	}

	/**
	 * Unlike canMarkChanged, any dirty cell qualifies here, whether or not it is an import cell.
	 */
	public static boolean canMarkClean(QFullProjectionCellRange cellRange) {
		if (cellRange != null && cellRange.canSetValue()) {
			QMatrix matrix = cellRange.getProjection().getMatrix();
			QAggregationMatrix aggMatrix = QAggregationMatrix.getAggregationMatrix(matrix);
			QSalesforcePush push = QSalesforcePush.getSalesforcePush(aggMatrix);
			if (push != null && push.isMatrixConfigured()) {
				IHasTrackedCells hasTracked = matrix.getInterface(IHasTrackedCells.class);
				return hasTracked.isCellTrackingEnabled() && hasChangedCell(hasTracked, cellRange);
			}
		}
		return false;
	}

	private static boolean hasChangedCell(IHasTrackedCells hasTracked, QFullProjectionCellRange cellRange) {
		final boolean[] hasChanged = { false };
		try {
			CellProjectionSelectionUtilities.visitSelection(cellRange, false, coord -> {
				if (hasTracked.isDirty(coord)) {
					hasChanged[0] = true;
					// This ends the visit at the first dirty cell, in the same way as in
					// hasCleanCell.
					throw new OperationCanceledException();
				}
			});
		} catch (OperationCanceledException e) {
		}
		return hasChanged[0];
	}

	/**
	 * Does no permission, push or tracking check, and a null range fails when getProjection is
	 * called. Every cell in the selection gets marked, including cells that are not import cells.
	 */
	public static void markChanged(QFullProjectionCellRange cellRange) {
		QMatrix matrix = cellRange.getProjection().getMatrix();
		IHasTrackedCells hasTracked = matrix.getInterface(IHasTrackedCells.class);
		CellProjectionSelectionUtilities.visitSelection(cellRange, false, coord -> {
			// Cells that are already dirty are skipped, and the boolean that markCell returns is
			// ignored here.
			if (!hasTracked.isDirty(coord)) {
				hasTracked.markCell(coord, true);
			}
		});
	}

	/**
	 * Returns false if clearing any dirty cell fails, and true when the selection holds no dirty
	 * cells.
	 */
	public static boolean markClean(QFullProjectionCellRange cellRange) {
		final boolean[] allCleaned = { true };

		QMatrix matrix = cellRange.getProjection().getMatrix();
		IHasTrackedCells hasTracked = matrix.getInterface(IHasTrackedCells.class);
		CellProjectionSelectionUtilities.visitSelection(cellRange, false, coord -> {
			if (hasTracked.isDirty(coord)) {
				// The &= keeps any false and still visits every cell. For example, results of
				// true, false, true give false.
				allCleaned[0] &= hasTracked.markCell(coord, false);
			}
		});

		return allCleaned[0];
	}

}
