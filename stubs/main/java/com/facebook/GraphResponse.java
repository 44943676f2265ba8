/*
 * Stand-in for the Facebook SDK's GraphResponse: the JSON body or the error of a Graph API request, and
 * the request for the next page that the body's paging link names.
 */
package com.facebook;

import android.net.Uri;
import android.os.Bundle;

import org.json.JSONObject;

public class GraphResponse
{
	public enum PagingDirection
	{
		NEXT
	}

	private final GraphRequest m_request;
	private final JSONObject m_json;
	private final FacebookRequestError m_error;

	GraphResponse(GraphRequest request, JSONObject json, FacebookRequestError error)
	{
		m_request = request;
		m_json = json;
		m_error = error;
	}

	public FacebookRequestError getError()
	{
		return m_error;
	}

	public JSONObject getJSONObject()
	{
		return m_json;
	}

	public GraphRequest getRequestForPagedResults(PagingDirection direction)
	{
		JSONObject paging = m_json == null ? null : m_json.optJSONObject("paging");
		String strLink = paging == null ? "" : paging.optString("next");
		if (strLink.length() == 0)
			return null;
		Uri link = Uri.parse(strLink);
		Bundle parameters = new Bundle();
		for (String strName : link.getQueryParameterNames())
			parameters.putString(strName, link.getQueryParameter(strName));
		return new GraphRequest(m_request.getAccessToken(), link.getPath(), parameters, null);
	}
}
