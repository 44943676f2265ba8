/*
 * Stand-in for Google Analytics' com.google.android.gms.analytics.Tracker: keeps the tracker's own fields
 * (tracking id, screen name, and what set() puts, e.g. &uid, &cu) and sends each hit, merged with them,
 * as one event of kind "ga" (standin.Events): a JSON object of the Measurement Protocol fields, e.g.
 * {"t":"event","tid":"UA-1","ec":"UX","ea":"User Sign In"}. Empty fields are left out.
 */
package com.google.android.gms.analytics;

import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;

public class Tracker
{
	private final Map<String, String> m_mapFields = new LinkedHashMap<String, String>();

	Tracker(String strTrackingId)
	{
		m_mapFields.put("&tid", strTrackingId);
	}

	/** The device stood in for has no advertising id, so there is nothing to add to the hits. */
	public void enableAdvertisingIdCollection(boolean enabled)
	{
	}

	public void set(String key, String value)
	{
		m_mapFields.put(key, value);
	}

	public void setScreenName(String screenName)
	{
		m_mapFields.put("&cd", screenName);
	}

	public void send(Map<String, String> params)
	{
		Map<String, String> hit = new LinkedHashMap<String, String>();
		hit.put("&t", params.get("&t"));
		hit.putAll(m_mapFields);
		hit.putAll(params);

		JSONObject jObj = new JSONObject();
		try
		{
			for (Map.Entry<String, String> e : hit.entrySet())
			{
				if (e.getValue() != null && e.getValue().length() > 0)
					jObj.put(e.getKey().startsWith("&") ? e.getKey().substring(1) : e.getKey(), e.getValue());
			}
		}
		catch (org.json.JSONException e)
		{
			throw new IllegalStateException(e);
		}
		standin.Events.post("ga", jObj.toString());
	}
}
