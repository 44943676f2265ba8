/*
 * Stand-in side: the access tokens that the sign-in stand-ins (Facebook, Google) hand out, signed with a
 * key made once per process, so that the SDK server stand-in accepts only tokens a stand-in issued.
 */
package standin;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Base64;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public final class Tokens
{
	private static final byte[] s_key = new byte[32];
	static
	{
		new SecureRandom().nextBytes(s_key);
	}

	/** A token for the user of that provider: "&lt;base64 id&gt;.&lt;signature&gt;". */
	public static String issue(String strProvider, String strUserId)
	{
		String strId = Base64.getUrlEncoder().withoutPadding().encodeToString(strUserId.getBytes(StandardCharsets.UTF_8));
		return strId + "." + sign(strProvider + ":" + strId);
	}

	/** The user id the token was issued for, or null when no stand-in issued it for that provider. */
	public static String verify(String strProvider, String strToken)
	{
		if (strToken == null)
			return null;
		int nDot = strToken.indexOf('.');
		if (nDot <= 0 || !sign(strProvider + ":" + strToken.substring(0, nDot)).equals(strToken.substring(nDot + 1)))
			return null;
		try
		{
			return new String(Base64.getUrlDecoder().decode(strToken.substring(0, nDot)), StandardCharsets.UTF_8);
		}
		catch (IllegalArgumentException e)
		{
			return null;
		}
	}

	private static String sign(String strText)
	{
		try
		{
			Mac mac = Mac.getInstance("HmacSHA256");
			mac.init(new SecretKeySpec(s_key, "HmacSHA256"));
			return Base64.getUrlEncoder().withoutPadding().encodeToString(mac.doFinal(strText.getBytes(StandardCharsets.UTF_8)));
		}
		catch (Exception e)
		{
			throw new IllegalStateException(e);
		}
	}
}
