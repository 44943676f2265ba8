/*
 * Stand-in for Google Play services' com.google.android.gms.games.snapshot.SnapshotMetadata: a saved
 * game's name (unique per account).
 */
package com.google.android.gms.games.snapshot;

public class SnapshotMetadata
{
	private final String m_strUniqueName;

	public SnapshotMetadata(String strUniqueName)
	{
		m_strUniqueName = strUniqueName;
	}

	public String getUniqueName()
	{
		return m_strUniqueName;
	}
}
