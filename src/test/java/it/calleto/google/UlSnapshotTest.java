/*
 * Checks, on a snapshot built from a name and an empty byte array, that UlSnapshot reads it as
 * empty with no bytes, and that bytes written with setData read back unchanged and make it
 * non-empty.
 */
package it.calleto.google;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.android.gms.games.snapshot.Snapshot;

import org.junit.Test;

public class UlSnapshotTest
{
	@Test
	public void dataRoundTripsAndAnEmptySnapshotReadsAsNoBytes()
	{
		UlSnapshot snapshot = new UlSnapshot(new Snapshot("boaris", new byte[0]));
		assertTrue(snapshot.isEmpty());
		assertArrayEquals(new byte[0], snapshot.getData());
		snapshot.setData(new byte[] { 'b', 'o', 'a' });
		assertFalse(snapshot.isEmpty());
		assertArrayEquals(new byte[] { 'b', 'o', 'a' }, snapshot.getData());
	}
}
