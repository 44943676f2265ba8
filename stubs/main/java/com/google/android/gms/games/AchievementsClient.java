/*
 * Stand-in for Google Play services' com.google.android.gms.games.AchievementsClient: unlocks and steps
 * are recorded at once in the account's in-memory data; an unlock shows Play Games' "Achievement
 * unlocked" pop-up (a "gpg" event) the first time. The achievements screen is standin.PlayGamesScreen.
 */
package com.google.android.gms.games;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import standin.Events;
import standin.GoogleAccount;
import standin.PlayGamesScreen;

public class AchievementsClient
{
	private final Activity m_activity;
	private final String m_strAccountId;

	AchievementsClient(Activity activity, String strAccountId)
	{
		m_activity = activity;
		m_strAccountId = strAccountId;
	}

	public void unlock(String id)
	{
		GoogleAccount account = GoogleAccount.of(m_strAccountId);
		synchronized (account)
		{
			if (!account.m_setUnlocked.add(id))
				return;
		}
		Events.post("gpg", "Achievement unlocked: " + id);
	}

	public void increment(String id, int numSteps)
	{
		GoogleAccount account = GoogleAccount.of(m_strAccountId);
		synchronized (account)
		{
			Integer nSteps = account.m_mapSteps.get(id);
			account.m_mapSteps.put(id, (nSteps == null ? 0 : nSteps) + numSteps);
		}
	}

	public Task<Intent> getAchievementsIntent()
	{
		return Tasks.forResult(PlayGamesScreen.intent(m_activity, PlayGamesScreen.ACHIEVEMENTS, m_strAccountId));
	}
}
