/*
 * Stand-in side: the Google Play Games app's screens that its client opens for result (achievements,
 * leaderboards, saved games). The screen lists the account's data from standin.GoogleAccount (the host
 * prints it as the screen opens). A person leaves it with `back` (result cancelled); on the saved-games screen they
 * may instead choose "new save" (`gpg new`) or a saved game (`gpg pick <name>`), see answer().
 */
package standin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.google.android.gms.games.SnapshotsClient;

import java.util.Map;

public class PlayGamesScreen extends Activity
{
	public static final String ACHIEVEMENTS = "achievements";
	public static final String LEADERBOARDS = "leaderboards";
	public static final String SAVED_GAMES = "saved games";

	public static final String EXTRA_SCREEN = "standin.playgames.screen";
	public static final String EXTRA_ACCOUNT = "standin.playgames.account";
	public static final String EXTRA_ALLOW_ADD = "standin.playgames.allowAdd";

	public static Intent intent(Context context, String strScreen, String strAccountId)
	{
		Intent intent = new Intent(context, PlayGamesScreen.class);
		intent.putExtra(EXTRA_SCREEN, strScreen);
		intent.putExtra(EXTRA_ACCOUNT, strAccountId);
		return intent;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		String strScreen = getIntent().getStringExtra(EXTRA_SCREEN);
		GoogleAccount account = GoogleAccount.of(getIntent().getStringExtra(EXTRA_ACCOUNT));
		StringBuilder sb = new StringBuilder("Play Games " + strScreen + " of " + account + ":");
		synchronized (account)
		{
			if (ACHIEVEMENTS.equals(strScreen))
			{
				for (String strId : account.m_setUnlocked)
					sb.append("\n  ").append(strId).append(" unlocked");
				for (Map.Entry<String, Integer> e : account.m_mapSteps.entrySet())
					sb.append("\n  ").append(e.getKey()).append(": ").append(e.getValue()).append(" steps");
			}
			else if (LEADERBOARDS.equals(strScreen))
			{
				for (Map.Entry<String, Long> e : account.m_mapBestScores.entrySet())
					sb.append("\n  ").append(e.getKey()).append(": best ").append(e.getValue());
			}
			else
			{
				if (getIntent().getBooleanExtra(EXTRA_ALLOW_ADD, false))
					sb.append("\n  [new save]  (gpg new)");
				for (Map.Entry<String, GoogleAccount.SavedGame> e : account.m_mapSavedGames.entrySet())
					sb.append("\n  ").append(e.getKey()).append(": ").append(e.getValue().m_strDesc)
							.append(", ").append(e.getValue().m_data.length).append(" bytes  (gpg pick ").append(e.getKey()).append(")");
			}
		}
		sb.append("\n  (back to close)");

		TextView view = new TextView(this);
		view.setText(sb);
		setContentView(view);
	}

	/**
	 * Answers the saved-games screen on top: "new" chooses a new save, "pick &lt;name&gt;" a saved game.
	 * Returns null when done, else what is wrong.
	 */
	public static String answer(Activity top, String strAnswer)
	{
		if (!(top instanceof PlayGamesScreen) || !SAVED_GAMES.equals(top.getIntent().getStringExtra(EXTRA_SCREEN)))
			return "The Play Games saved-games screen is not open.";

		String[] words = strAnswer.trim().split("\\s+", 2);
		Intent data = new Intent();
		if (words[0].equals("new") && top.getIntent().getBooleanExtra(EXTRA_ALLOW_ADD, false))
		{
			data.putExtra(SnapshotsClient.EXTRA_SNAPSHOT_NEW, true);
		}
		else if (words[0].equals("pick") && words.length == 2)
		{
			GoogleAccount account = GoogleAccount.of(top.getIntent().getStringExtra(EXTRA_ACCOUNT));
			GoogleAccount.SavedGame saved;
			synchronized (account)
			{
				saved = account.m_mapSavedGames.get(words[1]);
			}
			if (saved == null)
				return "No saved game named " + words[1] + ".";
			data.putExtra(SnapshotsClient.EXTRA_SNAPSHOT_METADATA, words[1]);
		}
		else
		{
			return "Answer with: gpg new | gpg pick <name> (or back).";
		}
		top.setResult(RESULT_OK, data);
		top.finish();
		return null;
	}
}
