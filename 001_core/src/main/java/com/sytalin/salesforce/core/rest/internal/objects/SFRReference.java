package com.sytalin.salesforce.core.rest.internal.objects;

import static com.sytalin.salesforce.core.rest.internal.objects.SalesforceJsonConstants.*;

import com.sytalin.salesforce.core.api.QSFReference;
import com.sytalin.salesforce.core.api.QSFReferencedObject;
import com.sytalin.salesforce.core.rest.iapi.SalesforceRestClient;
import com.subx.general.core.iapi.util.StringUtilities;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A reference from an existing object. These can also take on 'fake' referencedObjects if
 * field was created by SFRNameObject.
 * {@code
 *              {
 *      "cascadeDelete" : false,
 *      "deprecatedAndHidden" : false,
 *      "caseSensitive" : false,
 *      "calculatedFormula" : null,
 *      "autoNumber" : false,
 *      "picklistValues" : [ ],
 *      "controllerName" : null,
 *      "nillable" : true,
 *      "dependentPicklist" : false,
 *      "name" : "ParentId",
 *      "customSetting" : false,
 *      "defaultedOnCreate" : false,
 *      "length" : 18,
 *      "aggregatable" : true,
 *      "digits" : 0,
 *      "namePointing" : false,
 *      "updateable" : true,
 *      "writeRequiresMasterRead" : false,
 *      "label" : "Parent Account ID",
 *      "sortable" : true,
 *      "format" : null,
 *      "unique" : false,
 *      "mask" : null,
 *      "dependentPickList": false,
 *      "type" : "reference",
 *      ...
 *      "referenceTo" : [ "Lead" ],
 *      "calculated" : false,
 *      "maskType" : null,
 *      "filteredLookupInfo" : null,
 *      "precision" : 0,
 *      "scale" : 0,
 *      "relationshipName" : "Parent",
 *      "soapType" : "tns:ID",
 *      "compoundFieldName" : null,
 *      "byteLength" : 18
 *    }
 * }
 *
 */
public class SFRReference extends AbstractSFRObject implements QSFReference {

    /** The referenced relationship name */
    private String relationshipName;
    /** Object that owns the reference field */
    private SFRObject parent;
    /** referenced objects that point to on whatever field is referenced */
    private String[] referenceTo;
    /**
     * Indicator that the reference value is set to be the name of the 
     * referenceTo is list of objects that this is the name to
     */
    private boolean namePointer = false;
    /** references loaded */
    private List<? extends QSFReferencedObject> references;

    /**
     * Construct empty.
     */
    public SFRReference() {
        super();
    }
    
    /**
     * Copy constructor
     * 
     * @param parent new parent
     * @param r  to copy
     */
    public SFRReference(SFRReferencedObject parent, SFRReference r) {
        super();
        this.name = r.getName();
        this.label = r.getLabel();
        this.parent = parent;
        // Shares the referenceTo array with r. The loaded references are not copied, so this copy
        // loads its own.
        this.referenceTo = r.referenceTo;
        this.namePointer = r.namePointer;
        this.relationshipName = r.relationshipName;
    }

    /**
     * Construct from json object.
     * 
     * @param object to extract properties from
     */
    public SFRReference(SFRObject parent, JSONObject object) {
        // super reads name and label before parent and the remaining properties are set.
        super(object);
        this.parent = parent;
        initProperties(object);
    }
    
    /**
     * Initialize {@code this} from {@code object}.
     * {@code  "namePointing" : false, "name" : "CurrencyIsoCode", "referenceTo" : [ "Currency" ],
     * "relationshipName" : "CurrencyIso", }
     * 
     * @param object
     */
    protected void initProperties(JSONObject object) {
        // "referenceTo" is required, and getJSONArray throws if it is missing. For example, [
        // "Lead" ] gives a one-element array.
        JSONArray arr = object.getJSONArray(REFERENCE_TO);
        referenceTo = new String[arr.length()];
        for (int ct = 0; ct < arr.length(); ct++) {
            referenceTo[ct] = arr.getString(ct);
        }
        relationshipName = getStringOrNull(object, RELATIONSHIP_NAME);
        // An absent "namePointing" key means false.
        namePointer = object.has(NAME_POINTER) ? object.getBoolean(NAME_POINTER) : false;
    }

    /**
     * Accessor for the object that owns this reference.
     *
     * @return
     */
    @Override
    public SFRObject getParent() {
        return parent;
    }
    
    /**
     * Get a 'nice' human readable label. SF lables are not actually user nice names; relationship names
     * are a lot nicer though. If a realtionshipName exists, use that... if not then fall back to super.
     * 
     * @return label
     */
    @Override
    public String getLabel() {
        // For example, relationshipName "CurrencyIso" is used in preference to the JSON label.
        // Without a relationship name the label, such as "Parent Account ID", is returned
        // unchanged.
        return (relationshipName != null) ? StringUtilities.getHumanReadableLabel(relationshipName) : super.getLabel();
    }

    /**
     * 
     * @return names of the referenced objects
     */
    public String[] getReferenceTo() {
        return referenceTo;
    }
    
    /**
     * Objects pointed to by this reference; loaded on first access, in batches of 25.
     */
    @Override
    public List<? extends QSFReferencedObject> getReferencedObjects() { 
        // The result is cached after the first load. If the source returns null, the next call
        // asks again.
        if (references == null) {
            // A name-pointing reference gets a single SFRNameObject with only a name field, and
            // the source is not called.
            if (namePointer) {
                SFRNameObject nameObj = new SFRNameObject(this, name);
                references = Arrays.asList(nameObj);
            } else {
                // Fewer than 25 targets go in one call. 25 or more are fetched in batches.
                if (referenceTo.length < SalesforceRestClient.BATCH_SIZE) {
                    references = parent.getSource().getReferencedObjects(this, referenceTo);
                } else {
                    getBatchedReferencedObjects();
                }
            }
        }
        return references;
    }

    /**
     * For example, 60 targets give batches of 25, 25 and 10 at offsets 0, 25 and 50. The loop ends
     * when offset reaches the length and len becomes 0. Results keep batch order.
     */
    private void getBatchedReferencedObjects() {
        List<QSFReferencedObject> objects = new ArrayList<>();
        int offset = 0;
        int len = Math.min(SalesforceRestClient.BATCH_SIZE, referenceTo.length);
        while (len > 0) {
            String[] batch = new String[len];
            System.arraycopy(referenceTo, offset, batch, 0, len);
            parent.getSource().getReferencedObjects(this, batch)
                .stream()
                .forEach(objects::add);
            offset += len;
            len = Math.min(SalesforceRestClient.BATCH_SIZE, referenceTo.length - offset);
        }
        references = objects;
    }

    /**
     * Get the relationship name used for the query.
     * 
     * @return {@link #relationshipName}
     */
    @Override
    public String getRelationshipName() {
        return relationshipName;
    }

    @Override
    public boolean isNamePointer() {
        return namePointer;
    }

    /**
     * Field name and/or relationship name to pass to salesforce on query.
     */
    @Override
    public String getQueryString() {
        // Prefers the relationship name, so a query uses "Parent" rather than the id field
        // "ParentId".
        return (relationshipName != null) ? relationshipName : name;
    }

}
