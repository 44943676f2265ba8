/*
 * Stand-in for the Facebook SDK's AccessTokenTracker: tracks from its creation until stopTracking, and
 * hears every change of the current access token.
 */
package com.facebook;

import java.util.ArrayList;
import java.util.List;

public abstract class AccessTokenTracker
{
	static final List<AccessTokenTracker> s_trackers = new ArrayList<AccessTokenTracker>();

	public AccessTokenTracker()
	{
		s_trackers.add(this);
	}

	protected abstract void onCurrentAccessTokenChanged(AccessToken oldAccessToken, AccessToken currentAccessToken);

	public void stopTracking()
	{
		s_trackers.remove(this);
	}
}
