// Stand-in for the absent host application: marks a class of static script functions.
package com.subx.scripting.core.api;

public interface IScriptingCategory {
}
