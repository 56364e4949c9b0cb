package com.sytalin.salesforce.core.rest.internal.objects;

import static com.sytalin.salesforce.core.rest.internal.objects.SalesforceJsonConstants.*;

import com.sytalin.salesforce.core.api.PickList;
import com.sytalin.salesforce.core.api.PickListEntry;
import com.sytalin.salesforce.core.api.QSFField;
import com.sytalin.salesforce.core.api.QSFObject;
import com.subx.general.core.iapi.logging.StaticLoggerFactory;
import com.subx.general.data.core.api.DataType;

import java.text.MessageFormat;
import java.util.BitSet;
import java.util.List;

import org.json.JSONObject;

/**
 * Field description, built from the Salesforce REST describe of an object.
 */
public class SFRField extends AbstractSFRObject implements QSFField {

    /**
     * Field owner. Never a reference since a reference is found on the field or
     * entity containing it; a {@code SFRField} cannot be used on its own.
     */
    private QSFObject owner;
    /** field type noted on object */
    private FieldType type;
    /** Nullable state on field */
    private boolean nullable;
    /** Filterable state on field */
    private boolean filterable;
    /**
     * Optional {@link PickList}. Set only when picklist values are provided by Salesforce.
     */
    private PickList pickList;
    /**
     * Picklist controller field name; {@code null} if this field is not dependent on the
     * value of another field.
     */
    private String controller;

    /**
     * Construct empty
     */
    public SFRField() {
        super();
    }

    /**
     * Construct from JSON.
     * 
     * @param owner  {@link QSFObject object}
     * @param object json
     */
    public SFRField(QSFObject owner, JSONObject object) {
        // super reads name and label before owner and the remaining properties are set.
        super(object);
        this.owner = owner;
        initProperties(object);
    }

    /**
     * Build a field from explicit values.
     */
    public SFRField(QSFObject owner, String name, String label, FieldType type, boolean isfilterable) {
        // Leaves nullable false and pickList and controller null.
        this.owner = owner;
        this.name = name;
        this.label = label;
        this.type = type;
        this.filterable = isfilterable;
    }

    /**
     * Build from another field with a new owner. This will NOT set the controller.
     * 
     * @param owner
     * @param copyFrom
     */
    public SFRField(QSFObject owner, SFRField copyFrom) {
        // The new field shares copyFrom's PickList instance. Because controller is not carried
        // over, getPickListController returns null and getDependentPicklist returns an empty list.
        this(owner, copyFrom.getName(), copyFrom.getLabel(), copyFrom.getFieldType(), copyFrom.canFilterBy());
        this.nullable = copyFrom.isNullable();
        this.pickList = copyFrom.getPickList();
    }

    /**
     * Set properties from json object.
     * 
     * @param object
     */
    private void initProperties(JSONObject object) {
        String dt = getStringOrNull(object, TYPE);
        // typeOf throws for an unknown type string, and for a missing one because null reaches
        // valueOf.
        type = FieldType.typeOf(dt);
        // "nillable" and "filterable" are both required, and getBoolean throws if either is
        // absent.
        this.nullable = object.getBoolean(NILLABLE);
        this.filterable = object.getBoolean(FILTERABLE);
        // controller is read only when picklist values exist, so a field without them is never
        // treated as dependent.
        if (object.has(PICKLIST_VALUES)) {
            pickList = RestUtilities.getPicklist(object.getJSONArray(PICKLIST_VALUES));
            controller = getStringOrNull(object, CONTROLLER_NAME);
        }
    }

    /**
     * Get the name identifier for this field.
     * 
     * @return name
     */
    @Override
    public String getName() {
        return name;
    }

    /**
     * Accessor for the label for the field.
     *
     * @return label
     */
    @Override
    public String getLabel() {
        return label;
    }

    /**
     * Get the datatype.
     * 
     * @return converted type or {@code null} if there is no Sytalin equivalent
     */
    @Override
    public DataType getType() {
        // Requires type to be set; a field built with the empty constructor has none.
        DataType dt = type.toSytalinType();
        if (dt == null) {
            StaticLoggerFactory.getLogger(this.getClass()).warn("Unable to convert {} to Sytalin data type for field {}",
                    type, name);
        }
        return dt;
    }

    /**
     * Accessor for the source object for the field.
     *
     * @return
     */
    @Override
    public QSFObject getOwner() {
        return owner;
    }

    /**
     * Get {@link PickList}.
     * 
     * @return possibly {@code null}
     */
    @Override
    public PickList getPickList() {
        return pickList;
    }

    @Override
    public PickList getDependentPicklist(List<PickListEntry> dependentSelection) {
        QSFField pickListController = getPickListController();
        PickList entries = new PickList(pickList.size());
        if (null != pickListController  && !dependentSelection.isEmpty()) {
            for (PickListEntry entry: pickList) {
                // Bit k of validFor refers to index k of the controller's picklist.
                BitSet validFor = BitSet.valueOf(entry.getValidFor());
                if (pickListController.isPickList()) {
                    // BitSet.size() is the allocated bit count, not the highest set bit, but
                    // get(k) is simply false past the stored bits.
                    for (int k = 0; k< validFor.size(); k++) {
                        if (validFor.get(k)) {
                            PickListEntry pickListValue = pickListController.getPickList().get(k);
                            // The selection is matched against a rebuilt value, label and default
                            // entry, not the controller's entry itself. The first match adds the
                            // entry, so one valid for several selected controller values is added once.
                            if (dependentSelection.contains(new PickListEntry(pickListValue.getValue(), pickListValue.getLabel(), pickListValue.isDefault()))) {
                                /* Found the controllerValue */
                                entries.add(new PickListEntry(entry.getValue(), entry.getLabel(), entry.isDefault()));
                                break;
                            }
                        }
                    }
                } else if (pickListController.isBooleanValue()) {
                    // A boolean controller uses bit 1 for true and bit 0 for false. An entry is kept
                    // when the selection holds a value ("true" or "false") whose bit is set.
                    if (validFor.get(1) && dependentSelection.stream().anyMatch(s -> "true".equalsIgnoreCase(s.getValue()))) {
                        /* "is valid for true" */
                        entries.add(new PickListEntry(entry.getValue(), entry.getLabel(), entry.isDefault()));
                    } else if (validFor.get(0) && dependentSelection.stream().anyMatch(s -> "false".equalsIgnoreCase(s.getValue()))) {
                        /* "is valid for false" */
                        entries.add(new PickListEntry(entry.getValue(), entry.getLabel(), entry.isDefault()));
                    }
                }
            }
        }

        return entries;
    }

    /**
     * Retrieve the field that controls the picklist values of this field.
     * 
     * @return field controller or {@code null} if this field is not controller dependent.
     */
    @Override
    public QSFField getPickListController() {
        // The lookup goes through owner.getField, which matches case-insensitively on SFRObject
        // and may trigger a describe of the owner.
        return (controller != null) ? owner.getField(controller) : null;
    }

    /**
     * Allow checks
     * 
     * @return
     */
    @Override
    public boolean isPickList() {
        // COMBOBOX counts as a picklist as well as PICKLIST.
        return (type == FieldType.PICKLIST) || (type == FieldType.COMBOBOX);
    }

    /**
     * Allow checks
     * 
     * @return
     */
    @Override
    public boolean isMultiPicklist() {
        return (type == FieldType.MULTIPICKLIST);
    }

    @Override
    public boolean isBooleanValue() {
        return (type == FieldType.BOOLEAN);
    }

    /**
     * Allow checks
     * 
     * @return
     */
    @Override
    public boolean isIDField() {
        return (type == FieldType.ID);
    }

    /**
     * Boolean indicating that this field can be used as part of a query.
     *
     * @return
     */
    @Override
    public boolean canFilterBy() {
        return filterable;
    }

    /**
     * Boolean indicating that this field can be {@code null}.
     *
     * @return
     */
    @Override
    public boolean isNullable() {
        return nullable;
    }

    /**
     * Get the field to be used in a filter (query). This forces the fully qualified
     * name that is determined by the {@link QSFField#getOwner() owner} of this
     * field.
     * 
     * @param inSelect whether the field is used in a select clause
     * @return
     */
    @Override
    public String getQueryString(boolean inSelect) {
        // The owner supplies the qualified path, for example "Parent.Name" for a field reached
        // through the reference Parent.
        String name = owner.getQueryString(this);
        // Only select clauses wrap currency: "Amount" becomes "convertCurrency(Amount)". Filters
        // use the plain name.
        if (inSelect && (type == FieldType.CURRENCY)) {
            return MessageFormat.format("convertCurrency({0})", name);
        } else {
            return name;
        }
    }

    /**
     * Accessor for the type of field.
     * 
     * @return
     */
    public FieldType getFieldType() {
        return type;
    }

}
