package com.sytalin.salesforce.core.soap.internal;

import com.sytalin.salesforce.core.api.ISFAuthInfoContext;
import com.sytalin.salesforce.core.internal.AbstractLoginConnection;
import com.sytalin.salesforce.core.internal.SalesforcePreferences;
import com.sforce.soap.partner.Connector;
import com.sforce.soap.partner.PartnerConnection;
import com.sforce.ws.ConnectionException;
import com.sforce.ws.ConnectorConfig;
import com.subx.general.core.api.context.XThreadContext;
import com.subx.general.data.core.api.auth.AuthInfo;
import com.subx.general.data.core.api.auth.AuthenticationException;
import com.subx.general.data.core.api.auth.AuthenticationServiceHelper;
import com.subx.general.data.core.api.auth.IAuthInfoContext;

import java.io.IOException;
import java.text.MessageFormat;

/**
 * Logs in with a username and password against a SOAP auth endpoint using the inherited
 * connectorConfig, connection and loggedIn fields. A connection is created lazily by
 * ensureLoggedIn, which asks the authentication service for credentials.
 */
public class SalesforceBasicLoginConnection extends AbstractLoginConnection {

	public SalesforceBasicLoginConnection(String authEndPoint) {
		super();
		connectorConfig = new ConnectorConfig();
		// Both endpoints start as the same URL; login copies the config's service endpoint onto
		// the connection's own config.
		connectorConfig.setAuthEndpoint(authEndPoint);
		connectorConfig.setServiceEndpoint(authEndPoint);
	}
	
    @Override
    public LoginResult login(AuthInfo authInfo) {
        try {
        	// Spaces are removed only when a username is present and the password passes
        	// isPasswordandToken, so "secret TOKEN" becomes "secretTOKEN"; otherwise the password
        	// is used unchanged.
        	String tempPassToken = authInfoHasAllValues(authInfo) ?
        			authInfo.getPassword().replace(" ", "") : authInfo.getPassword();
		
            connectorConfig.setUsername(authInfo.getUsername());
            connectorConfig.setPassword(tempPassToken);
            connection = Connector.newConnection(connectorConfig);

            // Every query and queryMore on this connection requests pages of BATCH_SIZE rows.
            connection.setQueryOptions(SalesforceWebServiceConnection.BATCH_SIZE);

            // This is only set after the connection is created, so a failed attempt leaves
            // loggedIn false and the next ensureLoggedIn tries again.
            loggedIn = true;
        } catch (Exception ex) {
            // Any failure, including a missing username or password, is turned into a result by
            // the inherited handler instead of propagating.
            return handleException(ex);
        }

        String serverUrl = connectorConfig.getServiceEndpoint();

        // SalesforceWebServiceConnection reads this endpoint from the connection and uses it as
        // the key for its shared describe cache.
        connection.getConfig().setServiceEndpoint(serverUrl);

        return new LoginResult(true, null);
    }
    
    @Override
    public PartnerConnection getConnection() throws ConnectionException {
        ensureLoggedIn();
        
        return connection;
    }

    public PartnerConnection ensureLoggedIn() throws ConnectionException {
        if (!loggedIn) {
            // The auth endpoint with "/" plus the version segment removed is the URL the
            // authentication service is asked about.
            String webServiceURL = connectorConfig.getAuthEndpoint().replace("/" + SalesforcePreferences.VERSION, "");
            IAuthInfoContext authContext = XThreadContext.cInstance.getContextObject(IAuthInfoContext.class);
            ISFAuthInfoContext sfAuthContext = XThreadContext.cInstance.getContextObject(ISFAuthInfoContext.class);
            
            // The Salesforce-specific context replaces the general one unless the general one
            // exists and is preemptive.
            if (sfAuthContext != null && (authContext == null || !authContext.isPreemptive())) {
            	authContext = sfAuthContext;
            }
            
            try {
                loggedIn = AuthenticationServiceHelper
                    .service(
                        authInfo -> {
                            // The callback logs in with the credentials the service supplies,
                            // passing false as the third AuthInfo argument. It turns a failed
                            // result into an AuthenticationException that carries the reason, so
                            // the service sees the attempt as failed.
                            LoginResult result = login(new AuthInfo(
                            		authInfo.getUsername(),
                            		authInfo.getPassword(),
                            		false
                        		));

                            boolean success = result.isLoginSuccessful();

                            if (!success) {
                                throw new AuthenticationException(
                                    MessageFormat.format(
                                            Messages.getString("SalesforceWebServiceConnection.13"), //$NON-NLS-1$
                                            result.getReason()));
                            }

                            return success;
                        },
                        webServiceURL,
                        authContext,
                        3);
            } catch (IOException e) {
                // Only the message of the IOException is kept in the ConnectionException.
                throw new ConnectionException(e.getMessage());
            }
        }

        return connection;
    }
	
	 private boolean authInfoHasAllValues(AuthInfo info) {
	   	 // True only when the username is non-null and the password passes isPasswordandToken.
	   	 return !(info.getUsername() == null || !(ISFAuthInfoContext.isPasswordandToken(info.getPassword())));
	 }

}
