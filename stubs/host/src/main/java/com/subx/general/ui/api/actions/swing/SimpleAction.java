// Stand-in for the absent host application: action running a Runnable, enabled by an optional Enabler on update().
package com.subx.general.ui.api.actions.swing;

import javax.swing.Icon;

public class SimpleAction extends AbstractSimpleAction {

	public interface Enabler {
		boolean isEnabled();
	}

	private final Runnable runnable;
	private final Enabler enabler;

	public SimpleAction(String name, Runnable runnable) {
		this(name, runnable, null);
	}

	public SimpleAction(String name, Runnable runnable, Enabler enabler) {
		super();
		putValue(NAME, name);
		this.runnable = runnable;
		this.enabler = enabler;
	}

	public SimpleAction(Icon icon, Runnable runnable) {
		this((String) null, runnable, null);
		setIcon(icon);
	}

	public SimpleAction(Runnable runnable, Enabler enabler) {
		this((String) null, runnable, enabler);
	}

	@Override
	protected void perform() {
		runnable.run();
	}

	@Override
	protected void updateAction() {
		super.updateAction();
		if (enabler != null) {
			setEnabled(enabler.isEnabled());
		}
	}
}
