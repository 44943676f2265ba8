/*
 * Stand-in for the Facebook SDK's GameRequestContent: a game request's message, and its recipients or
 * the filter that picks them.
 */
package com.facebook.share.model;

import java.util.ArrayList;
import java.util.List;

public final class GameRequestContent
{
	public enum Filters
	{
		APP_USERS, APP_NON_USERS
	}

	private final String m_strMessage;
	private final List<String> m_recipients;
	private final Filters m_filters;

	private GameRequestContent(Builder builder)
	{
		m_strMessage = builder.m_strMessage;
		m_recipients = builder.m_recipients;
		m_filters = builder.m_filters;
	}

	public String getMessage()
	{
		return m_strMessage;
	}

	public List<String> getRecipients()
	{
		return m_recipients;
	}

	public Filters getFilters()
	{
		return m_filters;
	}

	public static class Builder
	{
		private String m_strMessage;
		private List<String> m_recipients;
		private Filters m_filters;

		public Builder setMessage(String strMessage)
		{
			m_strMessage = strMessage;
			return this;
		}

		public Builder setRecipients(List<String> recipients)
		{
			m_recipients = recipients == null ? null : new ArrayList<String>(recipients);
			return this;
		}

		public Builder setFilters(Filters filters)
		{
			m_filters = filters;
			return this;
		}

		public GameRequestContent build()
		{
			return new GameRequestContent(this);
		}
	}
}
