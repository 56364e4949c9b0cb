// Stand-in for the absent host application: the running application.
package com.sytalin.core.api;

public interface QModelDocumentApplication {

	Factory cFactory = new Factory();

	String getVersionString();

	class Factory {

		private final QModelDocumentApplication instance = () -> "1.0";

		public QModelDocumentApplication getInstance() {
			return instance;
		}
	}
}
