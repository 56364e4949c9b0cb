/*
 * Wraps one QSFField for drag and drop under a single JVM-local flavor, so a drop target in the
 * same JVM receives that very object. Every other flavor is refused.
 */
package com.sytalin.salesforce.ui.internal.wizlet;

import com.sytalin.salesforce.core.api.QSFField;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;

/**
 * The drag payload of a field: the QSFField object itself, passed within this JVM only (fields are
 * not serializable).
 */
public class FieldTransferable implements Transferable {

	/**
	 * Built once when the class loads. The class parameter makes QSFField the flavor's
	 * representation class, resolved through QSFField's own class loader.
	 */
	public static final DataFlavor FIELD_FLAVOR = createFlavor();

	private final QSFField field;

	public FieldTransferable(QSFField field) {
		this.field = field;
	}

	private static DataFlavor createFlavor() {
		try {
			return new DataFlavor(DataFlavor.javaJVMLocalObjectMimeType + ";class=" + QSFField.class.getName(), //$NON-NLS-1$
					"Salesforce field", QSFField.class.getClassLoader()); //$NON-NLS-1$
		} catch (ClassNotFoundException e) {
			// Rethrown unchecked so the static field initialiser needs no checked exception
			// handling. A failure here makes the class fail to load.
			throw new IllegalStateException(e);
		}
	}

	@Override
	public DataFlavor[] getTransferDataFlavors() {
		return new DataFlavor[] { FIELD_FLAVOR };
	}

	@Override
	public boolean isDataFlavorSupported(DataFlavor flavor) {
		return FIELD_FLAVOR.equals(flavor);
	}

	@Override
	public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException {
		if (!isDataFlavorSupported(flavor)) {
			throw new UnsupportedFlavorException(flavor);
		}
		// Returns the stored reference itself, so the receiver gets the same QSFField instance
		// that was dragged.
		return field;
	}
}
