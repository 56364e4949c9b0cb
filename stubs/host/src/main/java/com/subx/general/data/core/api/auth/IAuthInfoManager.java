// Stand-in for the absent host application: credentials kept per site (scheme, host and port) for the session.
package com.subx.general.data.core.api.auth;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public interface IAuthInfoManager {

	AuthInfo getAuthInfo(String url);

	void setAuthInfo(String url, AuthInfo info);

	static IAuthInfoManager getInstance() {
		return InMemory.INSTANCE;
	}

	/** The session's store, kept in memory. */
	class InMemory implements IAuthInfoManager {

		static final InMemory INSTANCE = new InMemory();

		private static final Pattern SITE = Pattern.compile("[^:/]+://[^/]*");

		private final Map<String, AuthInfo> infos = new ConcurrentHashMap<>();

		/** The site a URL lies on; any URL on it finds what was kept for another. */
		private static String site(String url) {
			Matcher m = SITE.matcher(url);
			return m.lookingAt() ? m.group() : url;
		}

		/** The credentials kept for the url's site; none for no url. */
		@Override
		public AuthInfo getAuthInfo(String url) {
			return url == null ? null : infos.get(site(url));
		}

		@Override
		public void setAuthInfo(String url, AuthInfo info) {
			if (info == null) {
				infos.remove(site(url));
			} else {
				infos.put(site(url), info);
			}
		}
	}
}
