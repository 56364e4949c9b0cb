// Stand-in for the absent host application: widget action bound to a getter, a setter and optional options and enabler.
package com.subx.general.ui.iapi.actions;

import com.subx.general.ui.api.widgets.IWidget;

import java.util.Collection;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;
import java.util.function.Supplier;

/** update() reads enabler, options and getter into the action; a widget edit calls the setter with the widget's value. */
public class ValueAction<T> extends AbstractWidgetAction<T> {

	public interface BooleanSetter {
		void set(boolean value);
	}

	private final Supplier<T> getter;
	private final Consumer<T> setter;
	private final Supplier<? extends Collection<? extends T>> options;
	private BooleanSupplier enabler;

	public ValueAction(Supplier<T> getter, Consumer<T> setter) {
		this(getter, setter, null);
	}

	public ValueAction(Supplier<T> getter, Consumer<T> setter, Supplier<? extends Collection<? extends T>> options) {
		this.getter = getter;
		this.setter = setter;
		this.options = options;
	}

	/** A labelled on/off value (check boxes, radio buttons, check menu items). */
	@SuppressWarnings("unchecked")
	public ValueAction(String label, BooleanSupplier getter, BooleanSetter setter) {
		this(() -> (T) Boolean.valueOf(getter.getAsBoolean()), v -> setter.set(Boolean.TRUE.equals(v)), null);
		putValue(NAME, label);
	}

	public ValueAction<T> setEnabler(BooleanSupplier enabler) {
		this.enabler = enabler;
		return this;
	}

	@Override
	protected void updateAction() {
		super.updateAction();
		if (enabler != null) {
			setEnabled(enabler.getAsBoolean());
		}
		if (options != null) {
			setCurrentOptions(options.get());
		}
		setCurrentValue(getter.get());
	}

	@Override
	protected void performAction(IWidget<T> widget) {
		setter.accept(widget.getValue());
	}
}
