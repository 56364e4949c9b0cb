package com.sytalin.salesforce.core.rest.internal.objects;

import static com.sytalin.salesforce.core.rest.internal.objects.SalesforceJsonConstants.*;

import com.sytalin.salesforce.core.api.ISalesforceServiceConnection;
import com.sytalin.salesforce.core.api.QSFField;
import com.sytalin.salesforce.core.api.QSFObject;
import com.sytalin.salesforce.core.api.QSFReference;

import java.text.MessageFormat;
import java.util.List;
import java.util.Objects;

import org.json.JSONObject;

/**
 * fields and references stay null until loaded. On access, null triggers provider.describeObject.
 */
public class SFRObject extends AbstractSFRObject implements QSFObject {
    
    /** List of client describable fields on object */
    protected List<QSFField> fields = null;
    /** List of references on object */
    protected List<QSFReference> references = null;
    /** Salesforce REST wrapper */
    protected ISalesforceServiceConnection provider;

    protected SFRObject() {
        super();
    }

    /**
     * Reads only name and label. Subclasses call initializeFromObject to read fields.
     */
    protected SFRObject(JSONObject object, ISalesforceServiceConnection provider) {
        super(object);
        this.provider = provider;
    }
    
    /**
     * Initialize from json object
     * 
     * @param obj
     * @throws IllegalArgumentException if the json {@code name} does not match that of {@code this}
     */
    public void initializeFromObject(JSONObject obj) {
        // Rejects JSON describing a different object. While name is still null, any JSON is
        // accepted, and name is not taken from it here.
        if (name != null && obj.has("name") && !Objects.equals(name, obj.getString("name"))) {
            throw new IllegalArgumentException(MessageFormat.format("Cannot initialize {0} with json from {1}",
                    name, obj.getString("name")));
        }
        // Without "fields" the lists are left as they were, possibly null, so isDescribed can stay
        // false.
        if (obj.has(FIELDS)) {
            RestUtilities.setFieldsFrom(this, obj);
        }
    }

    /**
     * Exposure for parent.
     */
    @Override
    public ISalesforceServiceConnection getSource() {
        return provider;
    }

    /**
     * List of fields available for this object. This may load the fields if {@link #isDescribed()} returns
     * {@code false}, which may be checked externally to prevent this.
     * 
     * @return possibly {@code null} if describe fails.
     */
    @Override
    public List<? extends QSFField> getAvailableFields() {
        if (fields == null) {
            provider.describeObject(this);
        }
        return fields;
    }

    @Override
    public List<? extends QSFReference> getReferences() {
        if (references == null) {
            provider.describeObject(this);
        }
        return references;
    }

    /**
     * Get a field available on object with matching name.
     * 
     * @param name case insensitive match to {@link QSFField#getName() name}.
     * @return matching field or {@code null} if field does not exist
     */
    @Override
    public QSFField getField(String name) {
        // First match wins. Names that differ only in case cannot be told apart.
        return getAvailableFields().stream().filter(f -> f.getName().equalsIgnoreCase(name)).findAny().orElse(null);
    }

    /**
     * Get field part for query -- this is the same as the {@link QSFField#getName() field name} unless the
     * field is 'pointed to' by a reference object.
     */
    @Override
    public String getQueryString(QSFField sfField) {
        // Top-level objects use the bare field name. SFRReferencedObject prefixes the reference
        // path.
        return sfField.getName();
    }

    /**
     * Check whether the fields have been loaded.
     *
     * @return {@code true} if fields are loaded
     */
    public boolean isDescribed() {
        // An empty list still counts as described.
        return fields != null;
    }

}
