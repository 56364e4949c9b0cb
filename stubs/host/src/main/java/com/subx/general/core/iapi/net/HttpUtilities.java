// Stand-in for the absent host application: HTTP helpers over httpclient5.
package com.subx.general.core.iapi.net;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

import org.apache.hc.client5.http.impl.classic.HttpClientBuilder;
import org.apache.hc.core5.http.HttpEntity;
import org.apache.hc.core5.http.io.entity.EntityUtils;

public class HttpUtilities {

	/** A builder that takes proxy, trust store and other settings from the JVM's system properties. */
	public static HttpClientBuilder createCustomClientBuilder(XProxyPreferences.Protocol protocol) {
		return HttpClientBuilder.create().useSystemProperties();
	}

	/** The entity's content as text (UTF-8 unless the entity says otherwise), or null without an entity. */
	public static String getEntityAsString(HttpEntity entity) throws IOException {
		try {
			return entity == null ? null : EntityUtils.toString(entity, StandardCharsets.UTF_8);
		} catch (org.apache.hc.core5.http.ParseException e) {
			throw new IOException(e);
		}
	}
}
