/*
 * Stand-in for Google Analytics' com.google.android.gms.analytics.ecommerce.Product: a product's fields,
 * sent with a hit as <prefix>id, nm, ca, pr, qt (e.g. &pr1id).
 */
package com.google.android.gms.analytics.ecommerce;

import java.util.LinkedHashMap;
import java.util.Map;

public class Product
{
	private final Map<String, String> m_mapFields = new LinkedHashMap<String, String>();

	public Product setId(String value)
	{
		m_mapFields.put("id", value);
		return this;
	}

	public Product setName(String value)
	{
		m_mapFields.put("nm", value);
		return this;
	}

	public Product setCategory(String value)
	{
		m_mapFields.put("ca", value);
		return this;
	}

	public Product setPrice(double value)
	{
		m_mapFields.put("pr", Double.toString(value));
		return this;
	}

	public Product setQuantity(int value)
	{
		m_mapFields.put("qt", Integer.toString(value));
		return this;
	}

	/** The fields under the hit's prefix for this product (HitBuilders). */
	public Map<String, String> fields(String strPrefix)
	{
		Map<String, String> map = new LinkedHashMap<String, String>();
		for (Map.Entry<String, String> e : m_mapFields.entrySet())
			map.put(strPrefix + e.getKey(), e.getValue());
		return map;
	}
}
