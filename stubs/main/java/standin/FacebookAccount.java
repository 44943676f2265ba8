/*
 * Stand-in side: the Facebook account signed in on the device's Facebook app (id, name, friends), and
 * every account Facebook's servers have seen in this process. The host console sets it with its
 * `facebook` line, the tests with signIn/signOut. With none signed in, a Facebook login is cancelled.
 */
package standin;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class FacebookAccount
{
	/** A friend of the account; m_bUsesApp: the friend plays this game too (an app user). */
	public static final class Friend
	{
		public final String m_strId;
		public final String m_strName;
		public final boolean m_bUsesApp;

		public Friend(String strId, String strName, boolean bUsesApp)
		{
			m_strId = strId;
			m_strName = strName;
			m_bUsesApp = bUsesApp;
		}
	}

	private static final Map<String, FacebookAccount> s_accounts = new HashMap<String, FacebookAccount>();
	private static FacebookAccount s_signedIn;

	public final String m_strId;
	public final String m_strName;
	public final List<Friend> m_friends;

	private FacebookAccount(String strId, String strName, List<Friend> friends)
	{
		m_strId = strId;
		m_strName = strName;
		m_friends = Collections.unmodifiableList(new ArrayList<Friend>(friends));
	}

	/** Signs the account in on the device (and makes it known to Facebook's servers). */
	public static synchronized FacebookAccount signIn(String strId, String strName, List<Friend> friends)
	{
		s_signedIn = new FacebookAccount(strId, strName, friends);
		s_accounts.put(strId, s_signedIn);
		Events.post("fb", "device account: " + s_signedIn);
		return s_signedIn;
	}

	/** Nobody signed in on the device any more; Facebook's servers still know the accounts. */
	public static synchronized void signOut()
	{
		s_signedIn = null;
		Events.post("fb", "device account: none");
	}

	public static synchronized FacebookAccount signedIn()
	{
		return s_signedIn;
	}

	/** The account with that Facebook id as Facebook's servers know it, or null. */
	public static synchronized FacebookAccount byId(String strId)
	{
		return strId == null ? null : s_accounts.get(strId);
	}

	/**
	 * The console line's words after "facebook": `<id> <name> [friendId:friendName[:noapp] ...]` signs
	 * that account in (":noapp" marks a friend who does not play the game), `none` signs out. Returns
	 * null when done (the "fb" event says what changed), else how to write the line.
	 */
	public static String consoleLine(String strArgs)
	{
		String[] words = strArgs == null ? new String[0] : strArgs.trim().split("\\s+");
		if (words.length == 1 && "none".equals(words[0]))
		{
			signOut();
			return null;
		}
		if (words.length < 2)
			return "usage: facebook <id> <name> [friendId:friendName[:noapp] ...] | facebook none";
		List<Friend> friends = new ArrayList<Friend>();
		for (int i = 2; i < words.length; i++)
		{
			String[] parts = words[i].split(":");
			if (parts.length < 2 || parts.length > 3 || (parts.length == 3 && !"noapp".equals(parts[2])))
				return "bad friend '" + words[i] + "': friendId:friendName[:noapp]";
			friends.add(new Friend(parts[0], parts[1], parts.length == 2));
		}
		signIn(words[0], words[1], friends);
		return null;
	}

	@Override
	public String toString()
	{
		StringBuilder sb = new StringBuilder(m_strId + " " + m_strName + ", " + m_friends.size() + " friend(s)");
		for (Friend f : m_friends)
			sb.append(' ').append(f.m_strId).append(':').append(f.m_strName).append(f.m_bUsesApp ? "" : ":noapp");
		return sb.toString();
	}
}
