package com.sytalin.salesforce.core.rest.internal.objects;

import static com.sytalin.salesforce.core.rest.internal.objects.SalesforceJsonConstants.*;

import com.sytalin.salesforce.core.api.QSFChildRelationship;
import com.sytalin.salesforce.core.api.QSFObject;

import org.json.JSONObject;

/**
 * Representation of an object as returned by Salesforce REST describe. This is constructed from JSON 
 * as returned.
 *
 */
public class SFRChildRelationship extends AbstractSFRObject implements QSFChildRelationship {

    private String relationshipName;
    private String fieldName;
    private String childObjectName;
    /**
     * The parent comes from the constructor, not from the JSON.
     */
    private SFRBaseObject parent;

    /**
     * Construct empty.
     */
    public SFRChildRelationship() {
        super();
    }

    /**
     * Construct from the given object
     * @param parent
     * @param object 
     */
    public SFRChildRelationship(SFRBaseObject parent, JSONObject object) {
        // No JSON is passed to super, so name and label stay null. Only relationshipName, field
        // and childSObject are read.
        super();
        this.parent = parent;
        initializeFromObject(object);
    }
    
    /**
     * Initialize
     * {@code
       "childRelationships" : [ 
         { "cascadeDelete" : false,
           "childSObject" : "UserPreference",
           "deprecatedAndHidden" : false,
           "field" : "UserId",
           "relationshipName" : "Preferences",
           "restrictedDelete" : true }, { ...
       }
     * 
     * @param obj
     */
    public void initializeFromObject(JSONObject obj) {
        // Each missing or null key leaves its field null. From the example above, relationshipName
        // is "Preferences", field is "UserId" and childSObject is "UserPreference".
        this.relationshipName = getStringOrNull(obj, RELATIONSHIP_NAME);
        this.fieldName = getStringOrNull(obj, FIELD);
        this.childObjectName = getStringOrNull(obj, CHILD_S_OBJECT);
    }

    @Override
    public QSFObject getParent() {
        return parent;
    }

    @Override
    public String getChildName() {
        return childObjectName;
    }

    @Override
    public String getChildFieldName() {
        return fieldName;
    }

    @Override
    public String getRelationshipName() {
        return relationshipName;
    }

}
