// Stand-in for the absent host application: a grant definition.
package com.subx.general.core.api.role;

public interface IGrantFactory<S, C> {

	XGrant<S, C> create(S subject, C context);

	IGrantFactory<?, ?> getParent();

	String getLabel();

}
