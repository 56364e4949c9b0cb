/*
 * Holds the JSON keys that the object, field, reference, child relationship and picklist parsers
 * in this package read from Salesforce REST describe responses.
 */
package com.sytalin.salesforce.core.rest.internal.objects;

public class SalesforceJsonConstants {
    
    private SalesforceJsonConstants() {
        ;
    }
    
    public static final String LABEL = "label";
    public static final String NAME = "name";
    public static final String VALUE = "value";
    public static final String DEFAULT_VALUE = "defaultValue";
    public static final String VALID_FOR = "validFor";
    public static final String CHILD_RELATIONSHIPS = "childRelationships";
    /**
     * Compared with a field's type value; setFieldsFrom builds an SFRReference instead of an
     * SFRField for fields of this type.
     */
    public static final String REFERENCE = "reference";
    public static final String TYPE = "type";
    public static final String FILTERABLE = "filterable";
    public static final String FIELDS = "fields";
    public static final String FIELD = "field";
    public static final String SOBJECT = "sobject";
    public static final String URLS = "urls";
    public static final String CHILD_S_OBJECT = "childSObject";
    public static final String RELATIONSHIP_NAME = "relationshipName";
    public static final String CONTROLLER_NAME = "controllerName";
    public static final String PICKLIST_VALUES = "picklistValues";
    public static final String NILLABLE = "nillable";
    /**
     * When this key is absent, SFRReference treats the reference as not name-pointing.
     */
    public static final String NAME_POINTER = "namePointing";
    public static final String REFERENCE_TO = "referenceTo";
    
}
