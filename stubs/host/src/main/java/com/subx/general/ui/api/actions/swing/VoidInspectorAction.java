// Stand-in for the absent host application: inspector action running a Runnable, enabled by an optional supplier.
package com.subx.general.ui.api.actions.swing;

import java.awt.event.ActionEvent;
import java.util.function.BooleanSupplier;

public class VoidInspectorAction extends AbstractInspectorAction<Void> {

	private final Runnable runnable;
	private final BooleanSupplier enabler;

	public VoidInspectorAction(String name, Runnable runnable) {
		this(name, runnable, null);
	}

	public VoidInspectorAction(String name, Runnable runnable, BooleanSupplier enabler) {
		putValue(NAME, name);
		this.runnable = runnable;
		this.enabler = enabler;
	}

	@Override
	protected void doAction(ActionEvent e) {
		runnable.run();
	}

	@Override
	protected void updateAction() {
		super.updateAction();
		if (enabler != null) {
			setEnabled(enabler.getAsBoolean());
		}
	}
}
