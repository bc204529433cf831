// Stand-in for Google Sign-In, which no registry here serves. A sign-in succeeds only when the result intent
// carries an account id (GoogleSignInAccount.EXTRA_ID); otherwise it fails with ApiException.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;

public class GoogleSignIn {
	/**
	 * Kept only in memory, so a new process starts signed out.
	 */
	static GoogleSignInAccount sLastAccount = null;

	public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
		return new GoogleSignInClient();
	}

	public static GoogleSignInAccount getLastSignedInAccount(Context context) {
		return sLastAccount;
	}

	public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
		if (data == null || data.getStringExtra(GoogleSignInAccount.EXTRA_ID) == null)
			return new Task<GoogleSignInAccount>(null, new ApiException("sign-in cancelled"));
		sLastAccount = new GoogleSignInAccount(data.getStringExtra(GoogleSignInAccount.EXTRA_ID),
				data.getStringExtra(GoogleSignInAccount.EXTRA_EMAIL), data.getStringExtra(GoogleSignInAccount.EXTRA_DISPLAY_NAME));
		return new Task<GoogleSignInAccount>(sLastAccount);
	}
}
