// Stand-in for Firebase Analytics, which no registry here serves: each event and its parameters go to the
// Android log (tag FirebaseAnalytics), e.g. "phase_changed phase_name=home".
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

public class FirebaseAnalytics {
	private static final FirebaseAnalytics sInstance = new FirebaseAnalytics();

	public static FirebaseAnalytics getInstance(Context context) {
		return sInstance;
	}

	public void logEvent(String name, Bundle params) {
		StringBuilder line = new StringBuilder(name);
		if (params != null)
			for (String key : params.keySet()) line.append(' ').append(key).append('=').append(params.get(key));
		Log.i("FirebaseAnalytics", line.toString());
	}
}
