/*
 * Shares login bookkeeping among connection providers. Subclasses log in and set the protected
 * connection and loggedIn fields. Failures go through handleException, and shutdown logs out and
 * resets both fields.
 */
package com.sytalin.salesforce.core.internal;

import com.sytalin.salesforce.core.api.SalesforceConnectionException;
import com.sytalin.salesforce.core.soap.internal.LoginResult;
import com.sforce.soap.partner.PartnerConnection;
import com.sforce.soap.partner.fault.ApiFault;
import com.sforce.ws.ConnectionException;
import com.sforce.ws.ConnectorConfig;

/**
 * Base of the login connections: holds the connector configuration, the connection and the
 * login state.
 */
public abstract class AbstractLoginConnection implements IConnectionProvider {

	protected ConnectorConfig connectorConfig;
	protected PartnerConnection connection;
	protected boolean loggedIn = false;

	protected AbstractLoginConnection() {
	}

	/**
	 * Turns a failed login into a result whose reason can be shown to the user. Salesforce faults
	 * read as the matching SalesforceConnectionException message.
	 */
	protected LoginResult handleException(Exception ex) {
		// State is cleared first, so a failed attempt never leaves a connection from an earlier
		// login in use.
		loggedIn = false;
		connection = null;
		String reason = (ex instanceof ApiFault) ? new SalesforceConnectionException((ApiFault) ex).getMessage() : ex.getMessage();
		// Falls back to toString when the exception has no message, so the result always carries
		// some reason.
		return new LoginResult(false, reason != null ? reason : ex.toString());
	}

	@Override
	public void shutdown() {
		if (loggedIn && connection != null) {
			try {
				connection.logout();
			} catch (ConnectionException e) {
				// The session is dropped here either way
			}
		}
		connection = null;
		loggedIn = false;
	}
}
