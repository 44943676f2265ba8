/*
 * Stand-in for Google Play services' com.google.android.gms.games.LeaderboardsClient: a leaderboard keeps
 * the account's best score, in memory. The leaderboards screen is standin.PlayGamesScreen.
 */
package com.google.android.gms.games;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import standin.GoogleAccount;
import standin.PlayGamesScreen;

/**
 * Scores stay in memory, higher always winning; a real Play Games leaderboard may rank lower
 * scores first.
 */
public class LeaderboardsClient
{
	private final Activity m_activity;
	private final String m_strAccountId;

	LeaderboardsClient(Activity activity, String strAccountId)
	{
		m_activity = activity;
		m_strAccountId = strAccountId;
	}

	public void submitScore(String leaderboardId, long score)
	{
		GoogleAccount account = GoogleAccount.of(m_strAccountId);
		synchronized (account)
		{
			Long lBest = account.m_mapBestScores.get(leaderboardId);
			if (lBest == null || score > lBest)
				account.m_mapBestScores.put(leaderboardId, score);
		}
	}

	public Task<Intent> getAllLeaderboardsIntent()
	{
		return Tasks.forResult(PlayGamesScreen.intent(m_activity, PlayGamesScreen.LEADERBOARDS, m_strAccountId));
	}
}
