// Stand-in for the absent host application: result of a dialog (closing the window leaves Cancel).
package com.subx.general.core.api;

public class ReturnState {

	public enum State {
		OK, Cancel, Yes, No
	}

	public State result = State.Cancel;
}
