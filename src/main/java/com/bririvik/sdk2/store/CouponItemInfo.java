package com.bririvik.sdk2.store;

import com.bririvik.sdk2.DontProguard;

/**
 * An item and its count that a verified coupon gives.
 */
public class CouponItemInfo implements DontProguard
{
	public String m_strCode;
	public int m_nCount;

	public CouponItemInfo(String strCode, int nCount)
	{
		m_strCode = strCode;
		m_nCount = nCount;
	}
}
