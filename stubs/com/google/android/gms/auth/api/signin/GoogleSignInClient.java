// Stand-in for Google Sign-In, which no registry here serves. The sign-in intent is answered by whoever gets the
// activity result (no Google app is here to do it); signing out forgets the account.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.tasks.Task;

public class GoogleSignInClient {
	public static final String ACTION_SIGN_IN = "com.google.android.gms.auth.GOOGLE_SIGN_IN";

	public Intent getSignInIntent() {
		return new Intent(ACTION_SIGN_IN);
	}

	public Task<Void> signOut() {
		GoogleSignIn.sLastAccount = null;
		return new Task<Void>(null);
	}
}
