// Stand-in for Google Play Games saved games, which no registry here serves: what a commit reports.
package com.google.android.gms.games.snapshot;

public class SnapshotMetadata {
}
