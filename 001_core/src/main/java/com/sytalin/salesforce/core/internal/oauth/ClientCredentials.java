/*
 * Loads a key from the first line of the class-relative resource client.txt at construction and
 * exposes it through getKey.
 */
package com.sytalin.salesforce.core.internal.oauth;

import com.subx.general.core.iapi.logging.StaticLoggerFactory;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

public class ClientCredentials {

    private String key;

    public ClientCredentials() {
        load();
    }

    private void load() {
        try (InputStream input = getClass().getResourceAsStream("client.txt"); BufferedReader reader = new BufferedReader(new InputStreamReader(input))) {
            key = reader.readLine();
        } catch (Exception e) {
            // On any failure, including a missing resource, the error is only logged and getKey
            // returns null.
            StaticLoggerFactory.getLogger(getClass()).error("Error reading the client credentials.", e);
        }
    }

    public String getKey() {
        return key;
    }
}
