// Stand-in for Google Play Games saved games, which no registry here serves: metadata changes are not kept.
package com.google.android.gms.games.snapshot;

public class SnapshotMetadataChange {
	public static final SnapshotMetadataChange EMPTY_CHANGE = new SnapshotMetadataChange();
}
