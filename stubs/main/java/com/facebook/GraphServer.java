/*
 * Stand-in side of the Facebook SDK stand-in: Facebook's Graph API servers. They accept only access tokens
 * that the Facebook login stand-in issued (standin.Tokens), and answer "me" and the friends paths from
 * the accounts in standin.FacebookAccount: me/friends the friends who play the game, me/invitable_friends
 * those who don't, me/taggable_friends all of them, in pages of "limit" (default PAGE_SIZE) from
 * "offset", with the fields asked (id, name, picture[.width(w)][.height(h)]).
 */
package com.facebook;

import android.net.Uri;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import standin.FacebookAccount;
import standin.Tokens;

final class GraphServer
{
	/** Small, so that a few friends already fill more than one page. */
	static final int PAGE_SIZE = 3;

	private static final Pattern PICTURE_MODIFIER = Pattern.compile("\\.(width|height)\\((\\d+)\\)");

	static GraphResponse answer(GraphRequest request)
	{
		try
		{
			AccessToken accessToken = request.getAccessToken();
			String strUserId = accessToken == null ? null : Tokens.verify("facebook", accessToken.getToken());
			FacebookAccount account = FacebookAccount.byId(strUserId);
			if (account == null)
				return error(request, 190, "OAuthException", "Invalid OAuth access token.");

			String strPath = request.getGraphPath() == null ? "" : request.getGraphPath().replaceAll("^/+|/+$", "");
			Bundle params = request.getParameters();
			String strFields = params.getString("fields", "id,name");
			if ("me".equals(strPath))
				return new GraphResponse(request, user(account.m_strId, account.m_strName, strFields), null);

			if (!strPath.matches("me/(taggable_|invitable_)?friends"))
				return error(request, 2500, "OAuthException", "Unknown path components: /" + strPath);
			List<FacebookAccount.Friend> friends = new ArrayList<FacebookAccount.Friend>();
			for (FacebookAccount.Friend f : account.m_friends)
			{
				if ("me/taggable_friends".equals(strPath)
						|| ("me/friends".equals(strPath) && f.m_bUsesApp)
						|| ("me/invitable_friends".equals(strPath) && !f.m_bUsesApp))
					friends.add(f);
			}

			int nLimit = Math.max(1, Integer.parseInt(params.getString("limit", String.valueOf(PAGE_SIZE))));
			int nOffset = Math.max(0, Integer.parseInt(params.getString("offset", "0")));
			JSONArray data = new JSONArray();
			for (int i = nOffset; i < Math.min(friends.size(), nOffset + nLimit); i++)
				data.put(user(friends.get(i).m_strId, friends.get(i).m_strName, strFields));

			JSONObject body = new JSONObject().put("data", data);
			// Paging here works by offset alone: the body's paging holds only a next link, with no
			// cursors, whereas the Graph API pages friend lists with before and after cursors.
			if (nOffset + nLimit < friends.size())
				body.put("paging", new JSONObject().put("next", link(strPath, strFields, nLimit, nOffset + nLimit)));
			return new GraphResponse(request, body, null);
		}
		catch (IllegalArgumentException e)
		{
			return error(request, 100, "OAuthException", e.getMessage());
		}
		catch (JSONException e)
		{
			return error(request, 1, "GraphMethodException", e.toString());
		}
	}

	private static JSONObject user(String strId, String strName, String strFields) throws JSONException
	{
		JSONObject user = new JSONObject();
		for (String strField : strFields.split(","))
		{
			strField = strField.trim();
			if ("id".equals(strField))
				user.put("id", strId);
			else if ("name".equals(strField))
				user.put("name", strName);
			else if (strField.startsWith("picture"))
				user.put("picture", picture(strId, strField));
			else
				throw new IllegalArgumentException("(#100) Tried accessing nonexisting field (" + strField + ")");
		}
		return user;
	}

	/** "picture.height(50).width(100)": a square of the one size given, 50 when none. */
	private static JSONObject picture(String strId, String strField) throws JSONException
	{
		int nWidth = 0;
		int nHeight = 0;
		Matcher m = PICTURE_MODIFIER.matcher(strField);
		int nEnd = "picture".length();
		while (m.find() && m.start() == nEnd)
		{
			if ("width".equals(m.group(1)))
				nWidth = Integer.parseInt(m.group(2));
			else
				nHeight = Integer.parseInt(m.group(2));
			nEnd = m.end();
		}
		if (nEnd != strField.length())
			throw new IllegalArgumentException("(#100) Syntax error in field (" + strField + ")");
		if (nWidth == 0)
			nWidth = nHeight == 0 ? 50 : nHeight;
		if (nHeight == 0)
			nHeight = nWidth;
		// Each picture reports is_silhouette as false for every account, whereas the Graph API
		// sets it to true when the user has only the default silhouette picture.
		JSONObject data = new JSONObject().put("url", Profile.pictureUri(strId, nWidth, nHeight).toString())
				.put("width", nWidth).put("height", nHeight).put("is_silhouette", false);
		return new JSONObject().put("data", data);
	}

	private static String link(String strPath, String strFields, int nLimit, int nOffset)
	{
		return Uri.parse("https://graph.facebook.com/" + strPath).buildUpon().appendQueryParameter("fields", strFields)
				.appendQueryParameter("limit", String.valueOf(nLimit)).appendQueryParameter("offset", String.valueOf(nOffset))
				.build().toString();
	}

	private static GraphResponse error(GraphRequest request, int nCode, String strType, String strMessage)
	{
		return new GraphResponse(request, null, new FacebookRequestError(nCode, strType, strMessage));
	}
}
