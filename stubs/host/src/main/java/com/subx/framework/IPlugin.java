// Stand-in for the absent host application: plug-in lifecycle contract; the host calls start() and stop().
package com.subx.framework;

public interface IPlugin {

	String getId();

	void start() throws Exception;

	void stop() throws Exception;

	class Adapter implements IPlugin {

		public String getId() {
			return getClass().getName();
		}

		public void start() throws Exception {
		}

		public void stop() throws Exception {
		}
	}
}
