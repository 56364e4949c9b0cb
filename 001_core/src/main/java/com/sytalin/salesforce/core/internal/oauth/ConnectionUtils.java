/*
 * Builds the HTTP client used for Salesforce calls and runs OAuth-authorized requests that must
 * finish within a fixed time. performWithTimeout gets a token from the AccessTokenSource, which
 * calls back into the request, then blocks the calling thread until the request reports done. One
 * shared scheduler thread cancels each request 60 seconds after it starts. The polling loop waits
 * on the shared lock object.
 */
package com.sytalin.salesforce.core.internal.oauth;

import com.nimbusds.oauth2.sdk.token.BearerAccessToken;
import com.sytalin.core.api.QModelDocumentApplication;
import com.subx.general.core.api.progress.TaskProgress;
import com.subx.general.core.iapi.SystemPropertyUtilities;
import com.subx.general.core.iapi.net.HttpUtilities;
import com.subx.general.core.iapi.net.XProxyPreferences;
import com.subx.oauth.sdk.api.AccessTokenSource;
import com.subx.oauth.sdk.api.OAuthProvider;
import com.subx.oauth.sdk.api.ServiceAPIRequest;

import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.function.BiConsumer;

import org.apache.hc.client5.http.impl.classic.CloseableHttpClient;
import org.apache.hc.client5.http.impl.classic.HttpClientBuilder;

public class ConnectionUtils
{
    /**
     * A request the polling loop can watch and the timeout can stop; isDone has to become true
     * after cancel for the timeout to end the wait in performWithTimeout.
     */
    public interface CancelableServiceAPIRequest extends ServiceAPIRequest
    {
        boolean isDone();
        void cancel();
    }

    private static final ScheduledExecutorService timeoutCanceler = Executors.newScheduledThreadPool(1);
    private static Object lock = new Object();

    private ConnectionUtils() {
    }

    /**
     * The user agent reads "Sytalin Modeler v<version> (<os.name>)", for example "Sytalin
     * Modeler v<version> (Linux)".
     */
    public static CloseableHttpClient createClient() {
        HttpClientBuilder builder = HttpUtilities.createCustomClientBuilder(XProxyPreferences.Protocol.HTTPS);
        StringBuilder uas = new StringBuilder("Sytalin Modeler v");
        uas.append(QModelDocumentApplication.cFactory.getInstance().getVersionString());
        uas.append(" (");
        uas.append(SystemPropertyUtilities.getProperty("os.name"));
        uas.append(")");
        builder.setUserAgent(uas.toString());
        return builder.build();
    }

    public static void performWithTimeout(AccessTokenSource tokenSource, OAuthProvider provider, CancelableServiceAPIRequest request) {
        // The 60-second clock starts here, before any token lookup.
        timeoutCanceler.schedule(request::cancel, 60, TimeUnit.SECONDS);
        BiConsumer<String, Map<String, Object>> perform = (token, params) -> request.perform(
                new BearerAccessToken(token).toAuthorizationHeader(), token, params);
        try {
            // The first try does not force a refresh; if the service rejects the token as not
            // authorized, the second call forces one.
            tokenSource.getAccessToken(provider, perform, request::handleError, false);
        } catch (ServiceAPIRequest.NotAuthorizedException e) {
            tokenSource.getAccessToken(provider, perform, request::handleError, true);
        }
        // Poll until the request finishes, the timeout cancels it, or the task is canceled
        while (!request.isDone()) {
            TaskProgress.checkCanceled();
            synchronized (lock) {
                try {
                    // Waits at most 60 ms per pass, so a canceled task is noticed within about
                    // that interval.
                    lock.wait(60);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
        }
    }

}
