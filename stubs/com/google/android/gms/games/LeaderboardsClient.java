// Stand-in for Google Play Games services, which no registry here serves: keeps the best score per leaderboard.
package com.google.android.gms.games;

import java.util.HashMap;
import java.util.Map;

public class LeaderboardsClient {
	private static final Map<String, Long> sScores = new HashMap<>();

	public void submitScore(String leaderboardId, long score) {
		// Higher always wins here; a real board may rank lower better.
		synchronized (LeaderboardsClient.class) { sScores.put(leaderboardId, Math.max(score, sScores.getOrDefault(leaderboardId, 0L))); }
	}
}
