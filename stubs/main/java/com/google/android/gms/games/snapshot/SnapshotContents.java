/*
 * Stand-in for Google Play services' com.google.android.gms.games.snapshot.SnapshotContents: the bytes
 * of an open saved game.
 */
package com.google.android.gms.games.snapshot;

import java.io.IOException;

public class SnapshotContents
{
	private byte[] m_data;

	SnapshotContents(byte[] data)
	{
		m_data = data;
	}

	public boolean writeBytes(byte[] content)
	{
		m_data = content.clone();
		return true;
	}

	public byte[] readFully() throws IOException
	{
		return m_data.clone();
	}
}
