package com.bririvik.sdk2.iab.google.util;

import com.bririvik.sdk2.DontProguard;

import java.util.ArrayList;
import java.util.List;

/**
 * The purchases the store reports as owned (not consumed) by this app.
 */
public class Inventory implements DontProguard
{
	private List<Purchase> m_purchases = new ArrayList<Purchase>();

	void addPurchase(Purchase purchase)
	{
		m_purchases.add(purchase);
	}

	public List<Purchase> getAllPurchases()
	{
		return new ArrayList<Purchase>(m_purchases);
	}
}
