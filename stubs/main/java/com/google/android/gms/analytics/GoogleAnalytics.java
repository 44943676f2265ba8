/*
 * Stand-in for Google Analytics' com.google.android.gms.analytics.GoogleAnalytics: makes the trackers
 * (by tracking id, or from a tracker configuration xml whose string ga_trackingId names the id).
 */
package com.google.android.gms.analytics;

import android.content.Context;
import android.content.res.XmlResourceParser;

import org.xmlpull.v1.XmlPullParser;

public class GoogleAnalytics
{
	private static GoogleAnalytics s_instance;

	private final Context m_context;

	private GoogleAnalytics(Context context)
	{
		m_context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
	}

	public static synchronized GoogleAnalytics getInstance(Context context)
	{
		if (s_instance == null)
			s_instance = new GoogleAnalytics(context);
		return s_instance;
	}

	public Tracker newTracker(String trackingId)
	{
		return new Tracker(trackingId);
	}

	/** A tracker from a configuration xml: <string name="ga_trackingId">UA-...</string>. */
	public Tracker newTracker(int configResId)
	{
		String strTrackingId = null;
		try
		{
			XmlResourceParser parser = m_context.getResources().getXml(configResId);
			for (int ev = parser.getEventType(); ev != XmlPullParser.END_DOCUMENT; ev = parser.next())
			{
				if (ev == XmlPullParser.START_TAG && "string".equals(parser.getName())
						&& "ga_trackingId".equals(parser.getAttributeValue(null, "name")))
					strTrackingId = parser.nextText().trim();
			}
			parser.close();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return new Tracker(strTrackingId);
	}
}
