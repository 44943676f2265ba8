/*
 * SDK server stand-in: one request as the server reads it. The parameters are the query's and the form's;
 * an `encoded` parameter is decoded with the project's own DeviceCipher and the device id sent beside it.
 */
package standin.server;

import com.bririvik.sdk2.defender.DeviceCipher;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

public class Request
{
	public final String path;
	public final String method;
	public final Map<String, String> params = new LinkedHashMap<String, String>();

	Request(String strMethod, String strPath, String strQuery, String strBody)
	{
		method = strMethod;
		path = strPath;
		parse(strQuery);
		parse(strBody);
		String strEncoded = params.get("encoded");
		if (strEncoded != null && strEncoded.length() > 0 && params.get("deviceID") != null)
			parse(DeviceCipher.xorDecrypt(strEncoded, params.get("deviceID")));
	}

	public String param(String strName)
	{
		return params.get(strName);
	}

	private void parse(String strForm)
	{
		if (strForm == null || strForm.length() == 0)
			return;
		for (String strPair : strForm.split("&"))
		{
			int nEq = strPair.indexOf('=');
			String strKey = nEq < 0 ? strPair : strPair.substring(0, nEq);
			String strValue = nEq < 0 ? "" : strPair.substring(nEq + 1);
			params.put(URLDecoder.decode(strKey, StandardCharsets.UTF_8), URLDecoder.decode(strValue, StandardCharsets.UTF_8));
		}
	}

	@Override
	public String toString()
	{
		return method + " " + path + " " + params;
	}
}
