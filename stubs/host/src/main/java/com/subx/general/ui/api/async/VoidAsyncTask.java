// Stand-in for the absent host application: a task without result: execute() off the event thread, then done() on it.
package com.subx.general.ui.api.async;

public abstract class VoidAsyncTask implements IAsyncTask<Void> {

	public interface Work {
		void run() throws Exception;
	}

	public static VoidAsyncTask create(Work work, Runnable then) {
		return new VoidAsyncTask() {
			public void execute() throws Exception {
				work.run();
			}

			public void done() {
				then.run();
			}
		};
	}

	public abstract void execute() throws Exception;

	public void done() {
	}

	@Override
	public Void run() throws Exception {
		execute();
		return null;
	}

	@Override
	public void success(Void value) {
		done();
	}
}
