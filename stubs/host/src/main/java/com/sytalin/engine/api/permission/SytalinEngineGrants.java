// Stand-in for the absent host application: the engine's grant definitions.
package com.sytalin.engine.api.permission;

import com.subx.general.core.api.role.GrantFactory;
import com.subx.general.core.api.role.IGrantFactory;
import com.sytalin.engine.api.QMatrix;
import com.sytalin.engine.api.QModel;

public final class SytalinEngineGrants {

	public static final IGrantFactory<QModel, QMatrix> cStructure = new GrantFactory<>(null, "structure", "Change model structure");

}
