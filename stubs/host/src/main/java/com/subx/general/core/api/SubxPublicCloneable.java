// Stand-in for the absent host application: an object with a public clone().
package com.subx.general.core.api;

public interface SubxPublicCloneable extends Cloneable {

	Object clone();
}
