/*
 * Stand-in for Unity's UnityPlayer: currentActivity, and UnitySendMessage, which hands each message meant
 * for the game's scripts to the host console (and the tests) as a "unity" event.
 */
package com.unity3d.player;

import android.app.Activity;

import standin.Events;

public class UnityPlayer
{
	public static Activity currentActivity;

	public static void UnitySendMessage(String strObject, String strMethod, String strMessage)
	{
		Events.post("unity", strObject + "." + strMethod + ": " + strMessage);
	}
}
