// Stand-in for the absent host application: a grant asked for on a subject in a context.
package com.subx.general.core.api.role;

public class XGrant<S, C> {

	private final IGrantFactory<S, C> factory;

	public XGrant(IGrantFactory<S, C> factory, S subject, C context) {
		this.factory = factory;
	}

	public IGrantFactory<S, C> getFactory() {
		return factory;
	}

}
