// Stand-in for the absent host application: a grant definition under an optional parent grant.
package com.subx.general.core.api.role;

public class GrantFactory<S, C> implements IGrantFactory<S, C> {

	private final IGrantFactory<?, ?> parent;
	private final String id;
	private final String label;

	public GrantFactory(IGrantFactory<?, ?> parent, String id, String label) {
		this.parent = parent;
		this.id = id;
		this.label = label;
	}

	@Override
	public XGrant<S, C> create(S subject, C context) {
		return new XGrant<>(this, subject, context);
	}

	@Override
	public IGrantFactory<?, ?> getParent() {
		return parent;
	}

	@Override
	public String getLabel() {
		return label;
	}

	@Override
	public String toString() {
		return id;
	}

}
