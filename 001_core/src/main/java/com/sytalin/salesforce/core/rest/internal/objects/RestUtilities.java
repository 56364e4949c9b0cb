package com.sytalin.salesforce.core.rest.internal.objects;

import static com.sytalin.salesforce.core.rest.internal.objects.SalesforceJsonConstants.*;

import com.sytalin.salesforce.core.api.PickList;
import com.sytalin.salesforce.core.api.PickListEntry;
import com.sytalin.salesforce.core.api.QSFChildRelationship;
import com.sytalin.salesforce.core.api.QSFField;
import com.sytalin.salesforce.core.api.QSFReference;
import com.subx.general.core.iapi.logging.StaticLoggerFactory;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Collection of utilities for the rest related pojo objects.
 */
public class RestUtilities {
    
    /**
     * Holds static helpers only and is not instantiable.
     */
    private RestUtilities() {
        ;
    }
    
    /**
     * Check if the given property exists and is a non-null string. Failures to read
     * the value are logged and treated as {@code null}.
     * 
     * @param target to query
     * @param key    to test for a string
     * @return string value of key or {@code null} if the key does not exist or the
     *         value is {@code null}.
     */
    protected static String getStringOrNull(JSONObject target, String key) {
        String rv = null;
        try {
            // has() alone is not enough. The isNull check makes a key that is present with JSON
            // null report null instead of reaching getString.
            if (target.has(key) && !target.isNull(key)) {
                rv = target.getString(key);
            }
        } catch (JSONException e) {
            StaticLoggerFactory.getLogger(RestUtilities.class)
                    .warn("Exception getting a string value from {}: {}", key, e.getMessage());
        }
        return rv;
    }

    /**
     * Read json object, creating {@link QSFField} and {@link QSFReference} fields, set contains in object
     * 
     * @param owner
     * @param json  
     */
    public static void setFieldsFrom(SFRObject owner, JSONObject json) {
        // Both lists are always replaced on the owner, even when "fields" is absent. They become
        // empty rather than null, and that marks the owner as described.
        List<QSFField> fields = new ArrayList<>();
        List<QSFReference> references = new ArrayList<>();
        if (json.has(FIELDS)) {
            JSONArray arr = json.getJSONArray(FIELDS);
            for (int ct = 0; ct < arr.length(); ct++) {
                JSONObject fldJson = arr.getJSONObject(ct);
                // An entry without "type" throws here and aborts the whole parse.
                String type = fldJson.getString(TYPE);
                // Reference-typed entries become SFRReference only and never appear in the fields
                // list.
                if (REFERENCE.equals(type)) {
                    references.add(new SFRReference(owner, fldJson));
                } else {
                    // FieldType.typeOf throws on a type string it does not know, which also aborts
                    // the parse.
                    SFRField fld = new SFRField(owner, fldJson);
                    // Fields whose type has no Sytalin DataType are skipped; getType logs a
                    // warning for each one.
                    if (fld.getType() != null) {
                        fields.add(fld);
                    }
                }
            }
        }            
        owner.fields = fields;
        owner.references = references;
    }

    /**
     * Read json object, creating {@link QSFChildRelationship} objects.
     * @param owner
     * @param json
     * @return 
     */
    public static List<QSFChildRelationship> getChildRelationshipsFrom(SFRBaseObject owner, JSONObject json) {
        // With the key absent this returns an immutable empty list. Otherwise it returns a fresh
        // ArrayList with one entry per JSON element.
        if (json.has(CHILD_RELATIONSHIPS)) {
            List<QSFChildRelationship> childRelations = new ArrayList<>();
            JSONArray arr = json.getJSONArray(CHILD_RELATIONSHIPS);
            for (int ct = 0; ct < arr.length(); ct++) {
                childRelations.add(new SFRChildRelationship(owner, arr.getJSONObject(ct)));
            }
            return childRelations;
        } else {
            return Collections.emptyList();
        }
    }

    /**
     * Build a {@link PickList}.
     * @param jsonArray 
     */
    public static PickList getPicklist(JSONArray jsonArray) {
        PickList pickList = new PickList(jsonArray.length());
        for (int ct = 0; ct < jsonArray.length(); ct++) {
            JSONObject obj = jsonArray.getJSONObject(ct);
            String value = getStringOrNull(obj, VALUE);
            String label = getStringOrNull(obj, LABEL);
            // getBoolean throws if "defaultValue" is missing, while value and label may be null.
            boolean isDefault = obj.getBoolean(DEFAULT_VALUE);
            PickListEntry entry;
            // validFor is passed on only when the key exists. Entries without it use the
            // three-argument constructor.
            if (obj.has(VALID_FOR)) {
                entry = new PickListEntry(value, label, isDefault, obj.optString(VALID_FOR));
            } else {
                entry = new PickListEntry(value, label, isDefault);
            }
            pickList.add(entry);
        }
        return pickList;
    }

}
