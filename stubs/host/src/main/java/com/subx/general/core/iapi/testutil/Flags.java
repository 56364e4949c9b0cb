// Stand-in for the absent host application: switches set by automated tests.
package com.subx.general.core.iapi.testutil;

public class Flags {

	public static boolean cRunAutomatedTests = false;
}
