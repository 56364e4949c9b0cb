// Stand-in for the absent host application: constraints on input cells.
package com.sytalin.engine.api.constraint;

public interface QInputCellConstraintList {
}
