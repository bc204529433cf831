// Stand-in for Google Play Games services, which no registry here serves: hands out the clients below.
package com.google.android.gms.games;

import android.app.Activity;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.Scope;

public class Games {
	public static final Scope SCOPE_GAMES_SNAPSHOTS = new Scope("https://www.googleapis.com/auth/drive.appdata");

	/**
	 * These getters ignore activity and account, unlike Play Games, whose clients act for that
	 * account.
	 */
	public static GamesClient getGamesClient(Activity activity, GoogleSignInAccount account) { return new GamesClient(); }
	public static AchievementsClient getAchievementsClient(Activity activity, GoogleSignInAccount account) { return new AchievementsClient(); }
	public static LeaderboardsClient getLeaderboardsClient(Activity activity, GoogleSignInAccount account) { return new LeaderboardsClient(); }
	public static SnapshotsClient getSnapshotsClient(Activity activity, GoogleSignInAccount account) { return new SnapshotsClient(); }
}
