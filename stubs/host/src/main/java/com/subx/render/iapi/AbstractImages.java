// Stand-in for the absent host application: icons loaded from <image path>/<name> next to the subclass.
package com.subx.render.iapi;

import java.awt.image.BufferedImage;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.swing.ImageIcon;

public abstract class AbstractImages {

	private final Map<String, ImageIcon> icons = new ConcurrentHashMap<>();

	protected AbstractImages() {
	}

	/** Folder of the images, relative to the subclass's package. */
	public abstract String getImagePath();

	/** The icon, or a blank 16x16 icon when the file is missing. */
	public ImageIcon getIcon(String name) {
		return icons.computeIfAbsent(name, n -> {
			URL url = getClass().getResource(getImagePath() + "/" + n);
			return url != null ? new ImageIcon(url) : new ImageIcon(new BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB));
		});
	}
}
