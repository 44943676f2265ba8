/*
 * SDK server stand-in: the account endpoints that LoginProcessManager calls (login, guest change, guest
 * restore, social link and unlink) and the Picto account page it shows in a web view. Accounts, their
 * guest restore codes, their social links and the device each guest belongs to live in memory; social
 * access tokens are checked with standin.Tokens, as the sign-in stand-ins issue them. The item list of a
 * login reply is the data file's "items" array.
 */
package standin.server;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import standin.FacebookAccount;
import standin.GoogleAccount;
import standin.Tokens;

public class AccountEndpoints
{
	// ResultCode.Req.Server codes the account endpoints answer with
	private static final int ERR_PARAM = -1;
	private static final int ERR_INVALID_TYPE = -2;
	private static final int ERR_SERVICE_CODE_NOT_EXIST = -3;
	private static final int ERR_ACCOUNT_INFO_NOT_EXIST = -6;
	private static final int ERR_NOT_GUEST_ACCOUNT = -7;
	private static final int ERR_PARAM_ACCESS_TOKEN = -101;
	private static final int ERR_ALREADY_USED_SOCIAL_ID = -102;
	private static final int ERR_LOGIN = -109;
	private static final int ERR_FACEBOOK_VALIDATION = -113;
	private static final int ERR_GOOGLE_PLUS_VALIDATION = -123;
	private static final int ERR_PARAM_ID_PW = -131;
	private static final int ERR_DISCONNECT_SOCIAL = -143;
	private static final int ERR_DIFF_SOCIAL_ID_LOGIN = -153;
	private static final int ERR_DIFF_SOCIAL_ID_REG = -154;
	private static final int ERR_PARAM_LOGIN_TOKEN = -201;
	private static final int ERR_LOGIN_TOKEN_DEC = -203;

	/** Account types, as LoginType's low byte: 1 guest, 2 Picto, 3 Google+, 4 Facebook. */
	private static final int GUEST = 1, PICTO = 2, GOOGLE = 3, FACEBOOK = 4;

	private static final String PAGE_PATH = "/sdk/account/picto.php";
	private static final String SIGNIN_PATH = "/sdk/account/pictosignin.php";
	private static final String RESULT_PATH = "/sdk/account/pictoresult.php";

	private static class Account
	{
		int m_nUserIdx;
		int m_nType;
		String m_strName;
		String m_strSecret;
		String m_strToken;
		String m_strRestoreCode;
		String m_strGpId;
		String m_strFbId;
		String m_strPictoId;
		String m_strPictoPw;
	}

	private final SdkServer m_server;
	private final SecureRandom m_random = new SecureRandom();
	private final List<Account> m_accounts = new ArrayList<Account>();
	/** device id -> the guest account of that device */
	private final Map<String, Account> m_deviceGuests = new HashMap<String, Account>();

	AccountEndpoints(SdkServer server)
	{
		m_server = server;
		server.on("/sdk/account/login.php", this::login);
		server.on("/sdk/account/changeguest.php", this::changeGuest);
		server.on("/sdk/account/restore.php", this::restore);
		server.on("/sdk/account/link.php", this::link);
		server.on("/sdk/account/unlink.php", this::unlink);
		server.on(PAGE_PATH, this::pictoPage);
		server.on(SIGNIN_PATH, this::pictoSignIn);
		server.on(RESULT_PATH, r -> page("Signed in."));
	}

	/** The account (the loginInfo fields) that this Picto login token belongs to, or null. */
	public synchronized JSONObject accountByToken(String strPictoToken)
	{
		Account account = byToken(strPictoToken);
		return account == null ? null : json(account);
	}

	// ---------------------------------------------------------------- endpoints

	private synchronized String login(Request r) throws Exception
	{
		String strError = checkService(r);
		if (strError != null)
			return strError;
		int nType = intParam(r, "type");
		Account account;
		if (has(r, "loginToken"))
		{
			// a saved account, or the one the Picto page signed in
			account = byToken(r.param("loginToken"));
			if (account == null)
				return SdkServer.reply(ERR_LOGIN_TOKEN_DEC, "Invalid login token.", null);
		}
		else if (nType == GUEST)
		{
			if (!has(r, "deviceID"))
				return SdkServer.reply(ERR_PARAM, "No device id.", null);
			account = m_deviceGuests.get(r.param("deviceID"));
			if (account == null || account.m_nType != GUEST)
			{
				account = create(GUEST, null);
				account.m_strName = "Guest" + account.m_nUserIdx;
				account.m_strRestoreCode = newCode(8);
				m_deviceGuests.put(r.param("deviceID"), account);
			}
		}
		else if (nType == GOOGLE || nType == FACEBOOK)
		{
			String strId = verifySocial(r, nType);
			if (strId == null)
				return socialError(r, nType);
			account = bySocialId(nType, strId);
			if (account == null)
			{
				account = create(nType, profileName(nType, strId));
				setSocialId(account, nType, strId);
			}
		}
		else if (nType == PICTO)
			return SdkServer.reply(ERR_PARAM_LOGIN_TOKEN, "No login token.", null);
		else
			return SdkServer.reply(ERR_INVALID_TYPE, "Invalid account type.", null);

		JSONObject jData = new JSONObject();
		jData.put("loginInfo", json(account));
		jData.put("itemList", m_server.data().getJSONArray("items"));
		return SdkServer.reply(1, "OK", jData);
	}

	private synchronized String changeGuest(Request r) throws Exception
	{
		Account account = account(r, true);
		int nType = socialType(r);
		String strId = socialIdOf(r, nType, account);
		becomeAccount(account, nType, profileName(nType, strId));
		setSocialId(account, nType, strId);
		return SdkServer.reply(1, "OK", new JSONObject().put("loginInfo", json(account)));
	}

	private synchronized String restore(Request r) throws Exception
	{
		account(r, true);
		Account restored = null;
		for (Account account : m_accounts)
			if (account.m_nType == GUEST && account.m_strRestoreCode != null && account.m_strRestoreCode.equals(r.param("restoreCode")))
				restored = account;
		if (restored == null)
			return SdkServer.reply(ERR_ACCOUNT_INFO_NOT_EXIST, "No guest account has this restore code.", null);
		if (has(r, "deviceID"))
			m_deviceGuests.put(r.param("deviceID"), restored);
		return SdkServer.reply(1, "OK", new JSONObject().put("loginInfo", json(restored)));
	}

	private synchronized String link(Request r) throws Exception
	{
		Account account = account(r, false);
		int nType = socialType(r);
		String strId = socialIdOf(r, nType, account);
		String strLinked = socialId(account, nType);
		if (strLinked != null && !strLinked.equals(strId))
			return SdkServer.reply(ERR_DIFF_SOCIAL_ID_REG, "Another social id of this kind is linked.", null);
		setSocialId(account, nType, strId);
		return SdkServer.reply(1, "OK", new JSONObject().put("loginInfo", json(account)));
	}

	private synchronized String unlink(Request r) throws Exception
	{
		Account account = account(r, false);
		int nType = socialType(r);
		if (socialId(account, nType) == null)
			return SdkServer.reply(ERR_DISCONNECT_SOCIAL, "No social id of this kind is linked.", null);
		setSocialId(account, nType, null);
		return SdkServer.reply(1, "OK", new JSONObject().put("loginInfo", json(account)));
	}

	/** The Picto account page: what a person does on it, as text (no web engine shows a form here). */
	private String pictoPage(Request r)
	{
		String strSignIn = m_server.baseUrl() + SIGNIN_PATH + "?encoded=" + enc(r.param("encoded")) + "&deviceID=" + enc(r.param("deviceID"));
		return page((has(r, "loginToken") ? "Picto account: sign in to turn this guest into a Picto account."
				: "Picto account: sign in, or choose a new id to make an account.")
				+ "\nnav " + strSignIn + "&id=ID&pw=PASSWORD");
	}

	/** The page's sign-in form: on success the page goes on to the result URL, which carries the login token. */
	private synchronized String pictoSignIn(Request r) throws Exception
	{
		if (checkService(r) != null)
			return page("Error " + ERR_SERVICE_CODE_NOT_EXIST + ": service code does not exist.");
		String strId = r.param("id"), strPw = r.param("pw");
		if (strId == null || strId.length() == 0 || strPw == null || strPw.length() == 0)
			return page("Error " + ERR_PARAM_ID_PW + ": enter an id and a password.");
		Account account = null;
		for (Account a : m_accounts)
			if (strId.equals(a.m_strPictoId))
				account = a;
		if (account != null && !strPw.equals(account.m_strPictoPw))
			return page("Error " + ERR_LOGIN + ": wrong password.");
		if (has(r, "loginToken"))
		{
			// guest change: the guest account becomes the Picto account of a new id
			Account guest = byToken(r.param("loginToken"));
			if (guest == null || guest.m_nType != GUEST)
				return page("Error " + ERR_NOT_GUEST_ACCOUNT + ": not a guest account.");
			if (account != null)
				return page("Error " + ERR_ALREADY_USED_SOCIAL_ID + ": this id belongs to another account.");
			account = guest;
			becomeAccount(account, PICTO, strId);
			account.m_strPictoId = strId;
			account.m_strPictoPw = strPw;
		}
		else if (account == null)
		{
			account = create(PICTO, strId);
			account.m_strPictoId = strId;
			account.m_strPictoPw = strPw;
		}
		return SdkServer.redirect(m_server.baseUrl() + RESULT_PATH + "?loginToken=" + enc(account.m_strToken));
	}

	// ---------------------------------------------------------------- helpers

	private String checkService(Request r)
	{
		if (m_server.service.service(r.param("serviceCode")) == null)
			return SdkServer.reply(ERR_SERVICE_CODE_NOT_EXIST, "Service code does not exist.", null);
		if (!has(r, "market"))
			return SdkServer.reply(ERR_PARAM, "Invalid parameters.", null);
		return null;
	}

	/** The account of the request's login token (a guest's when bGuest), for a known service; else refused. */
	private Account account(Request r, boolean bGuest) throws SdkServer.Refused
	{
		String strError = checkService(r);
		Account account = byToken(r.param("loginToken"));
		if (strError == null && account == null)
			strError = SdkServer.reply(ERR_LOGIN_TOKEN_DEC, "Invalid login token.", null);
		else if (strError == null && bGuest && account.m_nType != GUEST)
			strError = SdkServer.reply(ERR_NOT_GUEST_ACCOUNT, "Not a guest account.", null);
		if (strError != null)
			throw new SdkServer.Refused(strError);
		return account;
	}

	/** The request's account type, Google or Facebook; else refused. */
	private static int socialType(Request r) throws SdkServer.Refused
	{
		int nType = intParam(r, "type");
		if (nType != GOOGLE && nType != FACEBOOK)
			throw new SdkServer.Refused(SdkServer.reply(ERR_INVALID_TYPE, "Invalid account type.", null));
		return nType;
	}

	/** The social id the request's token proves, when no account but this one has it; else refused. */
	private String socialIdOf(Request r, int nType, Account account) throws SdkServer.Refused
	{
		String strId = verifySocial(r, nType);
		if (strId == null)
			throw new SdkServer.Refused(socialError(r, nType));
		Account owner = bySocialId(nType, strId);
		if (owner != null && owner != account)
			throw new SdkServer.Refused(SdkServer.reply(ERR_ALREADY_USED_SOCIAL_ID, "The social id belongs to another account.", null));
		return strId;
	}

	/** The user id of the request's social token when it matches the id sent beside it, else null. */
	private String verifySocial(Request r, int nType)
	{
		String strId = Tokens.verify(nType == FACEBOOK ? "facebook" : "google", r.param("socialToken"));
		if (strId == null || (has(r, "socialId") && !strId.equals(r.param("socialId"))))
			return null;
		return strId;
	}

	private String socialError(Request r, int nType)
	{
		if (!has(r, "socialToken"))
			return SdkServer.reply(ERR_PARAM_ACCESS_TOKEN, "No access token.", null);
		if (Tokens.verify(nType == FACEBOOK ? "facebook" : "google", r.param("socialToken")) != null)
			return SdkServer.reply(ERR_DIFF_SOCIAL_ID_LOGIN, "The social id does not match the access token.", null);
		if (nType == FACEBOOK)
			return SdkServer.reply(ERR_FACEBOOK_VALIDATION, "Invalid Facebook access token.", null);
		return SdkServer.reply(ERR_GOOGLE_PLUS_VALIDATION, "Invalid Google access token.", null);
	}

	/** The name on the Facebook or Google profile of that id, as the server reads it; the id when the profile has none. */
	private static String profileName(int nType, String strId)
	{
		String strName = nType == FACEBOOK ? (FacebookAccount.byId(strId) == null ? null : FacebookAccount.byId(strId).m_strName)
				: GoogleAccount.of(strId).m_strName;
		return strName == null ? strId : strName;
	}

	private Account create(int nType, String strName)
	{
		Account account = new Account();
		account.m_nUserIdx = 10001 + m_accounts.size();
		account.m_nType = nType;
		account.m_strName = strName;
		account.m_strSecret = newCode(16);
		account.m_strToken = newCode(32);
		m_accounts.add(account);
		return account;
	}

	/** A guest account turns into an account of another type: it keeps its index, drops its restore code. */
	private void becomeAccount(Account account, int nType, String strName)
	{
		account.m_nType = nType;
		account.m_strName = strName;
		account.m_strRestoreCode = null;
		m_deviceGuests.values().remove(account);
	}

	private Account byToken(String strToken)
	{
		if (strToken != null)
			for (Account account : m_accounts)
				if (strToken.equals(account.m_strToken))
					return account;
		return null;
	}

	private Account bySocialId(int nType, String strId)
	{
		for (Account account : m_accounts)
			if (strId.equals(socialId(account, nType)))
				return account;
		return null;
	}

	private static String socialId(Account account, int nType)
	{
		return nType == FACEBOOK ? account.m_strFbId : account.m_strGpId;
	}

	private static void setSocialId(Account account, int nType, String strId)
	{
		if (nType == FACEBOOK)
			account.m_strFbId = strId;
		else
			account.m_strGpId = strId;
	}

	private static JSONObject json(Account account)
	{
		JSONObject jObj = new JSONObject();
		try
		{
			jObj.put("userIdx", account.m_nUserIdx);
			jObj.put("type", account.m_nType);
			jObj.put("name", account.m_strName);
			jObj.put("secret", account.m_strSecret);
			jObj.put("connGpId", account.m_strGpId);
			jObj.put("connFbId", account.m_strFbId);
			jObj.put("restoreCode", account.m_strRestoreCode);
			jObj.put("token", account.m_strToken);
		}
		catch (Exception e)
		{
			throw new IllegalStateException(e);
		}
		return jObj;
	}

	private String newCode(int nLength)
	{
		String strChars = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < nLength; i++)
			sb.append(strChars.charAt(m_random.nextInt(strChars.length())));
		return sb.toString();
	}

	private static boolean has(Request r, String strName)
	{
		return r.param(strName) != null && r.param(strName).length() > 0;
	}

	private static int intParam(Request r, String strName)
	{
		try
		{
			return Integer.parseInt(r.param(strName));
		}
		catch (NumberFormatException e)
		{
			return 0;
		}
	}

	private static String enc(String strText)
	{
		return strText == null ? "" : URLEncoder.encode(strText, StandardCharsets.UTF_8);
	}

	private static String page(String strText)
	{
		return "<html><head><title>Picto account</title></head><body>" + strText.replace("&", "&amp;").replace("\n", "<br>")
				+ "</body></html>";
	}
}
