/*
 * Stand-in for Google Play services' com.google.android.gms.games.Games: the Play Games clients of a
 * signed-in account. Their data is kept in memory per account (standin.GoogleAccount).
 */
package com.google.android.gms.games;

import android.app.Activity;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

public final class Games
{
	public static AchievementsClient getAchievementsClient(Activity activity, GoogleSignInAccount account)
	{
		return new AchievementsClient(activity, account.getId());
	}

	public static LeaderboardsClient getLeaderboardsClient(Activity activity, GoogleSignInAccount account)
	{
		return new LeaderboardsClient(activity, account.getId());
	}

	public static SnapshotsClient getSnapshotsClient(Activity activity, GoogleSignInAccount account)
	{
		return new SnapshotsClient(activity, account.getId());
	}
}
