package com.sytalin.salesforce.core.rest.internal.objects;

import org.json.JSONObject;

/**
 * Base for the REST describe wrappers. It holds name and label, either of which may be null.
 * Subclasses built without JSON assign these fields directly.
 */
public abstract class AbstractSFRObject {

    /** String name or object to represent Salesforce data translated to JSON */
    protected String name;
    /** String label for object */
    protected String label;
    protected static final String DOT = ".";

    /**
     * Construct and empty/place holder.
     */
    protected AbstractSFRObject() {
    }

    /**
     * Construct from JSON
     * 
     * @param object
     */
    protected AbstractSFRObject(JSONObject object) {
        // A missing key or a JSON null leaves name or label null instead of throwing.
        this.name = getStringOrNull(object, "name");
        this.label = getStringOrNull(object, "label");
    }

    /**
     * Check if the given property exists and is a non-null string.
     * 
     * @param target to query
     * @param key    to test for a string
     * @return string value of key or {@code null} if the key does not exist or the
     *         value is {@code null}.
     */
    protected String getStringOrNull(JSONObject target, String key) {
        // This delegates so that every subclass shares the same logging, and treats a value that
        // cannot be read as null.
        return RestUtilities.getStringOrNull(target, key);
    }
    
    /**
     * Accessor for the name.
     * 
     * @return name, possibly {@code null}
     */
    public String getName() {
        return name;
    }
    
    /**
     * Accessor for the label.
     * 
     * @return label, possibly {@code null}
     */
    public String getLabel() {
        return label;
    }
}
