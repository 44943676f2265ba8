/*
 * SDK server stand-in: the service endpoints. check.php answers a game's start-up check (the version's
 * status and download URL, the push code) from the data file; tools.php announces the illegal-tool list
 * file and its MD5, and the list file itself is served beside it. The terms pages (agree/<file>) are the
 * data file's "terms" texts.
 */
package standin.server;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

import org.json.JSONObject;

public class ServiceEndpoints
{
	private static final String TOOL_LIST_PATH = "/sdk/service/toollist.txt";
	private static final String TERMS_PATH = "/sdk/agree/";

	private final SdkServer m_server;

	ServiceEndpoints(SdkServer server)
	{
		m_server = server;
		server.on("/sdk/service/check.php", this::check);
		server.on("/sdk/service/tools.php", this::tools);
		server.on(TOOL_LIST_PATH, r -> toolList());
		server.on(TERMS_PATH, r -> m_server.data().getJSONObject("terms").optString(r.path.substring(TERMS_PATH.length()), null));
	}

	/** The service of that code, or null. */
	public JSONObject service(String strServiceCode)
	{
		JSONObject jServices = m_server.data().optJSONObject("services");
		return strServiceCode == null ? null : jServices.optJSONObject(strServiceCode);
	}

	private String check(Request r) throws Exception
	{
		JSONObject jService = service(r.param("serviceCode"));
		if (jService == null)
			return SdkServer.reply(-3, "Service code does not exist.", null);
		if (!jService.getString("package").equals(r.param("package")))
			return SdkServer.reply(-4, "Invalid package name.", null);
		if (r.param("market") == null || r.param("market").length() == 0)
			return SdkServer.reply(-1, "Invalid parameters.", null);

		JSONObject jData = new JSONObject();
		JSONObject jVersion = jService.getJSONObject("versions").optJSONObject(String.valueOf(r.param("version")));
		if (jVersion != null)
			jData.put("versionCheck", new JSONObject().put("status", jVersion.getInt("status")).put("downUrl", jVersion.getString("downUrl")));
		jData.put("pushCode", jService.getString("pushCode"));
		return SdkServer.reply(1, "OK", jData);
	}

	private String tools(Request r) throws Exception
	{
		return new JSONObject().put("md5", md5Hex(toolList())).put("file", m_server.baseUrl() + TOOL_LIST_PATH).toString();
	}

	private String toolList() throws Exception
	{
		return m_server.data().getString("tools");
	}

	static String md5Hex(String strText) throws Exception
	{
		byte[] digest = MessageDigest.getInstance("MD5").digest(strText.getBytes(StandardCharsets.UTF_8));
		return String.format("%032x", new BigInteger(1, digest));
	}
}
