// Stand-in for Google Play services' base library, which no registry here serves: a failed service call.
package com.google.android.gms.common.api;

public class ApiException extends Exception {
	public ApiException(String message) {
		super(message);
	}
}
