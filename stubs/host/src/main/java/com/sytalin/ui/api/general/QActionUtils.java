// Stand-in for the absent host application: looks up the UI objects of an action context.
package com.sytalin.ui.api.general;

import com.subx.general.ui.api.actions.context.IActionContext;
import com.sytalin.ui.api.QModelDocumentFrame;

import java.awt.Component;

public class QActionUtils {

	public static final QActionUtils cInstance = new QActionUtils();

	public Component getComponent(IActionContext context) {
		return context.getInterface(Component.class);
	}

	public QModelDocumentFrame getModelFrame(IActionContext context) {
		return context.getInterface(QModelDocumentFrame.class);
	}

}
