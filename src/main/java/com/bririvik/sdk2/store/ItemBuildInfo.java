package com.bririvik.sdk2.store;

import com.bririvik.sdk2.DontProguard;

/**
 * One item of the service's store catalogue, as the login reply lists it.
 */
public class ItemBuildInfo implements DontProguard
{
	public String m_strCode;
	public String m_strName;
	public String m_strCategory;
	public double m_dPrice;
	public String m_strUnit;
	public String m_strDesc;
	public boolean m_bConsumable;
}
