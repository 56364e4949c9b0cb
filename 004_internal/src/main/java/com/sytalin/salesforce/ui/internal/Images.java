/*
 * Holds a single shared instance of this AbstractImages subclass, with its image path set to the
 * relative "images" location.
 */
package com.sytalin.salesforce.ui.internal;

import com.subx.render.iapi.AbstractImages;

@SuppressWarnings("all")
public class Images extends AbstractImages {
	static final Images instance = new Images();

	public static Images instance() {
		return instance;
	}

	private Images() {
		super();
	}

	@Override
	public String getImagePath() {
		return "images";
	}
}
