// Stand-in for the absent host application: the owner of a decorated icon (such as a matrix view).
package com.sytalin.ui.api.general;

public interface IHasDecoratedIcon {

	/** A decorator changed what it paints; the icon has to be repainted. */
	void iconDecorationChanged(IIconDecorator decorator);

}
