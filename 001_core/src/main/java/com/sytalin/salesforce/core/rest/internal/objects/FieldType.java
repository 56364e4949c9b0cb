package com.sytalin.salesforce.core.rest.internal.objects;

import com.subx.general.data.core.api.DataType;

/**
 * The per fieldType info on salesforce.
 */
public enum FieldType {
    ID,
    BASE64,
    STRING,
    EMAIL,
    PHONE,
    TEXTAREA,
    URL,
    MULTIPICKLIST,
    PICKLIST,
    COMBOBOX,
    BOOLEAN,
    BYTE,
    INT,
    DATE,
    DATETIME,
    TIME,
    DOUBLE,
    CURRENCY,
    LONG,
    PERCENT,
    // special types
    ADDRESS,
    ANYTYPE,
    CALCULATED,
    DATACATEGORYGROUPREFERENCE,
    ENCRYPTEDSTRING,
    JUNCTIONIDLIST,
    LOCATION,
    MASTERRECORD,
    REFERENCE,
    COMPLEXVALUE;

    /**
     * Get the enum for the String representation of the field type. This will look
     * for the case and non-case insensitive names first and fall-back to the literal
     * value in the enum [using valueOf(String)].
     * 
     * @param typeName
     * @return
     * @throws IllegalArgumentException if there is no enum with given name or case insensitive name.
     * @throws NullPointerException if typeName is null
     */
    public static FieldType typeOf(String typeName) {
        // The case-insensitive match runs first, so a value such as "picklist" in the describe
        // JSON maps to PICKLIST.
        for (FieldType fldType : values()) {
            if (fldType.name().equalsIgnoreCase(typeName)) {
                return fldType;
            }
        }
        // This is reached only when no constant matches ignoring case. valueOf then throws
        // IllegalArgumentException for an unknown name, or NullPointerException for null, because
        // equalsIgnoreCase(null) is false above.
        return FieldType.valueOf(typeName);
    }

    /**
     * Convert the the data type to sytalin {@link DataType}
     * @return enum for sytalin
     */
    public DataType toSytalinType() {
        switch (this) {
            case ID:
            case BASE64:
            case STRING:
            case COMBOBOX:
            case EMAIL:
            case PHONE:
            case MULTIPICKLIST:
            case PICKLIST:
            case TEXTAREA:
            case URL:
                return DataType.String;
            case BOOLEAN:
            case BYTE:
            case INT:
                // Booleans are carried as Integer, not as a separate boolean type.
                return DataType.Integer;
            case LONG:
            case DOUBLE:
            case CURRENCY:
            case PERCENT:
                return DataType.Double;
            case DATE:
                return DataType.Date;
            case DATETIME:
            case TIME:
                return DataType.DateTime;
            // The special types have no Sytalin equivalent and yield null.
            // RestUtilities.setFieldsFrom drops fields of those types.
            default:
                return null;
        }
    }
}
