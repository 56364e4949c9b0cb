/*
 * Adapts one describe field to QSFField. It maps the SOAP field type to a DataType, reports flags
 * such as filterability and nullability, and builds picklists. For dependent picklists it finds
 * the controlling field among the owner's available fields, then filters entries with each entry's
 * validFor bitmap against the selected controller values. Query text comes from the owning object,
 * and currency fields are wrapped in convertCurrency only when the text is used in a SELECT list.
 */
package com.sytalin.salesforce.core.soap.internal.objects;

import com.sytalin.salesforce.core.api.ISalesforceServiceConnection;
import com.sytalin.salesforce.core.api.PickList;
import com.sytalin.salesforce.core.api.PickListEntry;
import com.sytalin.salesforce.core.api.QSFField;
import com.sytalin.salesforce.core.api.QSFObject;
import com.sforce.soap.partner.FieldType;
import com.sforce.soap.partner.IField;
import com.sforce.soap.partner.IPicklistEntry;
import com.subx.general.data.core.api.DataType;

import java.text.MessageFormat;
import java.util.List;

public class SFField extends AbstractSFObject implements QSFField 
{
	protected IField targetField;
	protected QSFObject parent;
	public SFField(IField field,QSFObject parent) {
		super();
		this.targetField = field;
		this.name = field.getName();
		this.label = field.getLabel();
		this.parent = parent;
	}

	@Override
	public DataType getType() {
		return getType(targetField.getType());
	}
	
	@Override
	public ISalesforceServiceConnection getSource()
	{
		return parent.getSource();
	}

	@Override
	public QSFObject getOwner() {
		return parent;
	}

	@Override
	public String toString()
	{
		return targetField != null?targetField.getLabel():super.toString();
	}
	
	/**
	 * A null result means the field type has no DataType. SFObject.getAvailableFields uses that
	 * null to drop such fields, for example reference fields. Picklist types map to String, and
	 * _boolean maps to Integer.
	 */
	public static DataType getType(FieldType ft)
	{
		switch (ft) 
		{
		case string:
		case id:
        case textarea:
		case phone:
		case url:
		case email:
		case combobox:
			return DataType.String;
		case picklist:
		case multipicklist:
			return DataType.String;
		case _boolean:
		case _int:
			return DataType.Integer;
		case _double:
		case percent:
		case currency:
			return DataType.Double;
		case date:
			return DataType.Date;
		case datetime:
		case time:
			return DataType.DateTime;
		default:
			break;
		}
		return null;	
	}

	@Override
	public boolean isIDField()
	{
		return targetField.getType() == FieldType.id;
	}
	
	@Override
	public boolean isBooleanValue()
	{
		return targetField.getType() == FieldType._boolean;
	}
	
	@Override
	public boolean isPickList()
	{
		return targetField.getType() == FieldType.picklist;
	}
	
	@Override
	public boolean isMultiPicklist()
	{
		return targetField.getType() == FieldType.multipicklist;
	}
	
	@Override
	public boolean canFilterBy()
	{
		// Id fields are reported as not filterable even when the describe data says they are.
		return targetField.getFilterable() && !isIDField();
	}
	
	@Override
	public boolean isNullable()
	{
		return targetField.isNillable();
	}

	/**
	 * Bit map over the controller's picklist values, most significant bit of each byte first.
	 */
	class Bitset
	{
		byte[] data;
		public Bitset(byte[] data) 
		{
			this.data = data != null?data:new byte[0];
		}
		public boolean testBit(int n)
		{
			// Bit n sits in byte n>>3 and is tested with the mask 0x80>>(n%8). For n=10 that is
			// byte 1, mask 0x20.
			return (data[n >> 3] & (0x80 >> (n % 8))) != 0;
		}
		public int size()
		{
			return data.length * Byte.SIZE;
		}
	}

	@Override
	public QSFField getPickListController()
	{
		// The controller is null when the field is not dependent, when it has no controller name,
		// or when no available field on the owner has that name.
		if (!targetField.getDependentPicklist())
			return null;

		String name = targetField.getControllerName();
		QSFField controllerField = null;
		if (name != null)
		{
			List<? extends QSFField> fields = parent.getAvailableFields();
			for (QSFField field : fields) 
			{
				if (name.equals(field.getName()))
				{
					controllerField = field;
					break;
				}
			}
		}
		return controllerField;
	}
	
	@Override
	public PickList getDependentPicklist(List<PickListEntry> dependentSelection)
	{
		IPicklistEntry[] entries = targetField.getPicklistValues();
		PickList picklist = new PickList(entries.length);
		QSFField controller = getPickListController();
		// When there is no controller or no selection, the result is the plain active-only
		// picklist. dependentSelection must be non-null whenever a controller exists, because
		// size() is called on it then.
		if (controller != null && dependentSelection.size() > 0)
		{
			IField controllerField = ((SFField)controller).targetField;
			for (IPicklistEntry pe : entries) 
			{
				Bitset validFor = new Bitset(pe.getValidFor());
				if (FieldType.picklist == controllerField.getType())
				{
					// Set bit k refers to the controller's k-th picklist value. The entry is added
					// once, at the first selected controller value it is valid for. Inactive entries
					// are not filtered here.
					for (int k=0;k<validFor.size();k++)
					{
						if (validFor.testBit(k))
						{
							IPicklistEntry entry = controllerField.getPicklistValues()[k];
							// Matching uses List.contains, so PickListEntry equality on value,
							// label and default flag decides which entries count as selected.
							if (dependentSelection.contains(new PickListEntry(entry.getValue(), entry.getLabel(),entry.getDefaultValue())))
							{							
								picklist.add(new PickListEntry(pe.getValue(), pe.getLabel(),pe.isDefaultValue()));
								break;
							}
						}
					}
				}
				else if (FieldType._boolean == controllerField.getType())
				{
					System.out.println("Boolean controller not implements");
				}
			}
		}
		else
			picklist = getPickList();		
		
		return picklist;
	}
	
	@Override
	public PickList getPickList()
	{
		IPicklistEntry[] entries = targetField.getPicklistValues();
		PickList picklist = new PickList(entries.length);
		for (IPicklistEntry pe : entries) 
		{
			if (pe.isActive())
			picklist.add(new PickListEntry(pe.getValue(), pe.getLabel(),pe.isDefaultValue()));
		}
		
		return picklist;
	}

	@Override
	public String getQueryString(boolean inSelect)
	{
		String temp = parent.getQueryString(this);
		// For example, a currency field whose owner returns "Amount" becomes
		// "convertCurrency(Amount)" in a select list but stays "Amount" elsewhere.
		if (inSelect && targetField.getType() == FieldType.currency)
		{
			temp = MessageFormat.format("convertCurrency({0})", temp);
		}
		return temp;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		// The hash combines the base hash with parent and targetField, the same members equals
		// compares.
		int result = super.hashCode();
		result = prime * result + ((parent == null) ? 0 : parent.hashCode());
		result = prime * result
				+ ((targetField == null) ? 0 : targetField.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (!super.equals(obj))
			return false;
		if (getClass() != obj.getClass())
			return false;
		SFField other = (SFField) obj;
		if (parent == null) {
			if (other.parent != null)
				return false;
		} else if (!parent.equals(other.parent))
			return false;
		if (targetField == null) {
			if (other.targetField != null)
				return false;
		} else if (!targetField.equals(other.targetField))
			return false;
		return true;
	}
	
}
