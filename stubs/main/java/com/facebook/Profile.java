/*
 * Stand-in for the Facebook SDK's Profile: the signed-in user's id and name, the picture URL for a size,
 * and the current profile, fetched from the Graph API for the current access token; its changes reach
 * every ProfileTracker.
 */
package com.facebook;

import android.net.Uri;

import java.util.ArrayList;

import org.json.JSONObject;

public final class Profile
{
	static Profile s_current;

	private final String m_strId;
	private final String m_strName;

	Profile(String strId, String strName)
	{
		m_strId = strId;
		m_strName = strName;
	}

	public static Profile getCurrentProfile()
	{
		return s_current;
	}

	/** Asks the Graph API for "me" of the current token; with no token the profile is cleared at once. */
	public static void fetchProfileForCurrentAccessToken()
	{
		AccessToken accessToken = AccessToken.getCurrentAccessToken();
		if (accessToken == null)
		{
			setCurrentProfile(null);
			return;
		}
		GraphRequest request = GraphRequest.newGraphPathRequest(accessToken, "me", new GraphRequest.Callback()
		{
			@Override
			public void onCompleted(GraphResponse response)
			{
				JSONObject me = response.getJSONObject();
				// A failed fetch leaves the profile as it was, as the real SDK does.
				if (me != null)
					setCurrentProfile(new Profile(me.optString("id"), me.optString("name")));
			}
		});
		request.getParameters().putString("fields", "id,name");
		GraphRequest.executeBatchAsync(new GraphRequestBatch(request));
	}

	static void setCurrentProfile(Profile profile)
	{
		Profile old = s_current;
		s_current = profile;
		if (old == null ? profile != null : !old.equals(profile))
		{
			for (ProfileTracker t : new ArrayList<ProfileTracker>(ProfileTracker.s_trackers))
				t.onCurrentProfileChanged(old, profile);
		}
	}

	public String getName()
	{
		return m_strName;
	}

	public Uri getProfilePictureUri(int width, int height)
	{
		return pictureUri(m_strId, width, height);
	}

	/** The Graph API's picture address of a user for a size, as the real SDK builds it. */
	static Uri pictureUri(String strUserId, int width, int height)
	{
		Uri.Builder builder = Uri.parse("https://graph.facebook.com").buildUpon().appendPath(strUserId).appendPath("picture");
		if (height > 0)
			builder.appendQueryParameter("height", String.valueOf(height));
		if (width > 0)
			builder.appendQueryParameter("width", String.valueOf(width));
		return builder.build();
	}

	@Override
	public boolean equals(Object o)
	{
		return o instanceof Profile && m_strId.equals(((Profile) o).m_strId) && m_strName.equals(((Profile) o).m_strName);
	}

	@Override
	public int hashCode()
	{
		return m_strId.hashCode();
	}
}
