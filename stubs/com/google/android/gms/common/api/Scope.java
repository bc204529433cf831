// Stand-in for Google Play services' base library, which no registry here serves: an OAuth scope by name.
package com.google.android.gms.common.api;

public class Scope {
	public Scope(String uri) {
	}
}
