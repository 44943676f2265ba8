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
	private final Context m_context;

	private GoogleAnalytics(Context context)
	{
		m_context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
	}

	/** The app's analytics (no state of its own here beyond the context, so each call may make one). */
	public static GoogleAnalytics getInstance(Context context)
	{
		return new GoogleAnalytics(context);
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
