package com.sytalin.salesforce.core.rest.internal.objects;

import com.sytalin.salesforce.core.api.ISalesforceServiceConnection;
import com.sytalin.salesforce.core.api.QSFField;
import com.sytalin.salesforce.core.api.QSFObject;
import com.sytalin.salesforce.core.api.QSFReference;
import com.sytalin.salesforce.core.api.QSFReferencedObject;

import java.util.stream.Collectors;

import org.json.JSONObject;

/**
 * Discovered sub-object behind a reference
 */
public class SFRReferencedObject extends SFRObject implements QSFReferencedObject {

    /** reference from parent to {@code this} */
    protected SFRReference reference;

    /** Empty constructor to get around initialization */
    public SFRReferencedObject() {
        super();
    }
    
    /**
     * Initialize {@code this} from target, copying its fields and references.
     * @param reference
     * @param target
     */
    public SFRReferencedObject(SFRReference reference, SFRObject target) {
        // Every field and reference of target is re-owned by this object, so their query strings
        // carry this reference's path. Reading target's lists may trigger a describe. They must
        // hold SFRField and SFRReference, or the casts throw ClassCastException. provider is
        // target's, so the copied references load their targets through it.
        this.reference = reference;
        this.provider = target.getSource();
        this.name = target.getName();
        this.label = target.getLabel();
        this.fields = target.getAvailableFields()
            .stream()
            .map(SFRField.class::cast)
            .map(f->new SFRField(this, f))
            .collect(Collectors.toList());
        this.references = target.getReferences()
             .stream()
             .map(SFRReference.class::cast)
             .map(r->new SFRReference(this, r))
             .collect(Collectors.toList());
    }

    /**
     * Create with referenced object and reference object.
     * 
     * @param reference
     * @param object
     */
    public SFRReferencedObject(SFRReference reference, JSONObject object, ISalesforceServiceConnection provider) {
        // super has already taken name from the JSON, so the name check in initializeFromObject
        // compares the JSON with itself.
        super(object, provider);
        this.reference = reference;
        initializeFromObject(object);
    }

    /**
     * Create w/o describe
     * 
     * @param reference
     * @param name
     */
    public SFRReferencedObject(SFRReference reference, String name) {
        // Only reference and name are set. provider, fields and references stay null.
        this.reference = reference;
        this.name = name;
    }

    /**
     * Accessor for parent from {@link #getReference() reference}.
     *
     * @return
     */
    @Override
    public QSFObject getParent() {
        return reference.getParent();
    }

    /**
     * Accessor for the reference.
     *
     * @return
     */
    @Override
    public QSFReference getReference() {
        return reference;
    }

    /**
     * Delegate to {@link QSFReference#getName()}, unless {@code name} is set.
     * 
     * @return
     */
    @Override
    public String getName() {
        // An object with no name of its own takes the reference's name, for example "ParentId".
        return (name != null) ? name : reference.getName();
    }

    /**
     * Delegate to {@link QSFReference#getLabel()}, unless {@code label} is set.
     */
    @Override
    public String getLabel() {
        // Falls back the same way, so the label comes from the reference's relationship-based
        // label.
        return (label != null) ? label : reference.getLabel();
    }
    
    /**
     * Build the full query string.
     * 
     * @param field to build query string for
     */
    @Override
    public String getQueryString(QSFField field) {
        // For example, take field Name on the object behind reference Owner, which itself sits
        // behind reference Parent on a top-level object. The buffer starts as "Owner", then gets
        // "Parent." prepended, then ".Name" appended, giving "Parent.Owner.Name". The walk stops
        // at the first parent that is not an SFRReferencedObject.
        StringBuilder buf = new StringBuilder(reference.getQueryString());
        for (QSFObject obj = this.getParent(); (obj instanceof SFRReferencedObject); ) {
            SFRReferencedObject refObj = (SFRReferencedObject) obj;
            buf.insert(0, DOT);
            buf.insert(0, refObj.getReference().getQueryString());
            obj = refObj.getParent();
        }
        buf.append(DOT);
        buf.append(field.getName());
        return buf.toString();
    }

}
