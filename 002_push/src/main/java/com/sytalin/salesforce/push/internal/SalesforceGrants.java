package com.sytalin.salesforce.push.internal;

import com.sytalin.engine.api.QMatrix;
import com.sytalin.engine.api.QModel;
import com.sytalin.engine.api.permission.SytalinEngineGrants;
import com.subx.general.core.api.role.GrantFactory;
import com.subx.general.core.api.role.IGrantFactory;

/**
 * Grant definitions for Salesforce data sync.
 */
public class SalesforceGrants {

	/**
	 * Grant for a user to sync data with Salesforce
	 */
	public static final IGrantFactory<QModel, QMatrix> cSyncData =
			new GrantFactory<>(SytalinEngineGrants.cStructure, "sync-sf-data", Messages.getString("SalesforceGrants.PushGrant"));

}
