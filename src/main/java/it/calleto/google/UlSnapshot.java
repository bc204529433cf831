package it.calleto.google;

import com.google.android.gms.games.snapshot.Snapshot;

import java.io.IOException;

public class UlSnapshot
{

	private Snapshot mSnapshot = null;

	public UlSnapshot(Snapshot snapshot)
	{
		mSnapshot = snapshot;
	}

	public Snapshot getSnapshot()
	{
		return mSnapshot;
	}

	/**
	 * check if the snapshot holds no data.
	 * 
	 * @return true if there is nothing to read.
	 */
	public boolean isEmpty()
	{
		// Reads the full contents to decide; a snapshot that cannot be read counts as empty.
		return getData().length == 0;
	}

	/**
	 * read the snapshot contents.
	 * 
	 * @return the stored bytes, an empty array if none can be read.
	 */
	public byte[] getData()
	{
		try
		{
			byte[] data = mSnapshot.getSnapshotContents().readFully();
			if (data != null)
				return data;
		}
		catch (IOException e)
		{
		}
		// Both an IOException and a null read end here, so callers never get null.
		return new byte[0];
	}

	/**
	 * replace the snapshot contents; they are stored when the snapshot is committed.
	 * 
	 * @param data
	 */
	public void setData(byte[] data)
	{
		mSnapshot.getSnapshotContents().writeBytes(data);
	}

}
