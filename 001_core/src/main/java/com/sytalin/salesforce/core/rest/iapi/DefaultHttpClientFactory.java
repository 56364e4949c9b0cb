package com.sytalin.salesforce.core.rest.iapi;

import com.sytalin.core.api.QModelDocumentApplication;
import com.subx.general.core.iapi.SystemPropertyUtilities;
import com.subx.general.core.iapi.net.HttpUtilities;
import com.subx.general.core.iapi.net.XProxyPreferences;

import org.apache.hc.client5.http.impl.classic.CloseableHttpClient;
import org.apache.hc.client5.http.impl.classic.HttpClientBuilder;

/**
 * <code>DefaultHttpClientFactory</code> is the default implementation of the factory which
 * creates HttpClient instances carrying the application's user agent.
 */
public class DefaultHttpClientFactory implements IHttpClientFactory
{
    @Override
    public CloseableHttpClient createClient()
    {
        // A new client is built on every call; the caller owns it and must close it.
        HttpClientBuilder hcb = HttpUtilities.createCustomClientBuilder(XProxyPreferences.Protocol.HTTPS);

        // The resulting agent has the form "Sytalin Modeler v<version> (<os.name>)".
        StringBuilder uas = new StringBuilder("Sytalin Modeler v");
        uas.append(QModelDocumentApplication.cFactory.getInstance().getVersionString());
        uas.append(" (");
        uas.append(SystemPropertyUtilities.getProperty("os.name"));
        uas.append(")");
        hcb.setUserAgent(uas.toString());
        return hcb.build();
    }

}
