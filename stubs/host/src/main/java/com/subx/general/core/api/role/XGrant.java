// Stand-in for the absent host application: a grant asked for on a subject in a context.
package com.subx.general.core.api.role;

public class XGrant<S, C> {

	private final IGrantFactory<S, C> factory;
	private final S subject;
	private final C context;

	public XGrant(IGrantFactory<S, C> factory, S subject, C context) {
		this.factory = factory;
		this.subject = subject;
		this.context = context;
	}

	public IGrantFactory<S, C> getFactory() {
		return factory;
	}

	public S getSubject() {
		return subject;
	}

	public C getContext() {
		return context;
	}

}
