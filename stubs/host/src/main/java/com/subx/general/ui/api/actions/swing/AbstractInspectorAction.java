// Stand-in for the absent host application: action holding the current value and options its widgets show.
package com.subx.general.ui.api.actions.swing;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/** Widgets listen for "currentValue", "currentOptions" and "enabled" changes. A Boolean value also sets SELECTED_KEY. */
public abstract class AbstractInspectorAction<T> extends AbstractSubxAction {

	private T currentValue;
	private List<T> currentOptions = new ArrayList<>();

	public T getCurrentValue() {
		return currentValue;
	}

	public List<T> getCurrentOptions() {
		return currentOptions;
	}

	public void setCurrentValue(T value) {
		T old = currentValue;
		currentValue = value;
		if (value instanceof Boolean) {
			putValue(SELECTED_KEY, value);
		}
		firePropertyChange("currentValue", old, value);
	}

	public void setCurrentOptions(Collection<? extends T> options) {
		List<T> old = currentOptions;
		currentOptions = options != null ? new ArrayList<>(options) : new ArrayList<>();
		firePropertyChange("currentOptions", old, currentOptions);
	}
}
