// Stand-in for the absent host application: base of a preferences group that reads and writes its own keys.
package com.subx.general.core.api.preferences;

import java.util.prefs.BackingStoreException;

public abstract class AbstractPreferencesGroup implements IPreferencesGroup {

	protected final String name;
	protected final IPreferences prefs;

	protected AbstractPreferencesGroup(String name, IPreferences prefs) {
		this.name = name;
		this.prefs = prefs;
		readPreferences();
	}

	protected abstract void readPreferences();

	protected abstract void writePreferences();

	@Override
	public void commit() {
		writePreferences();
		try {
			prefs.flush();
		} catch (BackingStoreException e) {
			throw new IllegalStateException(e);
		}
	}

	@Override
	public void rollBack() {
		readPreferences();
	}
}
