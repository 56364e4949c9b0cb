// Stand-in for the absent host application: panel whose update() runs its updatables and updates every widget and action button in it.
package com.subx.general.ui.api.widgets;

import com.subx.general.ui.api.actions.IUpdatable;

import java.awt.Component;
import java.awt.Container;
import java.awt.LayoutManager;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JPanel;

public class UpdatablePanel extends JPanel implements IUpdatable {

	private final List<IUpdatable> updatables = new ArrayList<>();

	public UpdatablePanel() {
	}

	public UpdatablePanel(LayoutManager layout) {
		super(layout);
	}

	public void addUpdatable(IUpdatable updatable) {
		updatables.add(updatable);
	}

	@Override
	public void update() {
		for (IUpdatable u : new ArrayList<>(updatables)) {
			u.update();
		}
		updateChildren(this);
	}

	/** Updates updatable descendants (they update their own children) and the actions of buttons. */
	private void updateChildren(Container container) {
		for (Component c : container.getComponents()) {
			if (c instanceof IUpdatable) {
				if (!updatables.contains(c)) {
					((IUpdatable) c).update();
				}
				continue;
			}
			if (c instanceof AbstractButton && ((AbstractButton) c).getAction() instanceof IUpdatable
					&& !updatables.contains(((AbstractButton) c).getAction())) {
				((IUpdatable) ((AbstractButton) c).getAction()).update();
			}
			if (c instanceof Container) {
				updateChildren((Container) c);
			}
		}
	}
}
