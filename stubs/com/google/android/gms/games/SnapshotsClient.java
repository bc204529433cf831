// Stand-in for Google Play Games saved games, which no registry here serves: snapshots are kept in memory by
// name (read back with getStored). Opening one that is missing creates it empty when asked; a commit stores its
// bytes, a discard drops the changes; there are never conflicts. A test's own call (failCommits) makes commits fail.
package com.google.android.gms.games;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.games.snapshot.Snapshot;
import com.google.android.gms.games.snapshot.SnapshotMetadata;
import com.google.android.gms.games.snapshot.SnapshotMetadataChange;
import com.google.android.gms.tasks.Task;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class SnapshotsClient {
	public static final int RESOLUTION_POLICY_MANUAL = -1;

	private static final Map<String, byte[]> sStore = new HashMap<>();
	private static boolean sFailCommits = false;

	public static class DataOrConflict<T> {
		private final T mData;

		DataOrConflict(T data) { mData = data; }

		public boolean isConflict() { return false; }
		public SnapshotConflict getConflict() { return null; }
		public T getData() { return mData; }
	}

	public static class SnapshotConflict {
		public Snapshot getSnapshot() { return null; }
		public Snapshot getConflictingSnapshot() { return null; }
		public String getConflictId() { return null; }
	}

	public static synchronized byte[] getStored(String name) { return sStore.get(name); }
	public static synchronized void setStored(String name, byte[] data) { if (data == null) sStore.remove(name); else sStore.put(name, data.clone()); }
	public static synchronized void failCommits(boolean fail) { sFailCommits = fail; }

	public Task<DataOrConflict<Snapshot>> open(String name, boolean createIfNotFound, int conflictPolicy) {
		synchronized (SnapshotsClient.class) {
			byte[] stored = sStore.get(name);
			if (stored == null && !createIfNotFound)
				return new Task<DataOrConflict<Snapshot>>(null, new ApiException("snapshot not found: " + name));
			return new Task<>(new DataOrConflict<>(new Snapshot(name, stored != null ? stored : new byte[0])));
		}
	}

	public Task<DataOrConflict<Snapshot>> resolveConflict(String conflictId, Snapshot snapshot) {
		return new Task<>(new DataOrConflict<>(snapshot));
	}

	/**
	 * A snapshot stays usable after commit here; the real client closes it.
	 */
	public Task<SnapshotMetadata> commitAndClose(Snapshot snapshot, SnapshotMetadataChange change) {
		synchronized (SnapshotsClient.class) {
			try {
				if (sFailCommits) throw new IOException("commit failed");
				sStore.put(snapshot.getName(), snapshot.getSnapshotContents().readFully());
				return new Task<>(new SnapshotMetadata());
			} catch (IOException e) {
				return new Task<SnapshotMetadata>(null, new ApiException(e.getMessage()));
			}
		}
	}

	public Task<Void> discardAndClose(Snapshot snapshot) {
		return new Task<Void>(null);
	}
}
