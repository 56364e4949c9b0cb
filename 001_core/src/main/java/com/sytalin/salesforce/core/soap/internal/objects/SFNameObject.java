/*
 * Builds a synthetic sObject describe result for name-pointing references, whose targets can be of
 * several types. It exposes a fixed set of four fields: Name, Alias, Email and IsActive. These
 * results are cached in a static map shared across all connections and keyed by name. The
 * constructor fetches or creates the entry under the reference's field name and hands it to
 * SFReferencedObject.
 */
package com.sytalin.salesforce.core.soap.internal.objects;

import com.sytalin.salesforce.core.api.ISalesforceServiceConnection;
import com.sytalin.salesforce.core.api.QSFObject;
import com.sforce.soap.partner.DescribeSObjectResult;
import com.sforce.soap.partner.Field;
import com.sforce.soap.partner.FieldType;
import com.sforce.soap.partner.IDescribeSObjectResult;
import com.sforce.soap.partner.IField;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class SFNameObject extends SFReferencedObject
{
	/**
	 * Fluent helper that fills a partner Field. The label defaults to the name until setLabel
	 * overrides it.
	 */
	private static class FieldBuilder 
	{
		private Field field = new Field();
		FieldBuilder(String name) 
		{
			field.setName(name);
			field.setLabel(name);
		}
		IField build()
		{
			return field;
		}
		FieldBuilder setLabel(String label)
		{
			field.setLabel(label);
			return this;
		}
		FieldBuilder type(FieldType type)
		{
			field.setType(type);
			return this;
		}
		FieldBuilder filterable(boolean filterable)
		{
			field.setFilterable(filterable);
			return this;
		}
		FieldBuilder nillable(boolean nillable)
		{
			field.setNillable(nillable);
			return this;
		}
	}
	
	/**
	 * Synchronized only per call. The get and put in getNameObject are separate steps, not one
	 * atomic operation.
	 */
	private static Map<String, IDescribeSObjectResult> nameObjects = Collections.synchronizedMap(new HashMap<String, IDescribeSObjectResult>());

	public static IDescribeSObjectResult getNameObject(String name)
	{
		IDescribeSObjectResult nameObject = nameObjects.get(name);
		if (nameObject == null)
		{
			nameObject = new DescribeSObjectResult();
			nameObject.setName(name);
			nameObject.setLabel(name);
			IField[] fields = 
			{
					new FieldBuilder("Name").type(FieldType.string).nillable(true).filterable(true).build(),
					new FieldBuilder("Alias").type(FieldType.string).nillable(true).filterable(true).build(),
					new FieldBuilder("Email").type(FieldType.email).nillable(true).filterable(true).build(),
					new FieldBuilder("IsActive").setLabel("Is Active").type(FieldType._boolean).filterable(true).build(),
			};
			nameObject.setFields(fields);
			nameObjects.put(name,nameObject);
		}
		return nameObject;
	}

	public SFNameObject(SFReference sfReference, QSFObject sObjectReference,ISalesforceServiceConnection source) {
		// The cache key is the reference field's name, so every name-pointing reference with the
		// same field name shares one describe result.
		super(sfReference, sObjectReference,SFNameObject.getNameObject(sfReference.getName()),source);
	}
 	
}
