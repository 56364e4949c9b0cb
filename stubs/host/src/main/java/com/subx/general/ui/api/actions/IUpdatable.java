// Stand-in for the absent host application: something that refreshes itself from its model.
package com.subx.general.ui.api.actions;

public interface IUpdatable {

	void update();
}
