package com.sytalin.salesforce.core.soap.internal;

/**
 * Immutable outcome of a login attempt; callers pass a null reason on success and a failure
 * message otherwise.
 */
public class LoginResult {

    private final boolean success;
    private final String reason;

    public LoginResult(boolean status, String reason) {
        success = status;
        this.reason = reason;
    }

    public boolean isLoginSuccessful() {
        return success;
    }

    public String getReason() {
        return reason;
    }

    @Override
    public String toString() {
        // The reason is only included in the text when the login failed.
        return "LoginResult: " + (success ? "successful" : "unsuccessful due to : " + reason);
    }
}
