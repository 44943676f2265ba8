/*
 * Stand-in for Google Play services' com.google.android.gms.games.snapshot.SnapshotMetadataChange: the
 * description and cover image a commit sets (null: left as it was).
 */
package com.google.android.gms.games.snapshot;

import android.graphics.Bitmap;

/**
 * Only a description and cover here; the Play Games builder also sets played time and progress.
 */
public class SnapshotMetadataChange
{
	private final String m_strDescription;
	private final Bitmap m_coverImage;

	private SnapshotMetadataChange(String strDescription, Bitmap coverImage)
	{
		m_strDescription = strDescription;
		m_coverImage = coverImage;
	}

	public String getDescription()
	{
		return m_strDescription;
	}

	public Bitmap getCoverImage()
	{
		return m_coverImage;
	}

	public static final class Builder
	{
		private String m_strDescription;
		private Bitmap m_coverImage;

		public Builder setDescription(String description)
		{
			m_strDescription = description;
			return this;
		}

		public Builder setCoverImage(Bitmap coverImage)
		{
			m_coverImage = coverImage;
			return this;
		}

		public SnapshotMetadataChange build()
		{
			return new SnapshotMetadataChange(m_strDescription, m_coverImage);
		}
	}
}
