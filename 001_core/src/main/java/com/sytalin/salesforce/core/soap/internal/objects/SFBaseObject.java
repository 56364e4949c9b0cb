/*
 * Wraps a top-level sObject describe result and adds lazily built child relationships to the field
 * and reference handling it inherits from SFObject. Each child relationship is resolved through
 * the connection's getBaseObject, and the child's describe descriptor is read from the resolved
 * object. The list is built on the first call and then cached.
 */
package com.sytalin.salesforce.core.soap.internal.objects;

import com.sytalin.salesforce.core.api.ISalesforceServiceConnection;
import com.sytalin.salesforce.core.api.QSFBaseObject;
import com.sytalin.salesforce.core.api.QSFChildRelationship;
import com.sytalin.salesforce.core.api.QSFObject;
import com.sytalin.salesforce.core.api.SalesforceConnectionException;
import com.sforce.soap.partner.IChildRelationship;
import com.sforce.soap.partner.IDescribeSObjectResult;

import java.util.ArrayList;
import java.util.List;

public class SFBaseObject extends SFObject implements QSFBaseObject 
{
	private List<SFChildRelationship> childRelationships;
	public SFBaseObject(IDescribeSObjectResult object,ISalesforceServiceConnection source) {
		super(object,source);
	}
	
	@Override
	public List<? extends QSFChildRelationship> getChildRelationships()
	{
		// The cache is assigned only after the whole loop finishes, so a failure leaves it null
		// and the next call tries again.
		if (childRelationships == null)
		{
			List<SFChildRelationship> relations = new ArrayList<SFChildRelationship>();
			try
			{
				IChildRelationship[] cRelations = targetObject.getChildRelationships();
				if (cRelations != null)
				{
					for (IChildRelationship cr : cRelations) 
					{
						// Children the connection cannot resolve come back null and are left out.
						// A resolved child is cast to SFObject, so the connection must return
						// SFObject instances here.
						QSFObject childObject = getSource().getBaseObject(cr.getChildSObject());
						if (childObject != null)
						{
							SFChildRelationship relation = new SFChildRelationship(this,cr.getChildSObject(),cr.getField(),cr.getRelationshipName(),((SFObject)childObject).getDescriptor());
							relations.add(relation);
						}
					}
				}
			} 
			catch (RuntimeException e)
			{
				// Only the message is kept; the original exception is not chained.
				throw new SalesforceConnectionException(e.getMessage());
			}
			childRelationships = relations;
		}
		return childRelationships;
	}
	
	@Override
	public String getQueryString()
	{
		return name;
	}
	
}
