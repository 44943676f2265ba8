/*
 * Host stand-in for the web engine behind android.webkit.WebView (none runs under Robolectric): it tells the
 * top screen's web view what a real engine would, for the console's `nav <url>` line and for the tests.
 * A page is fetched over HTTP (the SDK server stand-in answers the SDK's pages); its text is posted as a
 * "web" event, its <title> goes to the WebChromeClient, and a 3xx answer is followed like a redirect.
 * The page is not drawn.
 */
package standin.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.robolectric.shadows.ShadowWebView;

import standin.Events;

public class WebNav
{
	private static final Pattern TITLE = Pattern.compile("(?is)<title>(.*?)</title>");

	/** The (first) web view on the top screen, or null. */
	public static WebView webView(Device d)
	{
		Activity top = d.top();
		return top.getWindow() == null || top.getWindow().peekDecorView() == null ? null : find(top.getWindow().getDecorView());
	}

	/** The URL the top screen's web view shows, or null. */
	public static String url(Device d)
	{
		WebView view = webView(d);
		return view == null ? null : view.getUrl();
	}

	/**
	 * The page of the top web view went to strUrl (a link followed, a form sent); an empty strUrl means the
	 * page it shows has finished loading.
	 */
	public static void nav(Device d, String strUrl) throws Exception
	{
		WebView view = webView(d);
		if (view == null)
			throw new IllegalStateException("No web view on " + d.top().getClass().getSimpleName());
		if (strUrl == null || strUrl.length() == 0 || strUrl.equals(view.getUrl()))
			load(view, view.getUrl(), 0);
		else
			navigate(view, strUrl, 0);
		d.idle();
	}

	/** A screen that just opened: the pages its web views were asked to load finish loading, as on a device. */
	public static void opened(Activity a) throws Exception
	{
		List<WebView> views = new ArrayList<WebView>();
		if (a.getWindow() != null && a.getWindow().peekDecorView() != null)
			findAll(a.getWindow().getDecorView(), views);
		for (WebView view : views)
			if (view.getUrl() != null && !a.isFinishing())
				load(view, view.getUrl(), 0);
	}

	/** The top web view, its URL and its reloads so far; null without one. */
	static String state(Device d)
	{
		WebView view = webView(d);
		return view == null ? null : System.identityHashCode(view) + " " + view.getUrl() + " " + shadowOf(view).getReloadInvocations();
	}

	/** After a press: when the same web view went back or forward in its history, or reloaded, that page arrives. */
	static void moved(Device d, String strBefore)
	{
		WebView view = webView(d);
		if (strBefore == null || view == null || strBefore.equals(state(d)) || !strBefore.startsWith(System.identityHashCode(view) + " "))
			return;
		try
		{
			load(view, view.getUrl(), 0);
		}
		catch (Exception e)
		{
			Events.post("web", "page failed: " + e);
		}
	}

	private static void navigate(WebView view, String strUrl, int nRedirects) throws Exception
	{
		ShadowWebView shadow = shadowOf(view);
		WebViewClient client = shadow.getWebViewClient();
		if (client != null && client.shouldOverrideUrlLoading(view, strUrl))
		{
			Events.post("web", "the app took " + strUrl);
			return;
		}
		view.loadUrl(strUrl);
		shadow.pushEntryToHistory(strUrl);
		if (client != null)
			client.onPageStarted(view, strUrl, null);
		load(view, strUrl, nRedirects);
	}

	/** The page at strUrl, shown by view, arrives: read it, and tell the clients it has finished loading. */
	private static void load(WebView view, String strUrl, int nRedirects) throws Exception
	{
		ShadowWebView shadow = shadowOf(view);
		if (view.copyBackForwardList().getSize() == 0)
			shadow.pushEntryToHistory(strUrl);
		if (view.getContext() instanceof Activity && ((Activity) view.getContext()).isFinishing())
			return;

		String strTitle = strUrl;
		String strText = "";
		if (strUrl.startsWith("http://") || strUrl.startsWith("https://"))
		{
			HttpURLConnection conn = (HttpURLConnection) new URL(strUrl).openConnection();
			conn.setInstanceFollowRedirects(false);
			conn.setConnectTimeout(5000);
			conn.setReadTimeout(10000);
			int nStatus;
			try
			{
				nStatus = conn.getResponseCode();
			}
			catch (Exception e)
			{
				Events.post("web", strUrl + " could not be reached: " + e);
				if (shadow.getWebViewClient() != null)
					shadow.getWebViewClient().onPageFinished(view, strUrl);
				return;
			}
			String strLocation = conn.getHeaderField("Location");
			if (nStatus / 100 == 3 && strLocation != null && nRedirects < 10)
			{
				conn.disconnect();
				Events.post("web", strUrl + " redirects to " + strLocation);
				navigate(view, new URL(new URL(strUrl), strLocation).toString(), nRedirects + 1);
				return;
			}
			InputStream in = nStatus >= 400 ? conn.getErrorStream() : conn.getInputStream();
			String strPage = in == null ? "" : new String(in.readAllBytes(), StandardCharsets.UTF_8);
			conn.disconnect();
			Matcher m = TITLE.matcher(strPage);
			if (m.find())
				strTitle = m.group(1).trim();
			strText = (nStatus != 200 ? "(HTTP " + nStatus + ") " : "") + text(strPage);
		}
		Events.post("web", strUrl + " | " + strTitle + " | " + strText);
		WebChromeClient chrome = shadow.getWebChromeClient();
		if (chrome != null)
			chrome.onReceivedTitle(view, strTitle);
		if (shadow.getWebViewClient() != null)
			shadow.getWebViewClient().onPageFinished(view, strUrl);
	}

	/** The words a person would read on the page. */
	private static String text(String strPage)
	{
		String s = strPage.replaceAll("(?is)<(head|script|style)[^>]*>.*?</\\1>", " ")
				.replaceAll("(?i)<br\\s*/?>|</p>|</li>|</h\\d>|</tr>", " / ")
				.replaceAll("<[^>]*>", " ")
				.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"").replace("&amp;", "&");
		return s.replaceAll("\\s+", " ").replaceAll("( / )+", " / ").replaceAll("^( ?/ ?)+|( ?/ ?)+$", "").trim();
	}

	private static WebView find(View v)
	{
		List<WebView> views = new ArrayList<WebView>();
		findAll(v, views);
		return views.isEmpty() ? null : views.get(0);
	}

	private static void findAll(View v, List<WebView> views)
	{
		if (v instanceof WebView)
			views.add((WebView) v);
		else if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				findAll(((ViewGroup) v).getChildAt(i), views);
	}
}
