// Stand-in for the absent host application: the script-side handle of a matrix.
package com.sytalin.scripting.core.sapi;

public interface Matrix {
}
