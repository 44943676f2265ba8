/*
 * Stand-in side: the device's Google account (id, name, picture URL), which the host console
 * (`google <id> <name> [pictureUrl]`) and the tests set; with none set, Google sign-in is cancelled. Also
 * the Play Games data of each account, kept in memory by account id for as long as the process lives:
 * unlocked achievements, incremental steps, best leaderboard scores and saved games.
 */
package standin;

import android.graphics.Bitmap;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

public final class GoogleAccount
{
	private static final Map<String, GoogleAccount> s_accounts = new LinkedHashMap<String, GoogleAccount>();
	private static volatile GoogleAccount s_device;

	public final String m_strId;
	public volatile String m_strName;
	public volatile String m_strPictureUrl;

	public final Set<String> m_setUnlocked = new LinkedHashSet<String>();
	public final Map<String, Integer> m_mapSteps = new LinkedHashMap<String, Integer>();
	public final Map<String, Long> m_mapBestScores = new LinkedHashMap<String, Long>();
	public final Map<String, SavedGame> m_mapSavedGames = new LinkedHashMap<String, SavedGame>();

	/** One saved game (Play Games snapshot): its data, description, cover image and last change. */
	public static final class SavedGame
	{
		public final byte[] m_data;
		public final String m_strDesc;
		public final Bitmap m_cover;
		public final long m_lModified;

		public SavedGame(byte[] data, String strDesc, Bitmap cover, long lModified)
		{
			m_data = data;
			m_strDesc = strDesc;
			m_cover = cover;
			m_lModified = lModified;
		}
	}

	private GoogleAccount(String strId)
	{
		m_strId = strId;
	}

	/** Makes this the device's Google account; an account seen before keeps its Play Games data. */
	public static GoogleAccount set(String strId, String strName, String strPictureUrl)
	{
		GoogleAccount account = of(strId);
		account.m_strName = strName;
		account.m_strPictureUrl = strPictureUrl;
		s_device = account;
		return account;
	}

	/** No Google account on the device any more. */
	public static void remove()
	{
		s_device = null;
	}

	/** The device's Google account, or null. */
	public static GoogleAccount device()
	{
		return s_device;
	}

	/** The account with that id (its Play Games data), made empty the first time. */
	public static GoogleAccount of(String strId)
	{
		synchronized (s_accounts)
		{
			GoogleAccount account = s_accounts.get(strId);
			if (account == null)
			{
				account = new GoogleAccount(strId);
				s_accounts.put(strId, account);
			}
			return account;
		}
	}

	/**
	 * The console's `google` line: "&lt;id&gt; &lt;name...&gt; [http(s) picture URL]" makes that the device's
	 * Google account, "none" removes it. Returns null when done, else how to write the line.
	 */
	public static String consoleLine(String strArgs)
	{
		String[] words = strArgs == null ? new String[0] : strArgs.trim().split("\\s+");
		if (words.length == 1 && "none".equals(words[0]))
		{
			remove();
			Events.post("gpg", "No Google account on the device.");
			return null;
		}
		int nNameEnd = words.length > 2 && words[words.length - 1].startsWith("http") ? words.length - 1 : words.length;
		if (nNameEnd < 2)
			return "usage: google <id> <name> [pictureUrl] | google none";
		String strName = String.join(" ", java.util.Arrays.copyOfRange(words, 1, nNameEnd));
		GoogleAccount account = set(words[0], strName, nNameEnd < words.length ? words[nNameEnd] : null);
		Events.post("gpg", "Google account on the device: " + account + (account.m_strPictureUrl == null ? "" : ", picture " + account.m_strPictureUrl));
		return null;
	}

	@Override
	public String toString()
	{
		return m_strName + " (" + m_strId + ")";
	}
}
