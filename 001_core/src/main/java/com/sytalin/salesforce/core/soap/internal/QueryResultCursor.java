package com.sytalin.salesforce.core.soap.internal;

import com.sytalin.salesforce.core.api.IQueryResultCursor;
import com.sytalin.salesforce.core.api.SOQLException;
import com.sytalin.salesforce.core.api.SalesforceConnectionException;
import com.sforce.soap.partner.QueryResult;
import com.sforce.soap.partner.fault.ApiFault;
import com.sforce.ws.ConnectionException;
import com.sforce.ws.bind.XmlObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Walks a partner-API query result one record at a time and flattens each record into a field-name
 * map. It fetches further batches through queryMore when the current one runs out. nextRecord must
 * return true before getRecord can be called.
 */
public class QueryResultCursor implements IQueryResultCursor {
	public static final String cTypeAttribute = "type"; //$NON-NLS-1$
	public static final String cTypeValueObject = "sObject"; //$NON-NLS-1$
	public static final String cTypeValueQueryResult = "QueryResult"; //$NON-NLS-1$
	
	SalesforceWebServiceConnection service;
	QueryResult qr;
	Map<String, Object> values = null;
	/**
	 * Starts at -1 so that the first nextRecord call moves to row 0.
	 */
	int currentRow = -1;
	
	QueryResultCursor(SalesforceWebServiceConnection service, QueryResult r) {
		this.qr = r;
		this.service = service;
	}
	
    @Override
    public Map<String, Object> getRecord() {
        // values is null before the first nextRecord call and after the last one has returned
        // false.
        if (values == null) {
            throw new RuntimeException("Accessing record when cursor invalid.");
        }
        
        return values;
    }

	@Override
	public int getSize() {
		return qr.getSize();
	}
	
	private void primeValues() {	
		values = new HashMap<String, Object>();
		// A null parent keeps top-level field names unqualified.
		processMessageElements(qr.getRecords()[currentRow].getChildren(), values, null);
	}
	
	private void processMessageElements(Iterator<XmlObject> elems, Map<String, Object> localValues, String parentName) {
		while (elems.hasNext()) {
			XmlObject elem = elems.next();
			
			// A related record arrives as an sObject element; its fields are stored under that
			// element's name as a prefix, so a Name field inside Account becomes "Account.Name".
			if (elem.getXmlType() != null && cTypeValueObject.equals(elem.getXmlType().getLocalPart())) {
				processMessageElements(elem.getChildren(), localValues, elem.getName().getLocalPart());
				continue;
			} else if (elem.getXmlType() != null && cTypeValueQueryResult.equals(elem.getXmlType().getLocalPart())) {
				throw new RuntimeException("Nested QueryResults are unsupported");
			} else {
				String name = elem.getName().getLocalPart();
				
		        if (parentName != null) {
		            name = parentName + "." + name;
		        }

		        // For example, a value of "75.00" is stored as the Double 0.75. A null value skips
		        // this branch and is stored as null below.
		        if ((name.equals("percent") || name.equals("Probability") || name.equals("PERCENT")) && elem.getValue() != null) {
		            //Special handling of Salesforce inconsistencies but the % gets returned as 100.00 instead
		            //of 1.00 as it is actually stored; an empty value is kept as null below
		            Double val = Double.parseDouble(elem.getValue().toString());
		            
		            localValues.put(name, val / 100);
		            continue;
		        }

		        // All other fields keep the raw object from getValue, which may be null.
		        localValues.put(name, elem.getValue());
			}
		}
	}

	@Override
	public boolean nextRecord() {
		currentRow++;
		
		if (currentRow < qr.getRecords().length) {
			primeValues();
			return true;
		} else if (!qr.isDone()) {
			try {
				qr = service.queryMore(qr.getQueryLocator());
				currentRow = 0;
				
				primeValues();

				return true;
			} catch (ApiFault f) {
				throw new SalesforceConnectionException(f);
			} catch (SOQLException | ConnectionException e) {
				throw new SalesforceConnectionException(Messages.getString("QueryResultCursor.ErrrorMsg"), e); //$NON-NLS-1$
			}
		}
		
		// Clearing values makes later getRecord calls throw.
		values = null;

		return false;
	}

}
