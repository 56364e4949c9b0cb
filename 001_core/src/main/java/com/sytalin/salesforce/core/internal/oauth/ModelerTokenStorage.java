/*
 * Token storage for Salesforce OAuth, passing fixed names to the SecureTokenStorage constructor.
 */
package com.sytalin.salesforce.core.internal.oauth;

import com.subx.oauth.sdk.iapi.SecureTokenStorage;

public class ModelerTokenStorage extends SecureTokenStorage
{
    public ModelerTokenStorage() {
        super("SalesforceOAuth", "com.sytalin.salesforce");
    }
}
