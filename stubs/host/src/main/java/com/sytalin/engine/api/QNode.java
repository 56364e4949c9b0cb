// Stand-in for the absent host application: a node of a category.
package com.sytalin.engine.api;

public interface QNode {

	QCategory getCategory();

	String getName();

}
