// Stand-in for the absent host application: the event passed to a context action.
package com.subx.general.ui.api.actions;

public class XActionEvent {
}
