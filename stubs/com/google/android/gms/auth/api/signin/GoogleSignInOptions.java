// Stand-in for Google Sign-In, which no registry here serves: the options are accepted and not used.
package com.google.android.gms.auth.api.signin;

import com.google.android.gms.common.api.Scope;

public class GoogleSignInOptions {
	public static final GoogleSignInOptions DEFAULT_GAMES_SIGN_IN = new GoogleSignInOptions();

	public static class Builder {
		public Builder(GoogleSignInOptions options) {
		}

		public Builder requestScopes(Scope... scopes) { return this; }
		public Builder requestId() { return this; }
		public GoogleSignInOptions build() { return new GoogleSignInOptions(); }
	}
}
