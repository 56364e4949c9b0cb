package com.sytalin.salesforce.core.rest.internal.objects;

import static com.sytalin.salesforce.core.rest.internal.objects.SalesforceJsonConstants.*;

import com.sytalin.salesforce.core.api.ISalesforceServiceConnection;
import com.sytalin.salesforce.core.api.QSFBaseObject;
import com.sytalin.salesforce.core.api.QSFChildRelationship;

import java.util.List;

import org.json.JSONObject;

/**
 * A Salesforce object that can be queried for and loaded.
 */
public class SFRBaseObject extends SFRObject implements QSFBaseObject {

    /**
     * Null means child relationships have not been loaded yet, and the first call to
     * getChildRelationships asks the provider to describe this object.
     */
    protected List<QSFChildRelationship> childRelationships = null;

    /** sobject url path */
    protected String url;

    /** Simple empty constructor */
    public SFRBaseObject() {
        super();
    }

    /**
     * Build from JSON object.
     * 
     * @param object json representation of object
     * @param provider optional {@link ISalesforceServiceConnection}
     * @see #initializeFromObject(JSONObject)
     */
    public SFRBaseObject(JSONObject object, ISalesforceServiceConnection provider) {
        // The super constructors set name, label and provider but read no fields.
        // initializeFromObject then reads fields, url and child relationships.
        super(object, provider);
        initializeFromObject(object);
    }

    /**
     * Initialize {@code this} from JSON, including the url and child relationships when present.
     * 
     * @param obj must not be {@code null}.
     */
    @Override
    public void initializeFromObject(JSONObject obj) {
        super.initializeFromObject(obj);
        // url is set only when "urls" is present. getString throws if "urls" lacks "sobject".
        if (obj.has(URLS)) {
            JSONObject urls = obj.getJSONObject(URLS);
            this.url = urls.getString(SOBJECT);
        }
        // The list is overwritten only when the key is present, so a later JSON without child
        // relationships keeps the list already loaded.
        if (obj.has(CHILD_RELATIONSHIPS)) {
            childRelationships = RestUtilities.getChildRelationshipsFrom(this, obj);
        }
    }

    @Override
    public List<? extends QSFChildRelationship> getChildRelationships() {
        // If describeObject does not fill childRelationships, this still returns null.
        if (childRelationships == null) {
            provider.describeObject(this);
        }
        return childRelationships;
    }

    /**
     * Accessor for the sobject url path.
     */
    public String getUrlPath() {
        return url;
    }

    /**
     * Path to register describes. For an object called {@code "SObject"} with 
     * URL of {@code "/services/data/v45.0/sobjects/SObject"} this is 
     * {@code "/services/data/v45.0/sobjects/SObject/describe"}.
     * 
     * @return path or {@code null} if object is not initialized.
     * @see ISalesforceServiceConnection
     */
    public String getDescribePath() {
        // Null url gives null, never the string "null/describe".
        return url != null ? url + "/describe" : null;
    }

}
