/*
 * Stand-in for Google Analytics' com.google.android.gms.analytics.ecommerce.ProductAction: the action
 * (detail, click, add, ..., purchase, refund) and its transaction fields, sent with a hit as &pa, &pal,
 * &ti, &ta, &tr.
 */
package com.google.android.gms.analytics.ecommerce;

import java.util.LinkedHashMap;
import java.util.Map;

public class ProductAction
{
	private final Map<String, String> m_mapFields = new LinkedHashMap<String, String>();

	public ProductAction(String action)
	{
		m_mapFields.put("&pa", action);
	}

	public ProductAction setProductActionList(String value)
	{
		m_mapFields.put("&pal", value);
		return this;
	}

	public ProductAction setTransactionId(String value)
	{
		m_mapFields.put("&ti", value);
		return this;
	}

	public ProductAction setTransactionAffiliation(String value)
	{
		m_mapFields.put("&ta", value);
		return this;
	}

	public ProductAction setTransactionRevenue(double value)
	{
		m_mapFields.put("&tr", Double.toString(value));
		return this;
	}

	/** The fields this action adds to a hit (HitBuilders). */
	public Map<String, String> fields()
	{
		return new LinkedHashMap<String, String>(m_mapFields);
	}
}
