// Stand-in for the absent host application: an icon painted with the registered decorators over a base icon.
package com.sytalin.ui.api.general;

import java.awt.Component;
import java.awt.Graphics;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.Icon;

public class QDecoratedIcon implements Icon {

	private static final List<IIconDecorator> sDecorators = new CopyOnWriteArrayList<>();

	private final Icon base;
	private final List<IIconDecorator> decorators = new ArrayList<>();
	private IHasDecoratedIcon owner;

	public static void registerDecorator(IIconDecorator decorator) {
		sDecorators.add(decorator);
	}

	public static List<IIconDecorator> getDecorators() {
		return List.copyOf(sDecorators);
	}

	/** Each registered decorator that can decorate the owner is cloned and set up for this icon. */
	public QDecoratedIcon(Icon base, IHasDecoratedIcon owner) {
		this.base = base;
		this.owner = owner;
		for (IIconDecorator decorator : sDecorators) {
			if (decorator.canDecorate(owner)) {
				IIconDecorator copy = decorator.clone();
				copy.setup(this);
				decorators.add(copy);
			}
		}
	}

	public IHasDecoratedIcon getOwner() {
		return owner;
	}

	@Override
	public void paintIcon(Component c, Graphics g, int x, int y) {
		base.paintIcon(c, g, x, y);
		for (IIconDecorator decorator : decorators) {
			decorator.paintIcon(this, c, g, x, y);
		}
	}

	@Override
	public int getIconWidth() {
		return base.getIconWidth();
	}

	@Override
	public int getIconHeight() {
		return base.getIconHeight();
	}

}
