/*
 * Stand-in for Google Analytics' com.google.android.gms.analytics.HitBuilders: each builder collects a
 * hit's Measurement Protocol fields (&t, &ec, &ea, &cd1, &pa, &pr1id, ...) and build() returns them for
 * Tracker.send.
 */
package com.google.android.gms.analytics;

import com.google.android.gms.analytics.ecommerce.Product;
import com.google.android.gms.analytics.ecommerce.ProductAction;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class HitBuilders
{
	protected static class HitBuilder<T extends HitBuilder>
	{
		private final Map<String, String> m_mapFields = new LinkedHashMap<String, String>();
		private final List<Product> m_listProducts = new ArrayList<Product>();
		private final Map<String, List<Product>> m_mapImpressions = new LinkedHashMap<String, List<Product>>();
		private ProductAction m_productAction;

		protected HitBuilder(String strHitType)
		{
			m_mapFields.put("&t", strHitType);
		}

		@SuppressWarnings("unchecked")
		protected T set(String key, String value)
		{
			// A null value here leaves the key as it was, or unset. The Analytics SDK's set
			// instead stores the pair whenever the key is not null, even if the value is null.
			if (value != null)
				m_mapFields.put(key, value);
			return (T) this;
		}

		public T setCustomDimension(int index, String dimension)
		{
			return set("&cd" + index, dimension);
		}

		@SuppressWarnings("unchecked")
		public T addProduct(Product product)
		{
			m_listProducts.add(product);
			return (T) this;
		}

		@SuppressWarnings("unchecked")
		public T addImpression(Product product, String impressionList)
		{
			List<Product> list = m_mapImpressions.get(impressionList);
			if (list == null)
			{
				list = new ArrayList<Product>();
				m_mapImpressions.put(impressionList, list);
			}
			list.add(product);
			return (T) this;
		}

		@SuppressWarnings("unchecked")
		public T setProductAction(ProductAction action)
		{
			m_productAction = action;
			return (T) this;
		}

		public Map<String, String> build()
		{
			Map<String, String> hit = new LinkedHashMap<String, String>(m_mapFields);
			if (m_productAction != null)
				hit.putAll(m_productAction.fields());
			for (int i = 0; i < m_listProducts.size(); i++)
				hit.putAll(m_listProducts.get(i).fields("&pr" + (i + 1)));
			int nList = 1;
			for (Map.Entry<String, List<Product>> e : m_mapImpressions.entrySet())
			{
				hit.put("&il" + nList + "nm", e.getKey());
				for (int i = 0; i < e.getValue().size(); i++)
					hit.putAll(e.getValue().get(i).fields("&il" + nList + "pi" + (i + 1)));
				nList++;
			}
			return hit;
		}
	}

	public static class ScreenViewBuilder extends HitBuilder<ScreenViewBuilder>
	{
		public ScreenViewBuilder()
		{
			super("screenview");
		}
	}

	public static class EventBuilder extends HitBuilder<EventBuilder>
	{
		public EventBuilder()
		{
			super("event");
		}

		public EventBuilder(String category, String action)
		{
			this();
			setCategory(category);
			setAction(action);
		}

		public EventBuilder setCategory(String category)
		{
			return set("&ec", category);
		}

		public EventBuilder setAction(String action)
		{
			return set("&ea", action);
		}

		public EventBuilder setLabel(String label)
		{
			return set("&el", label);
		}

		public EventBuilder setValue(long value)
		{
			return set("&ev", Long.toString(value));
		}
	}

	public static class ExceptionBuilder extends HitBuilder<ExceptionBuilder>
	{
		public ExceptionBuilder()
		{
			super("exception");
		}

		public ExceptionBuilder setDescription(String description)
		{
			return set("&exd", description);
		}

		public ExceptionBuilder setFatal(boolean fatal)
		{
			return set("&exf", fatal ? "1" : "0");
		}
	}

	public static class SocialBuilder extends HitBuilder<SocialBuilder>
	{
		public SocialBuilder()
		{
			super("social");
		}

		public SocialBuilder setNetwork(String network)
		{
			return set("&sn", network);
		}

		public SocialBuilder setAction(String action)
		{
			return set("&sa", action);
		}

		public SocialBuilder setTarget(String target)
		{
			return set("&st", target);
		}
	}

	public static class TimingBuilder extends HitBuilder<TimingBuilder>
	{
		public TimingBuilder()
		{
			super("timing");
		}

		public TimingBuilder setCategory(String category)
		{
			return set("&utc", category);
		}

		public TimingBuilder setValue(long value)
		{
			return set("&utt", Long.toString(value));
		}

		public TimingBuilder setVariable(String variable)
		{
			return set("&utv", variable);
		}

		public TimingBuilder setLabel(String label)
		{
			return set("&utl", label);
		}
	}
}
