// Stand-in for the absent host application: the data import module's icons.
package com.sytalin.dataimport.ui.internal.matrix;

import com.subx.render.iapi.AbstractImages;

public class Images extends AbstractImages {

	private static final Images sInstance = new Images();

	public static Images instance() {
		return sInstance;
	}

	private Images() {
	}

	@Override
	public String getImagePath() {
		return "images";
	}

}
