// Stand-in for Google Sign-In, which no registry here serves: the signed-in account, as the sign-in result
// intent carries it in the extras named here.
package com.google.android.gms.auth.api.signin;

public class GoogleSignInAccount {
	public static final String EXTRA_ID = "googleSignInAccount.id";
	public static final String EXTRA_EMAIL = "googleSignInAccount.email";
	public static final String EXTRA_DISPLAY_NAME = "googleSignInAccount.displayName";

	private final String mId;
	private final String mEmail;
	private final String mDisplayName;

	GoogleSignInAccount(String id, String email, String displayName) {
		mId = id;
		mEmail = email;
		mDisplayName = displayName;
	}

	public String getId() { return mId; }
	public String getEmail() { return mEmail; }
	public String getDisplayName() { return mDisplayName; }
}
