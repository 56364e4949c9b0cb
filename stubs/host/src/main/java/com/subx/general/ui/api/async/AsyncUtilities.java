// Stand-in for the absent host application: runs tasks off the event thread (wait cursor meanwhile), results back on it.
package com.subx.general.ui.api.async;

import com.subx.general.core.api.OperationCanceledException;
import com.subx.general.core.iapi.util.ExceptionUtilities;
import com.subx.general.ui.api.swing.SOptionPane;
import com.sytalin.ui.iapi.spreadsheet.QSpreadsheetComponent;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.Window;
import java.util.concurrent.ExecutionException;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;

public class AsyncUtilities {

	/**
	 * Runs task.run() on a worker thread, then task.success(result) or task.exception(e) on the event thread. An
	 * exception that task.exception rethrows is shown in an error dialog (a cancellation silently ends it).
	 */
	public static <T> void run(Component component, String message, IAsyncTask<T> task) {
		Window window = component != null ? SwingUtilities.getWindowAncestor(component) : null;
		if (window != null) {
			window.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		}
		new SwingWorker<T, Void>() {
			@Override
			protected T doInBackground() throws Exception {
				return task.run();
			}

			@Override
			protected void done() {
				if (window != null) {
					window.setCursor(null);
				}
				T value;
				try {
					value = get();
				} catch (ExecutionException e) {
					fail(component, message, task, e.getCause() instanceof Exception ? (Exception) e.getCause() : e);
					return;
				} catch (InterruptedException e) {
					fail(component, message, task, new OperationCanceledException());
					return;
				}
				task.success(value);
			}
		}.execute();
	}

	/** Like run; the push task is not wrapped in a spreadsheet operation here. */
	public static void runInOperation(Component component, String message, QSpreadsheetComponent spreadsheet, VoidAsyncTask task) {
		run(component, message, task);
	}

	private static void fail(Component component, String message, IAsyncTask<?> task, Exception e) {
		try {
			task.exception(e);
		} catch (Exception x) {
			Throwable root = ExceptionUtilities.getRootCause(x);
			if (!(root instanceof OperationCanceledException)) {
				SOptionPane.showMessageDialog(component, String.valueOf(root.getMessage()), message, JOptionPane.ERROR_MESSAGE);
			}
		}
	}
}
