// Stand-in for the absent host application: a URL typed by the user.
package com.subx.general.core.api;

import java.net.URI;
import java.net.URISyntaxException;

public class SubxURL {

	private final String text;

	public SubxURL(String text) {
		this.text = text;
	}

	/** True when the text is an absolute URL with a host. */
	public boolean isValid() {
		try {
			URI uri = new URI(text);
			return uri.isAbsolute() && uri.getHost() != null;
		} catch (URISyntaxException | NullPointerException e) {
			return false;
		}
	}

	@Override
	public String toString() {
		return text;
	}
}
