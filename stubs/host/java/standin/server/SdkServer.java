/*
 * Stand-in for the SDK's own server behind PictoSDKDefine.BASE_URL (a game's server, not to be had here):
 * a small HTTP server on the loopback address, using the JDK's com.sun.net.httpserver. Each group of
 * endpoints is a class of its own; every reply is computed from the request and the state kept in memory,
 * starting from the data file sdk-server-data.json beside this class. As the device's http proxy, it sends
 * another host's requests to that host's endpoints (the push server's), else answers 404.
 */
package standin.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;

public class SdkServer
{
	public interface Endpoint
	{
		String handle(Request r) throws Exception;
	}

	/** Thrown by an endpoint that refuses the request: its message is the reply. */
	public static class Refused extends Exception
	{
		public Refused(String strReply)
		{
			super(strReply);
		}
	}

	private static SdkServer s_server;

	private final HttpServer m_http;
	private final JSONObject m_data;
	private final List<Request> m_requests = Collections.synchronizedList(new ArrayList<Request>());

	public final ServiceEndpoints service;
	public final AccountEndpoints accounts;

	/** The one server of this process, bound on first use to the given loopback port. */
	public static synchronized SdkServer get(int nPort) throws Exception
	{
		if (s_server == null)
			s_server = new SdkServer(nPort);
		return s_server;
	}

	private SdkServer(int nPort) throws Exception
	{
		try (InputStream in = SdkServer.class.getResourceAsStream("sdk-server-data.json"))
		{
			m_data = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
		}
		m_http = bind(nPort);
		service = new ServiceEndpoints(this);
		accounts = new AccountEndpoints(this);
		new NoticeEndpoints(this);
		new StoreEndpoints(this);
		new PushEndpoints(this);
		m_http.start();
	}

	/** Another process (a second test run) may hold the port for a while: wait for it, up to five minutes. */
	private static HttpServer bind(int nPort) throws Exception
	{
		for (int i = 0; ; i++)
		{
			try
			{
				return HttpServer.create(new InetSocketAddress("127.0.0.1", nPort), 16);
			}
			catch (BindException e)
			{
				if (i >= 300)
					throw e;
				Thread.sleep(1000);
			}
		}
	}

	public String baseUrl()
	{
		return "http://127.0.0.1:" + m_http.getAddress().getPort();
	}

	public JSONObject data()
	{
		return m_data;
	}

	public List<Request> requests()
	{
		synchronized (m_requests)
		{
			return new ArrayList<Request>(m_requests);
		}
	}

	/** The latest request at that path, or null. */
	public Request lastRequest(String strPath)
	{
		Request last = null;
		for (Request r : requests())
			if (r.path.equals(strPath))
				last = r;
		return last;
	}

	public void on(String strPath, final Endpoint endpoint)
	{
		on(null, strPath, endpoint);
	}

	/** An endpoint of another host, asked through this server as a proxy; a null host is this server's own. */
	public void on(String strHost, String strPath, final Endpoint endpoint)
	{
		m_http.createContext(strPath, exchange -> serve(exchange, strHost, endpoint));
	}

	private static final String REDIRECT = "\u0000redirect:";

	/** A reply that sends the client on to the URL (HTTP 302). */
	public static String redirect(String strUrl)
	{
		return REDIRECT + strUrl;
	}

	public static String reply(int nCode, String strMsg, Object data)
	{
		JSONObject jObj = new JSONObject();
		try
		{
			jObj.put("code", nCode);
			jObj.put("msg", strMsg);
			if (data != null)
				jObj.put("data", data);
		}
		catch (Exception e)
		{
			throw new IllegalStateException(e);
		}
		return jObj.toString();
	}

	private void serve(HttpExchange exchange, String strHost, Endpoint endpoint)
	{
		try
		{
			String strBody = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			Request r = new Request(exchange.getRequestMethod(), exchange.getRequestURI().getPath(), exchange.getRequestURI().getRawQuery(), strBody);
			m_requests.add(r);
			String strReply;
			int nStatus = 200;
			// A proxied request names its host in its URI; one sent here directly does not.
			String strFor = exchange.getRequestURI().getHost();
			boolean bOwn = strFor == null || strFor.equals("127.0.0.1") || strFor.equals("localhost");
			try
			{
				strReply = (bOwn ? strHost == null : strFor.equals(strHost)) ? endpoint.handle(r) : null;
			}
			catch (Refused e)
			{
				strReply = e.getMessage();
			}
			catch (Exception e)
			{
				nStatus = 500;
				strReply = reply(-1, "Server error: " + e, null);
			}
			if (strReply == null)
			{
				nStatus = 404;
				strReply = "Not found";
			}
			if (strReply.startsWith(REDIRECT))
			{
				exchange.getResponseHeaders().set("Location", strReply.substring(REDIRECT.length()));
				nStatus = 302;
				strReply = "";
			}
			byte[] body = strReply.getBytes(StandardCharsets.UTF_8);
			exchange.getResponseHeaders().set("Content-Type", (strReply.startsWith("{") ? "application/json" : "text/html") + "; charset=UTF-8");
			exchange.sendResponseHeaders(nStatus, body.length == 0 ? -1 : body.length);
			try (OutputStream out = exchange.getResponseBody())
			{
				out.write(body);
			}
		}
		catch (Exception e)
		{
			exchange.close();
		}
	}
}
