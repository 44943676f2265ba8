/*
 * Stand-in for Google Play services' com.google.android.gms.games.SnapshotsClient: saved games, kept in
 * memory per account (standin.GoogleAccount). Opening a name never saved fails unless asked to create
 * it; a commit keeps the contents, description and cover. The saved-games screen is
 * standin.PlayGamesScreen; what the user chose there comes back in the result's extras.
 */
package com.google.android.gms.games;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.games.snapshot.Snapshot;
import com.google.android.gms.games.snapshot.SnapshotMetadata;
import com.google.android.gms.games.snapshot.SnapshotMetadataChange;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import standin.GoogleAccount;
import standin.PlayGamesScreen;

public class SnapshotsClient
{
	public static final String EXTRA_SNAPSHOT_METADATA = "com.google.android.gms.games.SNAPSHOT_METADATA";
	public static final String EXTRA_SNAPSHOT_NEW = "com.google.android.gms.games.SNAPSHOT_NEW";
	public static final int DISPLAY_LIMIT_NONE = -1;
	public static final int RESOLUTION_POLICY_MOST_RECENTLY_MODIFIED = 3;

	/** GamesClientStatusCodes.SNAPSHOT_NOT_FOUND */
	private static final int SNAPSHOT_NOT_FOUND = 26570;

	private final Activity m_activity;
	private final String m_strAccountId;

	SnapshotsClient(Activity activity, String strAccountId)
	{
		m_activity = activity;
		m_strAccountId = strAccountId;
	}

	/** An opened snapshot; with a resolution policy there is never a conflict left, so only the data. */
	public static class DataOrConflict<T>
	{
		private final T m_data;

		DataOrConflict(T data)
		{
			m_data = data;
		}

		public T getData()
		{
			return m_data;
		}
	}

	public Task<Intent> getSelectSnapshotIntent(String title, boolean allowAddButton, boolean allowDelete, int maxSnapshots)
	{
		Intent intent = PlayGamesScreen.intent(m_activity, PlayGamesScreen.SAVED_GAMES, m_strAccountId);
		intent.putExtra(PlayGamesScreen.EXTRA_ALLOW_ADD, allowAddButton);
		return Tasks.forResult(intent);
	}

	/** The saved game the user picked on the saved-games screen (its result extras), or null. */
	public static SnapshotMetadata getSnapshotFromBundle(Bundle extras)
	{
		String strName = extras == null ? null : extras.getString(EXTRA_SNAPSHOT_METADATA);
		return strName == null ? null : new SnapshotMetadata(strName);
	}

	public Task<DataOrConflict<Snapshot>> open(String fileName, boolean createIfNotFound, int conflictPolicy)
	{
		GoogleAccount account = GoogleAccount.of(m_strAccountId);
		GoogleAccount.SavedGame saved;
		synchronized (account)
		{
			saved = account.m_mapSavedGames.get(fileName);
		}
		if (saved == null && !createIfNotFound)
			return Tasks.forException(new ApiException(new Status(SNAPSHOT_NOT_FOUND, "Snapshot not found: " + fileName)));

		Snapshot snapshot = new Snapshot(new SnapshotMetadata(fileName), saved == null ? new byte[0] : saved.m_data);
		return Tasks.forResult(new DataOrConflict<Snapshot>(snapshot));
	}

	public Task<SnapshotMetadata> commitAndClose(Snapshot snapshot, SnapshotMetadataChange metadataChange)
	{
		String strName = snapshot.getMetadata().getUniqueName();
		GoogleAccount account = GoogleAccount.of(m_strAccountId);
		String strDesc;
		synchronized (account)
		{
			GoogleAccount.SavedGame old = account.m_mapSavedGames.get(strName);
			strDesc = metadataChange.getDescription() != null ? metadataChange.getDescription() : (old == null ? null : old.m_strDesc);
			account.m_mapSavedGames.put(strName, new GoogleAccount.SavedGame(readContents(snapshot), strDesc,
					metadataChange.getCoverImage() != null ? metadataChange.getCoverImage() : (old == null ? null : old.m_cover),
					System.currentTimeMillis()));
		}
		return Tasks.forResult(new SnapshotMetadata(strName));
	}

	public Task<Void> discardAndClose(Snapshot snapshot)
	{
		return Tasks.forResult(null);
	}

	private static byte[] readContents(Snapshot snapshot)
	{
		try
		{
			return snapshot.getSnapshotContents().readFully();
		}
		catch (java.io.IOException e)
		{
			throw new IllegalStateException(e);
		}
	}
}
