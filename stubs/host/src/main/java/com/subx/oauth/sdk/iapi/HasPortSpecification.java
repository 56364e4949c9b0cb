// Stand-in for the absent host application's OAuth sign-in service: a provider whose redirect goes to a fixed local port.
package com.subx.oauth.sdk.iapi;

public interface HasPortSpecification {

	int getPort();
}
