// Stand-in for the absent host application: a task run off the event thread by AsyncUtilities; success/exception run on it.
package com.subx.general.ui.api.async;

import java.util.function.Consumer;

public interface IAsyncTask<T> {

	interface Work<T> {
		T run() throws Exception;
	}

	/** Runs on a background thread. */
	T run() throws Exception;

	default void success(T value) {
	}

	/** Rethrows by default, so AsyncUtilities shows the error. */
	default void exception(Exception e) throws Exception {
		throw e;
	}

	default boolean isCancelable() {
		return false;
	}

	default IAsyncTask<T> handle(Consumer<Exception> handler) {
		return wrap(this, handler, isCancelable());
	}

	default IAsyncTask<T> cancelable() {
		return wrap(this, null, true);
	}

	static <T> IAsyncTask<T> create(Work<T> work, Consumer<T> onSuccess) {
		return new IAsyncTask<T>() {
			public T run() throws Exception {
				return work.run();
			}

			public void success(T value) {
				onSuccess.accept(value);
			}
		};
	}

	private static <T> IAsyncTask<T> wrap(IAsyncTask<T> task, Consumer<Exception> handler, boolean cancelable) {
		return new IAsyncTask<T>() {
			public T run() throws Exception {
				return task.run();
			}

			public void success(T value) {
				task.success(value);
			}

			public void exception(Exception e) throws Exception {
				if (handler != null) {
					handler.accept(e);
				} else {
					task.exception(e);
				}
			}

			public boolean isCancelable() {
				return cancelable;
			}
		};
	}
}
