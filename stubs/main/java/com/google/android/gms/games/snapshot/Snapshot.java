/*
 * Stand-in for Google Play services' com.google.android.gms.games.snapshot.Snapshot: an open saved game,
 * its metadata and contents. Nothing is kept until SnapshotsClient.commitAndClose.
 */
package com.google.android.gms.games.snapshot;

public class Snapshot
{
	private final SnapshotMetadata m_metadata;
	private final SnapshotContents m_contents;

	public Snapshot(SnapshotMetadata metadata, byte[] data)
	{
		m_metadata = metadata;
		m_contents = new SnapshotContents(data);
	}

	public SnapshotMetadata getMetadata()
	{
		return m_metadata;
	}

	public SnapshotContents getSnapshotContents()
	{
		return m_contents;
	}
}
