// Stand-in for the absent host application: the application's internal view of a model.
package com.sytalin.engine.iapi;

import com.sytalin.engine.api.QModel;

public interface QInternalModel extends QModel {

	ModelManager getModelManager();

	interface ModelManager {

		/** Shows message (with title) to the user. */
		void alertUser(String message, String title);
	}
}
