// Stand-in for Google Play Games saved games, which no registry here serves: the bytes of an opened snapshot.
package com.google.android.gms.games.snapshot;

import java.io.IOException;

public class SnapshotContents {
	private byte[] mData;

	SnapshotContents(byte[] data) {
		mData = data.clone();
	}

	public byte[] readFully() throws IOException { return mData.clone(); }

	public boolean writeBytes(byte[] data) {
		mData = data.clone();
		return true;
	}
}
