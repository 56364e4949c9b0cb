package com.sytalin.salesforce.core.internal;

import com.sytalin.salesforce.core.soap.internal.LoginResult;
import com.sforce.soap.partner.PartnerConnection;
import com.sforce.ws.ConnectionException;
import com.subx.general.data.core.api.auth.AuthInfo;

/**
 * Supplies a logged-in SOAP connection to Salesforce.
 */
public interface IConnectionProvider {

	/**
	 * Logs in with the given credentials. A failure is returned with its reason, not thrown.
	 */
	LoginResult login(AuthInfo authInfo);

	/**
	 * The connection, logging in first if needed.
	 */
	PartnerConnection getConnection() throws ConnectionException;

	/**
	 * Logs out; a later getConnection logs in again.
	 */
	void shutdown();
}
