// Stand-in for the absent host application: paints a badge over the icons it can decorate; registered with QDecoratedIcon.
package com.sytalin.ui.api.general;

import java.awt.Component;
import java.awt.Graphics;

public interface IIconDecorator extends Cloneable {

	boolean canDecorate(IHasDecoratedIcon source);

	/** A fresh decorator for one icon; the registered one serves as the prototype. */
	IIconDecorator clone();

	void setup(QDecoratedIcon icon);

	void paintIcon(QDecoratedIcon icon, Component c, Graphics g, int x, int y);

}
