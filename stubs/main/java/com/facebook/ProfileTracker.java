/*
 * Stand-in for the Facebook SDK's ProfileTracker: tracks from its creation until stopTracking, and hears
 * every change of the current profile.
 */
package com.facebook;

import java.util.ArrayList;
import java.util.List;

public abstract class ProfileTracker
{
	static final List<ProfileTracker> s_trackers = new ArrayList<ProfileTracker>();

	public ProfileTracker()
	{
		s_trackers.add(this);
	}

	protected abstract void onCurrentProfileChanged(Profile oldProfile, Profile currentProfile);

	public void stopTracking()
	{
		s_trackers.remove(this);
	}
}
