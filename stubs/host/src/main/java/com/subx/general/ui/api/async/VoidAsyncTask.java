// Stand-in for the absent host application: a task without result: execute() off the event thread, then done() on it.
package com.subx.general.ui.api.async;

import java.util.function.Consumer;

public abstract class VoidAsyncTask implements IAsyncTask<Void> {

	public interface Work {
		void run() throws Exception;
	}

	private Consumer<Exception> handler;
	private boolean cancelable;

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

	@Override
	public void exception(Exception e) throws Exception {
		if (handler == null) {
			throw e;
		}
		handler.accept(e);
	}

	@Override
	public boolean isCancelable() {
		return cancelable;
	}

	@Override
	public VoidAsyncTask handle(Consumer<Exception> handler) {
		this.handler = handler;
		return this;
	}

	@Override
	public VoidAsyncTask cancelable() {
		cancelable = true;
		return this;
	}
}
