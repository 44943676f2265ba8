/*
 * SDK server stand-in: the pages the SDK's web views open. notice.php is the game's notice page (type 1
 * opening notice, 2 notice) for a service, market and language, made from the data file's "notices";
 * customer/app.php is the customer service page: it decodes its `encoded` parameter (Request does, with the
 * project's DeviceCipher and the deviceID beside it) and shows what it received and whose login it is.
 */
package standin.server;

import org.json.JSONArray;
import org.json.JSONObject;

public class NoticeEndpoints
{
	private final SdkServer m_server;

	NoticeEndpoints(SdkServer server)
	{
		m_server = server;
		server.on("/sdk/notice/notice.php", this::notice);
		server.on("/sdk/customer/app.php", this::customer);
	}

	private String notice(Request r) throws Exception
	{
		String strType = r.param("type");
		if (m_server.service.service(r.param("serviceCode")) == null)
			return page("Notice", "Service code does not exist: " + r.param("serviceCode"));
		if (empty(r.param("market")) || empty(r.param("lang")) || !("1".equals(strType) || "2".equals(strType)))
			return page("Notice", "Invalid parameters.");

		// The notices of this service, type and market; those in the page's language, else in its
		// language without the country, else in English.
		String strLang = r.param("lang");
		String strBaseLang = strLang.split("[_-]")[0];
		JSONArray jNotices = m_server.data().optJSONArray("notices");
		StringBuilder sbBody = new StringBuilder();
		for (String strWanted : new String[] { strLang, strBaseLang, "en" })
		{
			for (int i = 0; jNotices != null && i < jNotices.length(); i++)
			{
				JSONObject jNotice = jNotices.getJSONObject(i);
				if (jNotice.optString("service").equals(r.param("serviceCode"))
						&& String.valueOf(jNotice.optInt("type")).equals(strType)
						&& (!jNotice.has("market") || jNotice.getString("market").equals(r.param("market")))
						&& jNotice.optString("lang").equals(strWanted))
					sbBody.append("<h2>").append(html(jNotice.optString("title"))).append("</h2><p>")
							.append(html(jNotice.optString("text"))).append("</p>");
			}
			if (sbBody.length() > 0)
				break;
		}
		String strTitle = "1".equals(strType) ? "Opening notice" : "Notice";
		return page(strTitle, sbBody.length() > 0 ? sbBody.toString() : "<p>There is no notice now.</p>");
	}

	private String customer(Request r) throws Exception
	{
		if (empty(r.param("deviceID")) || empty(r.param("serviceCode")))
			return page("Customer service", "<p>The request could not be read (no device id or no encoded parameters).</p>");
		if (m_server.service.service(r.param("serviceCode")) == null)
			return page("Customer service", "<p>Service code does not exist: " + html(r.param("serviceCode")) + "</p>");

		JSONObject jAccount = empty(r.param("loginToken")) ? null : m_server.accounts.accountByToken(r.param("loginToken"));
		StringBuilder sb = new StringBuilder("<p>Customer service received:</p><ul>");
		for (String strName : new String[] { "serviceCode", "market", "version", "lang", "deviceID" })
			sb.append("<li>").append(strName).append(": ").append(html(String.valueOf(r.param(strName)))).append("</li>");
		if (jAccount != null)
			sb.append("<li>login: ").append(html(jAccount.optString("name"))).append(" (user ").append(jAccount.optInt("userIdx"))
					.append(", account type ").append(jAccount.optInt("type")).append(")</li>");
		else
			sb.append("<li>login: none (").append(empty(r.param("loginToken")) ? "no login token" : "unknown login token").append(")</li>");
		sb.append("</ul><p>Write to us and we answer within a day.</p>");
		return page("Customer service", sb.toString());
	}

	private static String page(String strTitle, String strBody)
	{
		return "<html><head><meta charset=\"utf-8\"><title>" + html(strTitle) + "</title></head><body>"
				+ (strBody.startsWith("<") ? strBody : "<p>" + html(strBody) + "</p>") + "</body></html>";
	}

	private static String html(String s)
	{
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	private static boolean empty(String s)
	{
		return s == null || s.length() == 0;
	}
}
