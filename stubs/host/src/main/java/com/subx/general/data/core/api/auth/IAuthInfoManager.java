// Stand-in for the absent host application: credentials kept per URL for the session.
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

		@Override
		public AuthInfo getAuthInfo(String url) {
			return infos.get(url);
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
