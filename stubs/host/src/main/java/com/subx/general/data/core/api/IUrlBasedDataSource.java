// Stand-in for the absent host application: the URL allow-list of data sources (everything is allowed).
package com.subx.general.data.core.api;

public interface IUrlBasedDataSource {

	static boolean isAllowed(String url) {
		return true;
	}
}
