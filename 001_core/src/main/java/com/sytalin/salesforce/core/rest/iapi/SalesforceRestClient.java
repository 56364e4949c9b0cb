/*
 * Sends authenticated HTTP requests to the Salesforce REST API and returns the replies as raw
 * strings, JSON objects or report objects. The GET, POST and PATCH helpers resolve a path against
 * either the base URL or the service URL and hand the request to doMethodRequest. That method runs
 * it through ConnectionUtils.performWithTimeout with the OAuth provider, which supplies the
 * Authorization header value. The result or error travels back in fields of an anonymous
 * RESTRequest, and errors are converted by handleException, which subclasses may override. The
 * batch methods build a single composite/batch body of at most BATCH_SIZE subrequests.
 */
package com.sytalin.salesforce.core.rest.iapi;

import com.sytalin.salesforce.core.api.SalesforceConnectionException;
import com.sytalin.salesforce.core.api.report.QSFReport;
import com.sytalin.salesforce.core.internal.oauth.ClientCredentials;
import com.sytalin.salesforce.core.internal.oauth.ConnectionUtils;
import com.sytalin.salesforce.core.internal.oauth.SalesforceOAuthProvider;
import com.sytalin.salesforce.core.internal.oauth.SalesforceUrls;
import com.sytalin.salesforce.core.rest.iapi.report.Report;
import com.sytalin.salesforce.core.rest.iapi.report.ReportDescription;
import com.sytalin.salesforce.core.rest.iapi.report.ReportType;
import com.subx.general.core.iapi.logging.StaticLoggerFactory;
import com.subx.general.core.iapi.net.HttpUtilities;
import com.subx.general.core.iapi.util.ExceptionUtilities;
import com.subx.general.core.iapi.util.StringUtilities;
import com.subx.oauth.sdk.api.OAuth;
import com.subx.oauth.sdk.api.OAuthProvider;
import com.subx.oauth.sdk.api.ServiceAPIRequest;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeoutException;

import org.apache.commons.lang3.tuple.Pair;
import org.apache.hc.client5.http.HttpResponseException;
import org.apache.hc.client5.http.classic.methods.HttpGet;
import org.apache.hc.client5.http.classic.methods.HttpPatch;
import org.apache.hc.client5.http.classic.methods.HttpPost;
import org.apache.hc.client5.http.classic.methods.HttpUriRequestBase;
import org.apache.hc.client5.http.impl.classic.CloseableHttpClient;
import org.apache.hc.client5.http.protocol.HttpClientContext;
import org.apache.hc.core5.http.ContentType;
import org.apache.hc.core5.http.HttpEntity;
import org.apache.hc.core5.http.io.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;

/**
 * A class to interact with the Salesforce REST API.
 * 
 * Note that the REST API includes a number of fluid endpoints that
 * will need to have their json parsed and mapped to our own classes.
 * If these endpoints should not fit our needs, the underlying doGet
 * and doPost methods can still be used as needed.
 * 
 * As always, consult the Salesforce API documentation thoroughly
 * before building any tools around the endpoints contained here.
 */
public class SalesforceRestClient {
    
    private static final Logger sLogger = StaticLoggerFactory.getLogger(SalesforceRestClient.class);
    
    /**
     * Base request that encapsulates either a result or an exception to be re-thrown.
     */
    protected static abstract class RESTRequest implements ConnectionUtils.CancelableServiceAPIRequest {

        /**
         * Set to true by setResult, setException and cancel, and by the finally block in perform,
         * and reported through isDone.
         */
        boolean done = false;

        /**
         * When non-null, doMethodRequest throws this instead of returning object.
         */
        Exception exception = null;
        
        /**
         * The raw response body text on success, which stays null if no result was recorded.
         */
        String object = null;

        void setException(Exception e) {
            this.exception = e;
            this.done = true;
        }
        void setResult(String jsonString) {
            this.object = jsonString;
            this.done = true;
        }
        
        @Override
        public boolean isDone() {
            return done;
        }
        
        @Override
        public void cancel() {
            // A timeout is recorded as an exception, so doMethodRequest throws it instead of
            // returning a null body.
            setException(new TimeoutException("Operation timed out before it could be completed."));
            done = true;
        }
    }

    /**
     * Limit on the subrequests in one composite/batch call, checked by getMultipleSObjectDescribe
     * and performBatchUpdate before anything is sent.
     */
    public static final int BATCH_SIZE = 25;
    private final OAuthProvider provider;
    private final IHttpClientFactory httpClientFactory;
    
    private final String baseUrl;
    private final String serviceUrl;

    public static SalesforceRestClient createDefaultClient(String baseUrl){
        
        ClientCredentials clientCreds = new ClientCredentials();
        String authUrl = SalesforceUrls.getAuthorizationURL(baseUrl);
        String tokenUrl = SalesforceUrls.getTokenURL(baseUrl);
        // Builds the OAuth provider from the default client credentials, with authorization and
        // token URLs derived from baseUrl, and requests the api and refresh_token scopes.
        OAuthProvider provider = new SalesforceOAuthProvider(clientCreds.getKey(), baseUrl, "sf", 
                                        authUrl, tokenUrl, baseUrl, new String[] {"api", "refresh_token"});
        return new SalesforceRestClient(provider, new DefaultHttpClientFactory(), baseUrl);
    }

    public SalesforceRestClient(OAuthProvider provider, IHttpClientFactory httpClientFactory, String baseUrl) {
        
        this.provider = provider;
        this.httpClientFactory = httpClientFactory;
        this.baseUrl = baseUrl;
        // Computed once here, and getURL uses it for every path that lacks a leading slash.
        this.serviceUrl = SalesforceUrls.getServiceBaseUrl(baseUrl);
        
    }

    public String getBaseUrl() {
        return baseUrl;
    }
    
    private String getURL(String path) {
        // A leading slash makes the path relative to the instance base URL, so /x becomes baseUrl
        // + /x, while sobjects becomes serviceUrl + sobjects.
        if (path.startsWith("/")) {
            return baseUrl + path;
        } else {
            return serviceUrl + path;
        }
    }
    
    protected String doMethodRequest(final HttpUriRequestBase method) {
        
        // perform returns nothing, so the anonymous request carries its outcome in its fields,
        // which this method reads after performWithTimeout returns.
        RESTRequest request = new RESTRequest() {

            @Override
            public void perform(String authHeaderValue, String rawToken, Map<String, Object> params) {
                                   
                // A new client is created for each perform call and is closed by
                // try-with-resources once the response handler has finished.
                try (CloseableHttpClient httpClient = httpClientFactory.createClient();){
                    HttpClientContext clientContext = HttpClientContext.create();
                    // The header value is set here rather than by the request builders, because it
                    // arrives as an argument when perform is invoked.
                    method.setHeader("Authorization", authHeaderValue);
                    httpClient.execute(method, clientContext, response -> {
                        
                        int statusCode = response.getCode();
                        // Any code below 300, such as 200 or 201, stores the body text as the
                        // result.
                        if (statusCode < 300) {
                            String data = HttpUtilities.getEntityAsString(response.getEntity());
                            this.setResult(data);
                            
                        } else if (statusCode == 401 || statusCode == 403) {
                            sLogger.warn("User not authorized with status code {}", statusCode);
                            // Thrown rather than recorded, so the failure leaves the response
                            // handler and reaches the catch below, which rethrows it out of
                            // perform.
                            throw new ServiceAPIRequest.NotAuthorizedException();
                        } else if (statusCode == 307) {
                            sLogger.warn("Got redirect status code 307");
                            // Report the redirect and suggest checking the preferences
                            setException(new HttpResponseException(statusCode, 
                                "URL was redirected. Check the Salesforce URL in preferences"));
                        } else {
                            
                            // For any other code the body is searched for a readable message: a
                            // non-empty message becomes a SalesforceConnectionException, and
                            // otherwise the status code and reason phrase go into an
                            // HttpResponseException.
                            String message = getMessage(response.getEntity());
                            sLogger.error("Received status code {}: {}: {}", statusCode,  response.getReasonPhrase(), message);
                            if(!StringUtilities.isNullorEmpty(message)) {
                                setException(new SalesforceConnectionException(message));
                            } else {
                                setException(new HttpResponseException(statusCode, response.getReasonPhrase()));
                            }
                        }
                        // The handler's return value is unused, and the outcome is passed on only
                        // through setResult and setException.
                        return null;
                    });
                    
                } catch (Exception e){
                    // Authorization failures skip setException so that they propagate out of
                    // perform, while every other failure, including I/O errors, is stored.
                    if(e instanceof ServiceAPIRequest.NotAuthorizedException) {
                        throw (ServiceAPIRequest.NotAuthorizedException)e;
                    }
                    setException(e);
                    
                } finally {
                    // Marks the request done on every path, including when an authorization
                    // failure is rethrown.
                    this.done = true;
                }     
            }

            /**
             * Different environments will sometimes return different errors & message structures.
             * Try to extract what we can from the response entity & fall back on just the reason
             * if that isn't available.
             */
            private String getMessage(HttpEntity entity) {
                String string;
                try {
                    string = HttpUtilities.getEntityAsString(entity);
                    if(string == null) return null;
                    String messageKey = "message"; // for json response content 
                    // A JSON array body yields the message of its first element, so
                    // [{"message":"Session expired"}] gives Session expired, while an empty array
                    // or a first element without a message gives null.
                    if(string.startsWith("[")){
                        JSONArray arr = new JSONArray(string);
                        if(!arr.isEmpty() && arr.getJSONObject(0).has("message")) {
                            return arr.getJSONObject(0).optString(messageKey);
                        } else {
                            return null;
                        }
                    } else if(string.startsWith("{")){
                        // A JSON object body gives its top-level message, or null if it has no
                        // message key.
                        JSONObject obj = new JSONObject(string);
                        if(obj.has("message")) {
                            return obj.optString(messageKey);
                        }else {
                            return null;
                        }                    
                    }else if(!ContentType.TEXT_PLAIN.isSameMimeType(ContentType.parseLenient(entity.getContentType()))) { // don't try to display html
                        return null;
                    }
                } catch (IOException | JSONException e) {
                    // A body that cannot be read or parsed also gives null, which leads to the
                    // same reason-phrase fallback.
                    return null;
                }
               
                return string;
                
            }

            @Override
            public void handleError(Exception e) {
                // Errors reported by the timeout helper are stored in the same way as failures
                // inside perform.
                setException(e);
            }
        };

        // Runs perform with the OAuth token source and provider, and cancel serves as the timeout
        // path.
        ConnectionUtils.performWithTimeout(OAuth.getTokenSource(), provider, request);
        
        // A recorded exception takes precedence over any stored body and is converted by
        // handleException before it is thrown.
        if (request.exception != null) {
            throw handleException(request.exception);
        }
        return request.object;
    }
    
    /**
     * Allow our subclass to change exceptions from executing methods into runtime ones as appropriate
     */
    protected RuntimeException handleException(Exception e) {
        return ExceptionUtilities.asRuntime(e);
    }
    
    public String doGet(String path) {
        
        String url = getURL(path);
        HttpGet method = new HttpGet(url);
        // Every request asks for JSON, and the parsing helpers below depend on receiving it.
        method.setHeader("Accept", ContentType.APPLICATION_JSON.toString());
        return doMethodRequest(method);
        
    }
    
    public String doPost(String path, String postData, String contentType) {
        
        String url = getURL(path);
        HttpPost method = new HttpPost(url);
        method.setHeader("Accept", ContentType.APPLICATION_JSON.toString());     
        // When postData is null, neither a body nor a Content-type header is sent.
        if(postData != null){
            method.setEntity(new StringEntity(postData, StandardCharsets.UTF_8));
            method.setHeader("Content-type", contentType);
        }
        return doMethodRequest(method);
        
    }
    
    public String doPatch(String path, String data, String contentType) {
       
        String url = getURL(path);
        HttpPatch method = new HttpPatch(url);
        method.setHeader("Accept", ContentType.APPLICATION_JSON.toString());
        // As with POST, null data sends a PATCH that has no body and no Content-type header.
        if(data != null){
            method.setEntity(new StringEntity(data, StandardCharsets.UTF_8));
            method.setHeader("Content-type", contentType);
        }
        return doMethodRequest(method);
              
    }
    
    public List<QSFReport> getRecentlyViewedReports(){
        
        // The reply is parsed as a JSON array with one report per element, so a body that is not
        // an array makes the JSONArray constructor throw.
        String obj = doGet("analytics/reports");
        JSONArray arr = new JSONArray(obj);
        List<QSFReport> reports = new ArrayList<>();
        for (int ct=0; ct<arr.length(); ct++) {
            reports.add(new Report(arr.getJSONObject(ct)));
        }
        return reports;
 
    }
    
    public List<ReportType> getReportTypes(){
        
        String obj = doGet("analytics/reportTypes");
        JSONArray arr = new JSONArray(obj);
        List<ReportType> reportTypes = new ArrayList<>();
        for (int ct=0; ct<arr.length(); ct++) {
            reportTypes.add(new ReportType(arr.getJSONObject(ct)));
        }
        return reportTypes;
 
    }
    
    public ReportDescription getReportDescription(String id){

        // MessageFormat inserts the id as a string, so an id of 00O1 gives the path
        // analytics/reports/00O1/describe.
        String path = MessageFormat.format("analytics/reports/{0}/describe", id);
        String str = doGet(path);
        JSONObject obj = new JSONObject(str);                 
        return new ReportDescription(obj);  
 
    }
    
    public JSONObject getReportData(String reportId) {

        String path = MessageFormat.format("analytics/reports/{0}", reportId);
        String result = doGet(path);
        return new JSONObject(result);
    }

    public JSONObject getReportData(JSONObject dataRequest) {
 
        String data = dataRequest.toString();
        // Posts the report query as JSON and parses the reply into a JSONObject.
        String result = doPost("analytics/reports/query", data, ContentType.APPLICATION_JSON.toString());
        return new JSONObject(result);
    }
    
    public JSONObject getSObjects(){
        
        String result = doGet("sobjects");
        return new JSONObject(result);
        
    }
    
    public JSONObject getSObjectDescribe(String name){
        
        String result = doGet(MessageFormat.format("sobjects/{0}/describe", name));
        return new JSONObject(result);
        
    }
    
    public JSONObject getMultipleSObjectDescribe(List<String> names){
        
        // More than 25 names are rejected before any request is made, while exactly 25 are allowed
        // and an empty list sends an empty batch.
        if(names.size() > BATCH_SIZE){ 
            throw new IllegalArgumentException("Maximum number of subrequests is 25");
        }
        JSONObject postData = composeCompositeDescribeData(names);
        String result = doPost("composite/batch", postData.toString(), ContentType.APPLICATION_JSON.toString());
        return new JSONObject(result);
        
    }
    
    private JSONObject composeCompositeDescribeData(List<String> names){
        
        List<JSONObject> subRequests = new ArrayList<>();
        for(String objectName : names){
            // Subrequest URLs begin with the API version instead of a full URL, so the name
            // Account gives VERSION/sobjects/Account/describe.
            String url = MessageFormat.format("{0}/sobjects/{1}/describe", SalesforceUrls.VERSION, objectName);
            JSONObject subRequest = new JSONObject();
            subRequest.put("method", "GET");
            subRequest.put("url", url);
            subRequests.add(subRequest);
        }
        JSONArray arr = new JSONArray(subRequests);
        JSONObject object = new JSONObject();
        // putOnce on a new object cannot collide with an existing key, so here it acts as a plain
        // put.
        object.putOnce("batchRequests", arr);
        return object;
        
    }
    
    public void updateObject(String objectType, String objectId, JSONObject updateJson){
        
        String path = MessageFormat.format("sobjects/{0}/{1}", objectType, objectId);
        // The PATCH reply body is discarded, but failures still surface as exceptions thrown by
        // doMethodRequest.
        doPatch(path, updateJson.toString(), ContentType.APPLICATION_JSON.toString());
        
    }
    
    /**
     * Performs a batch update of record fields. Per Salesforce specifications a maximum of 25 changes will
     * be made at a time by this method, errors will be thrown for more than 25 entries.
     */
    public JSONObject performBatchUpdate(Map<Pair<String, String>, JSONObject> changes){
        
        // The same limit of 25 applies here, and it is checked before any request is made.
        if(changes.size() > BATCH_SIZE){ 
            throw new IllegalArgumentException("Maximum number of subrequests is 25");
        }
        JSONObject postData = composeCompositeUpdate(changes);
        String result = doPost("composite/batch", postData.toString(), ContentType.APPLICATION_JSON.toString());
        return new JSONObject(result);
        
    }
    
    private JSONObject composeCompositeUpdate(Map<Pair<String, String>, JSONObject> changes){
        
        List<JSONObject> subRequests = new ArrayList<>();
        for(Pair<String, String> keyPair: changes.keySet() ){
            // Each key is read as record id and object type, with the value as the type and the
            // key as the id, so Pair.of("001x", "Account") gives VERSION/sobjects/Account/001x.
            String url = MessageFormat.format("{0}/sobjects/{1}/{2}", SalesforceUrls.VERSION, keyPair.getValue(), keyPair.getKey());
            JSONObject subRequest = new JSONObject();
            subRequest.put("method", "PATCH");
            subRequest.put("url", url);
            // The change JSON for that record becomes the subrequest's richInput, and subrequests
            // follow the iteration order of the map's key set.
            subRequest.put("richInput", changes.get(keyPair));
            subRequests.add(subRequest);
        }
        JSONArray arr = new JSONArray(subRequests);
        JSONObject object = new JSONObject();
        object.putOnce("batchRequests", arr);
        return object;
        
    }

}
