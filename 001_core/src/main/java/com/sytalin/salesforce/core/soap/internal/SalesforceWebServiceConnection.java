package com.sytalin.salesforce.core.soap.internal;

import com.sytalin.salesforce.core.api.ISalesforceServiceConnection;
import com.sytalin.salesforce.core.api.QSFObject;
import com.sytalin.salesforce.core.api.QSFReference;
import com.sytalin.salesforce.core.api.QSFReferencedObject;
import com.sytalin.salesforce.core.api.SOQLException;
import com.sytalin.salesforce.core.api.SalesforceConnectionException;
import com.sytalin.salesforce.core.internal.IConnectionProvider;
import com.sytalin.salesforce.core.soap.internal.objects.SFBaseObject;
import com.sytalin.salesforce.core.soap.internal.objects.SFReferencedObject;
import com.sforce.soap.partner.IDescribeGlobalResult;
import com.sforce.soap.partner.IDescribeGlobalSObjectResult;
import com.sforce.soap.partner.IDescribeSObjectResult;
import com.sforce.soap.partner.PartnerConnection;
import com.sforce.soap.partner.QueryResult;
import com.sforce.soap.partner.fault.ApiFault;
import com.sforce.ws.ConnectionException;
import com.subx.general.core.api.progress.TaskProgress;
import com.subx.general.core.iapi.logging.StaticLoggerFactory;
import com.subx.general.data.core.api.auth.AuthInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;

/**
 * Serves schema lookups and SOQL queries over the partner connection from an IConnectionProvider.
 * Describe results are cached per service endpoint in a static map, so instances that reach the
 * same endpoint share them. getConnection selects the shared cache, and fetchSObjects and
 * getGlobalObjects fill it on first use.
 */
public class SalesforceWebServiceConnection implements ISalesforceServiceConnection {	
	/**
	 * The login connection uses this as the query batch size, so each page from query or queryMore
	 * requests up to 1000 rows.
	 */
	public static final int BATCH_SIZE = 1000;

	private static Logger logger = StaticLoggerFactory.getLogger(SalesforceWebServiceConnection.class);
	/**
	 * The key is the service endpoint URL; the first instance to reach an endpoint registers its
	 * own cache here.
	 */
	private static Map<String, ConnectionDataCache> cacheMap = new HashMap<>();
	
	/**
	 * Each instance starts with an empty cache, which getConnection may replace with the shared
	 * entry for its endpoint.
	 */
	private ConnectionDataCache cache = new ConnectionDataCache();
	
	private IConnectionProvider loginConnection;
	
	public static SalesforceWebServiceConnection createConnection(IConnectionProvider loginConnection) {
		return new SalesforceWebServiceConnection(loginConnection);
	}
	
	private SalesforceWebServiceConnection(IConnectionProvider loginConnection) {
		this.loginConnection = loginConnection;
	}
	
	public LoginResult login(AuthInfo info) {
		return loginConnection.login(info);
	}

    protected PartnerConnection getConnection() throws ConnectionException {
        PartnerConnection connex = loginConnection.getConnection();

        String serverUrl = connex.getConfig().getServiceEndpoint();

        // If instance A registered a cache for an endpoint, instance B's getConnection discards
        // its own empty cache and uses A's, so B reuses describes made by A.
        ConnectionDataCache cdc = cacheMap.get(serverUrl);
        
        if (cdc != null) {
        	cache = cdc;
        } else {
        	cacheMap.put(serverUrl, cache);
        }
        
        return connex;
    }

    @Override
    public String[] getGlobalObjects() {
        // The check reads the current cache, while getConnection below may switch to the shared
        // one; the names are then stored in whichever cache is current.
        if (cache.sGlobalObjects == null) {
            try {
                IDescribeGlobalResult results = getConnection().describeGlobal();
                IDescribeGlobalSObjectResult[] sobjects = results.getSobjects();
                
                String[] globalNames = new String[sobjects.length];

                for (int ct = 0; ct < sobjects.length; ct++) {
                    globalNames[ct] = sobjects[ct].getName();
                }
                
                cache.sGlobalObjects = globalNames;
            } catch (ConnectionException e) {
                // processException always throws, so a failed describe never returns null from
                // this method.
                processException(e);
            }
        }

        return cache.sGlobalObjects;
    }

    /**
     * Always throws; an ApiFault is wrapped with its fault details, and other exceptions keep only
     * their message.
     */
    protected void processException(ConnectionException e) throws SalesforceConnectionException {
        if (e instanceof ApiFault) {
            throw new SalesforceConnectionException((ApiFault) e);
        } else {
            throw new SalesforceConnectionException(e.getMessage());
        }
    }

    private void fetchSObjects() {
        // getConnection swaps in the endpoint's shared cache first, so a new instance reuses the
        // objects described there; describing again would give fields unequal to those a query holds.
        try {
            getConnection();
        } catch (ConnectionException e) {
            processException(e);
        }
    	// The describe runs once per cache; later calls reuse the stored map.
    	if (cache.sObjects == null) {
            TaskProgress.beginTask(Messages.getString("SalesforceWebServiceConnection.GettingTablesProgressMsg"));
            
            Map<String, IDescribeSObjectResult> objects = new HashMap<>();

            try {
                IDescribeGlobalResult results = getConnection().describeGlobal();
                IDescribeGlobalSObjectResult[] sobjects = results.getSobjects();
                String[] types = new String[sobjects.length];

                for (int ct = 0; ct < sobjects.length; ct++) {
                    types[ct] = sobjects[ct].getName();
                }

                // Held as a double so that ct / size is a fraction between 0 and 1.
                double size = types.length;
                
                // describeSObjects is called in batches of at most 50 names
                if (types.length > 50) {
                    int end = types.length;
                    for (int ct = 0; ct < end; ct += 50) {
                        // With 120 names, batches start at 0, 50 and 100 and hold 50, 50 and 20
                        // names.
                        String[] names = new String[Math.min(50, end - ct)];
                        
                        System.arraycopy(types, ct, names, 0, names.length);

                        IDescribeSObjectResult[] objResults = getConnection().describeSObjects(names);

                        for (IDescribeSObjectResult objResult : objResults) {
                        	// Non-queryable objects are left out, so getBaseObject returns null
                        	// for their names.
                        	if (objResult.isQueryable()) {
                        		objects.put(objResult.getName(), objResult);
                        	} else {
                        		logger.debug("Skipping: {}", objResult.getName());
                        	}
                        }

                        // Reports the start of the batch just described, so 120 names give
                        // progress values of 0, about 0.42 and about 0.83.
                        TaskProgress.update(ct / size);
                    }
                } else {
                    // 50 or fewer names are described in one call, with no progress updates in
                    // between.
                    IDescribeSObjectResult[] objResults = getConnection().describeSObjects(types);

                    for (IDescribeSObjectResult objResult : objResults) {
                    	if (objResult.isQueryable()) {
                    		objects.put(objResult.getName(), objResult);
                    	} else {
                    		logger.debug("Skipping: {}", objResult.getName());
                    	}
                    }
                }

                TaskProgress.update(""); //$NON-NLS-1$
                
                // The map is stored only after every batch succeeds, so a failure leaves sObjects
                // null and the next call describes again.
                cache.sObjects = objects;
            } catch (ConnectionException e) {
                processException(e);
            } finally {
                // Runs on failure too, because processException throws from inside the catch.
                TaskProgress.endTask();
            }
    	}
    }

    @Override
    public QueryResultCursor query(String queryString) throws SOQLException {
        try {
        	// The cursor keeps this instance so that it can call queryMore for later batches.
        	return new QueryResultCursor(this, getConnection().query(queryString));
        }
        catch (ConnectionException ce) {
            processException(ce);
        } catch (Exception e) {
            throw new SOQLException(e);
        }

        // processException always throws, so this return is reached only to satisfy the compiler.
        return null;
    }

    /**
     * Connection exceptions pass through unchanged, so QueryResultCursor can tell API faults apart
     * from other failures.
     */
    QueryResult queryMore(String queryLocator) throws SOQLException, ConnectionException {
        try {
            return getConnection().queryMore(queryLocator);
        } catch (ConnectionException ce) {
            throw ce;
        } catch (Exception e) {
            throw new SOQLException(e);
        }
    }
    
    @Override
    public SFBaseObject getBaseObject(String name) {
        fetchSObjects();

        // Null for names that are unknown or were skipped as non-queryable.
        IDescribeSObjectResult r = cache.sObjects.get(name);

        if (r != null) {
        	return new SFBaseObject(r, this);
        }
        
        return null;
    }
    
    @Override
    public List<SFBaseObject> getBaseObjects() {
        fetchSObjects();
    	
        // Order follows HashMap iteration, not object name order.
        List<SFBaseObject> objects = new ArrayList<>(cache.sObjects.size());
        
        for (IDescribeSObjectResult r : cache.sObjects.values()) {
        	if (r != null) {
        		objects.add(new SFBaseObject(r, this));
        	}
        }
        
        return objects;
    }
    
    private static class ConnectionDataCache {

		String[] sGlobalObjects;
		Map<String, IDescribeSObjectResult> sObjects;
    }

	@Override
	public void shutdown() {
		// The shared cache entry in the static map stays after shutdown.
		loginConnection.shutdown();
	}

	@Override
	public void describeObject(QSFObject object) {
		// Always throws; describe results come only from the cached map.
		throw new UnsupportedOperationException();
	}

	@Override
	public List<? extends QSFReferencedObject> getReferencedObjects(
			QSFReference reference,
			String[] referenceTos) {
		
		List<QSFReferencedObject> refs = new ArrayList<>();
		
		// Names without a cached describe are skipped, so {"Account", "Foo"} with no "Foo" object
		// yields one entry.
		for (String name : referenceTos) {
			SFBaseObject object = getBaseObject(name);
			
			if (object != null) {
				refs.add(new SFReferencedObject(
						reference,
						reference.getParent(),
						object.getDescriptor(),
						this));
			}
		}
    	
		return refs;
	}
}
