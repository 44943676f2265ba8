package com.bririvik.sdk2.def;

import com.bririvik.sdk2.DontProguard;

/**
 * A login type joins two bytes: the low byte is the account type (1 guest, 2 Picto, 3 Google+,
 * 4 Facebook), the high byte what the request does with it (1 login, 2 social connect, 3 guest account
 * change, 4 guest account restore, 5 social disconnect). 0x0104 is a Facebook login, 0x0302 a guest
 * account changed to a Picto account.
 */
public class LoginType implements DontProguard
{
	public static final int USE_LOGIN = 1;
	public static final int USE_SOCIAL_CONNECT = 2;
	public static final int USE_CHANGE_GUEST_ACCOUNT = 3;
	public static final int USE_RESTORE_GUEST_ACCOUNT = 4;
	public static final int USE_SOCIAL_DISCONNECT = 5;

	public static int getAccountType(int nLoginType)
	{
		return nLoginType & 0xff;
	}

	private static int getUse(int nLoginType)
	{
		return (nLoginType >> 8) & 0xff;
	}

	public static boolean isUseLogin(int nLoginType)
	{
		return getUse(nLoginType) == USE_LOGIN;
	}

	public static boolean isUseChangeGuestAccount(int nLoginType)
	{
		return getUse(nLoginType) == USE_CHANGE_GUEST_ACCOUNT;
	}

	public static boolean isUseRestoreGuestAccount(int nLoginType)
	{
		return getUse(nLoginType) == USE_RESTORE_GUEST_ACCOUNT;
	}
}
