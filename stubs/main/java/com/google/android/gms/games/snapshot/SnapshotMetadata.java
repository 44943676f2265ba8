/*
 * Stand-in for Google Play services' com.google.android.gms.games.snapshot.SnapshotMetadata: a saved
 * game's name (unique per account) and description.
 */
package com.google.android.gms.games.snapshot;

public class SnapshotMetadata
{
	private final String m_strUniqueName;
	private final String m_strDescription;

	public SnapshotMetadata(String strUniqueName, String strDescription)
	{
		m_strUniqueName = strUniqueName;
		m_strDescription = strDescription;
	}

	public String getUniqueName()
	{
		return m_strUniqueName;
	}

	public String getDescription()
	{
		return m_strDescription;
	}
}
