// Stand-in for the absent host application: the model that owns matrices.
package com.sytalin.engine.api;

public interface QModel {
}
