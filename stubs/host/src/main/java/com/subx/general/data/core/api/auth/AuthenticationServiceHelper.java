// Stand-in for the absent host application: runs a login with credentials from the store or the user, retrying on refusal.
package com.subx.general.data.core.api.auth;

import com.subx.general.core.api.OperationCanceledException;

import java.io.IOException;

public class AuthenticationServiceHelper {

	/** A call that needs credentials; throws AuthenticationException when they are refused. */
	public interface Service<T> {
		T perform(AuthInfo info) throws IOException;
	}

	/**
	 * Uses the credentials stored for url, else asks context. When the service refuses them, asks
	 * context whether to retry (which may also throw OperationCanceledException) and for new
	 * credentials, at most maxTries attempts in all; then the last refusal is thrown. A null answer
	 * from context cancels. Accepted credentials marked "save" are stored for url.
	 */
	public static <T> T service(Service<T> service, String url, IAuthInfoContext context, int maxTries) throws IOException {
		IAuthInfoManager manager = IAuthInfoManager.getInstance();
		AuthInfo info = manager.getAuthInfo(url);
		for (int attempt = 1;; attempt++) {
			if (info == null) {
				if (context == null) {
					throw new AuthenticationException("No credentials for " + url);
				}
				info = context.getAuthenticationInfo(url, null);
				if (info == null) {
					throw new OperationCanceledException();
				}
			}
			try {
				T result = service.perform(info);
				if (info.getSave()) {
					manager.setAuthInfo(url, info);
				}
				return result;
			} catch (AuthenticationException e) {
				if (attempt >= maxTries || context == null || !context.shouldRetry(url, e.getMessage())) {
					throw e;
				}
				info = context.getAuthenticationInfo(url, info);
				if (info == null) {
					throw new OperationCanceledException();
				}
			}
		}
	}
}
