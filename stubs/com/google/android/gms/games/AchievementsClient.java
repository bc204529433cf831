// Stand-in for Google Play Games services, which no registry here serves: achievements reported on this machine
// are kept in memory, where a test reads them (getUnlocked, getSteps).
package com.google.android.gms.games;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class AchievementsClient {
	private static final Set<String> sUnlocked = new HashSet<>();
	private static final Map<String, Integer> sSteps = new HashMap<>();

	public static synchronized Set<String> getUnlocked() { return new HashSet<>(sUnlocked); }
	public static synchronized Map<String, Integer> getSteps() { return new HashMap<>(sSteps); }

	public void unlock(String id) {
		synchronized (AchievementsClient.class) { sUnlocked.add(id); }
	}

	/**
	 * Full steps never unlock here, unlike the real client.
	 */
	public void setSteps(String id, int steps) {
		synchronized (AchievementsClient.class) { sSteps.put(id, Math.max(steps, sSteps.getOrDefault(id, 0))); }
	}
}
