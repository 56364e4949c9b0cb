// Stand-in for the absent host application: a named group of preferences.
package com.subx.general.core.api.preferences;

import java.util.List;

public interface IPreferencesGroup {

	List<PreferenceKey> getKeys();

	void commit();

	void rollBack();
}
