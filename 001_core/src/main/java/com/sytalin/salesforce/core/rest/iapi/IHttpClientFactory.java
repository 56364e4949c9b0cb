/*
 * Supplies the closeable HTTP client for each REST request.
 */
package com.sytalin.salesforce.core.rest.iapi;

import org.apache.hc.client5.http.impl.classic.CloseableHttpClient;

public interface IHttpClientFactory
{
    CloseableHttpClient createClient();
}
