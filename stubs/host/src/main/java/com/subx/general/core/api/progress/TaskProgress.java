// Stand-in for the absent host application: progress reporting of the running task (nothing is shown).
package com.subx.general.core.api.progress;

public class TaskProgress {

	public static void beginTask(String name) {
	}

	public static void beginTask(int steps) {
	}

	public static void beginTask(String name, int steps) {
	}

	public static void update(String message) {
	}

	public static void update(double fraction) {
	}

	public static void increment() {
	}

	public static void endTask() {
	}

	public static void checkCanceled() {
	}
}
