// Stand-in for the absent host application: tree whose double-click performs a widget action on the clicked node.
package com.subx.general.ui.iapi.widgets;

import com.subx.general.ui.api.actions.swing.AbstractInspectorAction;
import com.subx.general.ui.api.widgets.IWidget;
import com.subx.general.ui.iapi.actions.AbstractWidgetAction;

import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

public class Tree<T> extends JTree implements IWidget<T> {

	private AbstractWidgetAction<T> doubleClickAction;
	private boolean leavesOnly = true;

	public Tree(TreeModel model) {
		super(model);
		addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				TreePath path = getPathForLocation(e.getX(), e.getY());
				if (doubleClickAction == null || e.getClickCount() != 2 || !SwingUtilities.isLeftMouseButton(e) || path == null
						|| leavesOnly && !getModel().isLeaf(path.getLastPathComponent())) {
					return;
				}
				setSelectionPath(path);
				doubleClickAction.actionPerformed(new ActionEvent(Tree.this, ActionEvent.ACTION_PERFORMED, null));
			}
		});
	}

	public void setDoubleClickInspectorAction(AbstractWidgetAction<T> action) {
		doubleClickAction = action;
	}

	public void setActionForLeavesOnly(boolean leavesOnly) {
		this.leavesOnly = leavesOnly;
	}

	/** The selected node. */
	@SuppressWarnings("unchecked")
	@Override
	public T getValue() {
		TreePath path = getSelectionPath();
		return path != null ? (T) path.getLastPathComponent() : null;
	}

	@Override
	public AbstractInspectorAction<T> getInspectorAction() {
		return doubleClickAction;
	}
}
