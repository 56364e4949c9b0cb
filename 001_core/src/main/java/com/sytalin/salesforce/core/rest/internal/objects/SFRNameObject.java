/*
 * Stands in for the object behind a name-pointing reference, built by
 * SFRReference.getReferencedObjects without a describe call. It holds one filterable string field,
 * "name", has no references, and uses its name as label.
 */
package com.sytalin.salesforce.core.rest.internal.objects;

import com.sytalin.salesforce.core.api.QSFField;
import com.sytalin.salesforce.core.api.QSFReference;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * This is a special sub object.
 */
public class SFRNameObject extends SFRReferencedObject {
    
    /**
     * Create an object with a single name field.
     * 
     * @param reference
     * @param name
     */
    public SFRNameObject(SFRReference reference, String name) {
        super(reference, name);
        // This object owns the field, so a reference with relationship "Owner" on a top-level
        // object queries it as "Owner.name".
        fields = Arrays.asList(new QSFField[] {new SFRField(this, "name", "Name", FieldType.STRING, true)});
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getLabel() {
        return getName();
    }

    @Override
    public List<? extends QSFField> getAvailableFields() {
        return fields;
    }

    @Override
    public List<? extends QSFReference> getReferences() {
        return Collections.emptyList();
    }

}
