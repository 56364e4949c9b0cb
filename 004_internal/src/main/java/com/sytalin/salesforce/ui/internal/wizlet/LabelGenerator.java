/*
 * Builds display labels for query fields, prefixing a field from a referenced object with the
 * reference's label trimmed of a trailing "_r" or "_c".
 */
package com.sytalin.salesforce.ui.internal.wizlet;

import com.sytalin.salesforce.core.api.QSFField;
import com.sytalin.salesforce.core.api.QSFReferencedObject;

public class LabelGenerator {
    public static String generateLabel(QSFField field) {
        if (field.getOwner() instanceof QSFReferencedObject) {
            return cleanLabel(((QSFReferencedObject)field.getOwner()).getReference().getLabel()) + "." + field.getLabel(); //$NON-NLS-1$
        }
        return field.getLabel();
    }

    public static String cleanLabel(String label) {
        // Only labels longer than three characters are trimmed, so "a_c" stays as it is while
        // "Owner_r" becomes "Owner".
        if (label.length() > 3 && (label.endsWith("_r") || label.endsWith("_c"))) { //$NON-NLS-1$ //$NON-NLS-2$
            return label.substring(0, label.length() - 2);
        }
        return label;
    }
}
