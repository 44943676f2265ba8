/*
 * Stand-in side: what the device would show a person (a Unity message, an analytics hit, a notification,
 * a screen or dialog). The stand-ins post here; the Unity host console prints each event and the tests
 * read them back.
 */
package standin;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BiConsumer;

public final class Events
{
	private static final List<String[]> s_events = new ArrayList<String[]>();

	/** Called for every event as it is posted (the console prints it). */
	public static volatile BiConsumer<String, String> listener;

	public static void post(String strKind, String strText)
	{
		synchronized (s_events)
		{
			s_events.add(new String[] { strKind, strText });
		}
		BiConsumer<String, String> l = listener;
		if (l != null)
			l.accept(strKind, strText);
	}

	public static List<String> all(String strKind)
	{
		List<String> list = new ArrayList<String>();
		synchronized (s_events)
		{
			for (String[] e : s_events)
				if (e[0].equals(strKind))
					list.add(e[1]);
		}
		return list;
	}

	public static void clear()
	{
		synchronized (s_events)
		{
			s_events.clear();
		}
	}
}
