// Stand-in for the absent host application: credentials kept per URL (and the URLs under it) for the session.
package com.subx.general.data.core.api.auth;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public interface IAuthInfoManager {

	AuthInfo getAuthInfo(String url);

	void setAuthInfo(String url, AuthInfo info);

	static IAuthInfoManager getInstance() {
		return InMemory.INSTANCE;
	}

	/** The session's store, kept in memory. */
	class InMemory implements IAuthInfoManager {

		static final InMemory INSTANCE = new InMemory();

		private final Map<String, AuthInfo> infos = new ConcurrentHashMap<>();

		/** The credentials kept for url, else those kept for the site it lies under (the longest such URL). */
		@Override
		public AuthInfo getAuthInfo(String url) {
			return infos.entrySet().stream().filter(e -> url.startsWith(e.getKey()))
					.max((a, b) -> a.getKey().length() - b.getKey().length()).map(Map.Entry::getValue).orElse(null);
		}

		@Override
		public void setAuthInfo(String url, AuthInfo info) {
			if (info == null) {
				infos.remove(url);
			} else {
				infos.put(url, info);
			}
		}
	}
}
