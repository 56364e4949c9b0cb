/*
 * Wraps an sObject describe result as a QSFObject. Fields and reference relationships are derived
 * from the describe field array on first use and then cached. getAvailableFields keeps only fields
 * whose type SFField.getType maps to a DataType. getReferences keeps only fields of type
 * reference. SFField uses the query-string methods here to build its own query text.
 */
package com.sytalin.salesforce.core.soap.internal.objects;

import com.sytalin.salesforce.core.api.ISalesforceServiceConnection;
import com.sytalin.salesforce.core.api.QSFField;
import com.sytalin.salesforce.core.api.QSFObject;
import com.sytalin.salesforce.core.api.SalesforceConnectionException;
import com.sforce.soap.partner.FieldType;
import com.sforce.soap.partner.IDescribeSObjectResult;
import com.sforce.soap.partner.IField;

import java.util.ArrayList;
import java.util.List;

public class SFObject extends AbstractSFObject implements QSFObject 
{
	protected static final String DOT = ".";
	protected IDescribeSObjectResult targetObject;
	protected ISalesforceServiceConnection source;
	protected List<SFField> fields;

	public SFObject(IDescribeSObjectResult object,ISalesforceServiceConnection source) 
	{
		super();
		targetObject = object;
		name = targetObject.getName();
		label = targetObject.getLabel();
		this.source = source;
	}

	public IDescribeSObjectResult getDescriptor()
	{
		return targetObject;
	}
	
	private List<SFReference> relationships;

	@Override
	public List<? extends QSFField> getAvailableFields()
	{
		// The cache is set only after the loop succeeds. A runtime failure reading describe data
		// is rethrown as SalesforceConnectionException carrying only its message.
		if (fields == null)
		{
			List<SFField> temp = new ArrayList<SFField>();
			try
			{
				IField[] flds = targetObject.getFields();
				for (IField fld : flds) 
				{
					if (SFField.getType(fld.getType()) != null)
					temp.add(new SFField(fld, this));
				}	
			}
			catch (RuntimeException e)
			{
				throw new SalesforceConnectionException(e.getMessage());
			}
			fields = temp;
		}
		return fields;
	}
	
	@Override
	public QSFField getField(String name)
	{
		// A null name, or no match after a linear scan of the available fields, both give null.
		// Fields dropped for lacking a DataType can never be found.
		if (name != null)
		{
			List<? extends QSFField> temp = getAvailableFields();
			
			for (QSFField fld : temp) 
			{
				if (name.equals(fld.getName()))
					return fld;
			}
		}
		return null;
	}
	
    @Override
	public List<? extends SFReference> getReferences()
    {
    	if (relationships == null)
		{
			List<SFReference> temp = new ArrayList<SFReference>();
			IField[] flds = targetObject.getFields();
			for (IField fld : flds) 
			{
				// Reference fields are skipped by getAvailableFields, because their type has no
				// DataType, and are collected only here.
				if (fld.getType() == FieldType.reference)
				{
					temp.add(new SFReference(fld, this));
				}
			}
			relationships = temp;
		}
		return relationships;
    }

	@Override
	public ISalesforceServiceConnection getSource()
	{
		return source;
	}
		
	@Override
    public String toString()
	{
		return targetObject != null?targetObject.getLabel():super.toString();
	}

	public String getQueryString()
	{
		return name;
	}

	@Override
	public String getQueryString(QSFField field)
	{
		return field.getName();
	}


	@Override
	public int hashCode() {
		final int prime = 31;
		// Two objects are equal only when they have the same concrete class, the base state
		// matches, and the describe results are equal.
		int result = super.hashCode();
		result = prime * result
				+ ((targetObject == null) ? 0 : targetObject.hashCode());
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
		SFObject other = (SFObject) obj;
		if (targetObject == null) {
			if (other.targetObject != null)
				return false;
		} else if (!targetObject.equals(other.targetObject))
			return false;
		return true;
	}
	
}
