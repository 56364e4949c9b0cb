// Stand-in for the absent host application: an object that listeners can register with.
package com.subx.general.core.api.notification;

public interface INotifier {

	void addListener(IListener listener);
}
