package com.bririvik.sdk2.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.bririvik.sdk2.DontProguard;
import com.bririvik.sdk2.PictoSDK;
import com.bririvik.sdk2.SdkSettings;
import com.bririvik.sdk2.def.HandlerMsgWhat;
import com.bririvik.sdk2.def.PictoSDKDefine;
import com.bririvik.sdk2.def.ResultCode;
import com.bririvik.sdk2.dialog.LoadingDialog;
import com.bririvik.sdk2.result.ResultData;
import com.bririvik.sdk2.util.DisplayScaler;
import com.bririvik.sdk2.util.LogUtil;
import com.bririvik.sdk2.util.Utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The SDK's web screens, chosen by EXTRA_WEBVIEW_TYPE:
 * <pre>
 *  - common web view (layout picto_webview_common): top bar with the page title, history back,
 *    reload, history forward and close. On close it posts its msgWhat (214 common web view, 230
 *    customer service) to the SDK main handler with a ResultData.
 *  - notice (layout picto_webview_notice): the SDK server's notice page on the popup background,
 *    with the "don't show today" check. On close it posts 210 (opening notice) or 211 (notice).
 *  - Picto login page (common layout): closes itself when the page reaches the login result URL,
 *    and hands that URL to its OnLoginPageListener instead of posting a message.
 * </pre>
 */
public class WebViewActivity extends Activity implements DontProguard {

	private static final String TAG = "sdk2.activity.WebViewActivity";

	private static final int WEBVIEW_TYPE_COMMON = 1;
	private static final int WEBVIEW_TYPE_NOTICE = 2;
	private static final int WEBVIEW_TYPE_LOGIN = 3;

	private static final int NOTICE_TYPE_OPENING = 1;

	private static final String EXTRA_WEBVIEW_TYPE = "EXT_WEBVIEW_TYPE";
	private static final String EXTRA_URL = "EXT_URL";
	private static final String EXTRA_MSG_WHAT = "EXT_MSG_WHAT";
	private static final String EXTRA_NOTICE_TYPE = "EXT_NOTICE_TYPE";
	private static final String EXTRA_RESULT_URL_PREFIX = "EXT_RESULT_URL_PREFIX";

	/**
	 * Told once, when the login page closes, of the first URL it reached that starts with the
	 * result prefix; null when it was closed before reaching one.
	 */
	public interface OnLoginPageListener {
		void onLoginPageClosed(String strResultUrl);
	}

	// Only one login page is open at a time; the listener is taken back when it closes.
	private static OnLoginPageListener s_loginPageListener;

	private LoadingDialog m_loadingDialog;
	private WebView m_webView;
	private TextView m_tvTitle;
	private View m_ibtnHistoryBack;
	private View m_ibtnHistoryForward;
	private CompoundButton m_chkTodayShow;

	private int m_nWebViewType;
	private int m_nMsgWhat;
	private int m_nNoticeType;
	private String m_strResultUrlPrefix;
	private String m_strLoginResultUrl;

	private ResultData m_result;

	/**
	 * Opens strUrl in the common web view. Closing it posts nMsgWhat with a ResultData of code 1.
	 */
	public static void showCommonWebViewActivity(String strUrl, int nMsgWhat) {
		Intent intent = new Intent(PictoSDK.getInstance().getMainActivity(), WebViewActivity.class);
		intent.putExtra(EXTRA_WEBVIEW_TYPE, WEBVIEW_TYPE_COMMON);
		intent.putExtra(EXTRA_URL, strUrl);
		intent.putExtra(EXTRA_MSG_WHAT, nMsgWhat);

		PictoSDK.getInstance().getMainActivity().startActivity(intent);
	}

	/**
	 * Opens the SDK server's notice page: nType 1 opening notice (posts 210 when closed), 2 notice
	 * (posts 211). While the date stored by the "don't show today" check is today, nothing opens
	 * and the result is posted at once, unless bIgnoreOnceADay forces the notice.
	 */
	public static void showNoticeWebViewActivity(int nType, boolean bIgnoreOnceADay) {
		Activity mainActivity = PictoSDK.getInstance().getMainActivity();
		int nMsgWhat = getNoticeMsgWhat(nType);

		if (!bIgnoreOnceADay && getToday().equals(Utils.getConfig(mainActivity, getNoticeConfigKey(nType)))) {
			LogUtil.d(TAG, "Notice " + nType + " is not shown again today.");
			Handler handler = PictoSDK.getInstance().getMainHandler();
			handler.sendMessage(Message.obtain(handler, nMsgWhat, new ResultData(ResultCode.Proc.SUCCESS, "Notice is not shown again today.")));
			return;
		}

		SdkSettings settings = PictoSDK.getInstance().getSettings();
		String strUrl = PictoSDKDefine.BASE_URL + "/sdk/notice/notice.php"
				+ "?serviceCode=" + Utils.urlEncode(settings.serviceCode, PictoSDKDefine.CHARSET)
				+ "&market=" + Utils.urlEncode(settings.marketCode, PictoSDKDefine.CHARSET)
				+ "&lang=" + Utils.urlEncode(PictoSDK.getInstance().getLangCode(), PictoSDKDefine.CHARSET)
				+ "&type=" + nType;

		Intent intent = new Intent(mainActivity, WebViewActivity.class);
		intent.putExtra(EXTRA_WEBVIEW_TYPE, WEBVIEW_TYPE_NOTICE);
		intent.putExtra(EXTRA_URL, strUrl);
		intent.putExtra(EXTRA_MSG_WHAT, nMsgWhat);
		intent.putExtra(EXTRA_NOTICE_TYPE, nType);

		mainActivity.startActivity(intent);
	}

	/**
	 * Opens the Picto login page strUrl in the common layout. When the page reaches a URL starting
	 * with strResultUrlPrefix the screen closes and the listener gets that URL; closed earlier, it
	 * gets null.
	 */
	public static void showLoginWebViewActivity(String strUrl, String strResultUrlPrefix, OnLoginPageListener listener) {
		s_loginPageListener = listener;

		Intent intent = new Intent(PictoSDK.getInstance().getMainActivity(), WebViewActivity.class);
		intent.putExtra(EXTRA_WEBVIEW_TYPE, WEBVIEW_TYPE_LOGIN);
		intent.putExtra(EXTRA_URL, strUrl);
		intent.putExtra(EXTRA_RESULT_URL_PREFIX, strResultUrlPrefix);

		PictoSDK.getInstance().getMainActivity().startActivity(intent);
	}

	private static int getNoticeMsgWhat(int nType) {
		return nType == NOTICE_TYPE_OPENING ? HandlerMsgWhat.ON_CLOSE_OPENING_NOTICE_WINDOW : HandlerMsgWhat.ON_CLOSE_NOTICE_WINDOW;
	}

	private static String getNoticeConfigKey(int nType) {
		return nType == NOTICE_TYPE_OPENING ? Utils.OPENING_NOTICE_INFO : Utils.NOTICE_INFO;
	}

	private static String getToday() {
		return new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		m_nWebViewType = getIntent().getIntExtra(EXTRA_WEBVIEW_TYPE, WEBVIEW_TYPE_COMMON);
		m_nMsgWhat = getIntent().getIntExtra(EXTRA_MSG_WHAT, HandlerMsgWhat.ON_CLOSE_COMMON_WEBVIEW);
		m_nNoticeType = getIntent().getIntExtra(EXTRA_NOTICE_TYPE, 0);
		m_strResultUrlPrefix = getIntent().getStringExtra(EXTRA_RESULT_URL_PREFIX);

		if (!PictoSDK.getInstance().isSettingLoaded()) {
			LogUtil.e(TAG, "PictoSDK setting is not loaded!!! finish activity!!!");
			m_result = new ResultData(ResultCode.Proc.ERROR, "PictoSDK setting is not loaded.");
			finish();
			return;
		}

		// Every way of leaving the screen counts as closing it.
		m_result = new ResultData(ResultCode.Proc.SUCCESS, "Closed.");

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		if (!PictoSDK.getInstance().isShowTopStatusBar()) {
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
		// Back cancels the spinner of a slow page; a second back then leaves the page.
		m_loadingDialog = LoadingDialog.create(this, "", "", true, null);

		if (m_nWebViewType == WEBVIEW_TYPE_NOTICE) {
			buildNoticeLayout();
		} else {
			buildCommonLayout();
		}

		m_webView.getSettings().setJavaScriptEnabled(true);
		m_webView.setWebViewClient(new PictoWebViewClient());
		m_webView.setWebChromeClient(new PictoWebChromeClient());

		String strUrl = getIntent().getStringExtra(EXTRA_URL);
		LogUtil.d(TAG, "load " + strUrl);
		m_webView.loadUrl(strUrl);
		// Shown before the page loads. PictoWebViewClient cancels it when a page finishes.
		m_loadingDialog.show();
	}

	private int getResId(String strName, String strType) {
		return getResources().getIdentifier(strName, strType, getPackageName());
	}

	private void buildCommonLayout() {
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(getResId("picto_webview_common", "layout"), null);

		SdkSettings pictoSDKSettings = PictoSDK.getInstance().getSettings();

		View topBar = layout.findViewById(getResId("ll_top_bar", "id"));
		topBar.setBackgroundColor(pictoSDKSettings.webStyle.topBarColor);

		m_tvTitle = (TextView) layout.findViewById(getResId("tv_title", "id"));
		m_tvTitle.setTextColor(pictoSDKSettings.webStyle.titleTextColor);

		m_webView = (WebView) layout.findViewById(getResId("webview", "id"));

		m_ibtnHistoryBack = layout.findViewById(getResId("ibtn_history_back", "id"));
		m_ibtnHistoryBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (m_webView.canGoBack()) {
					m_webView.goBack();
				}
				updateHistoryButtons();
			}
		});

		View ibtnReload = layout.findViewById(getResId("ibtn_reload", "id"));
		ibtnReload.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				m_webView.reload();
			}
		});

		m_ibtnHistoryForward = layout.findViewById(getResId("ibtn_history_forward", "id"));
		m_ibtnHistoryForward.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (m_webView.canGoForward()) {
					m_webView.goForward();
				}
				updateHistoryButtons();
			}
		});

		View ibtnClose = layout.findViewById(getResId("ibtn_close", "id"));
		ibtnClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				closeWebView();
			}
		});

		updateHistoryButtons();

		DisplayScaler.getInstance().scaleView(topBar);
		DisplayScaler.getInstance().scaleView(m_ibtnHistoryBack);
		DisplayScaler.getInstance().scaleView(ibtnReload);
		DisplayScaler.getInstance().scaleView(m_ibtnHistoryForward);
		DisplayScaler.getInstance().scaleView(m_tvTitle);
		DisplayScaler.getInstance().scaleView(ibtnClose);

		setContentView(layout);
	}

	private void buildNoticeLayout() {
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(getResId("picto_webview_notice", "layout"), null);

		// The page sits on the popup background over the game.
		layout.setBackgroundColor(PictoSDK.getInstance().getSettings().popupBgColor);
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

		View contents = layout.findViewById(getResId("ll_contents", "id"));
		m_webView = (WebView) layout.findViewById(getResId("webview", "id"));

		View todayShowBg = layout.findViewById(getResId("rl_show_today_bg", "id"));
		m_chkTodayShow = (CompoundButton) layout.findViewById(getResId("picto_notice_today_show_chk", "id"));
		m_chkTodayShow.setText(getResources().getString(getResId("picto_notice_today_show", "string")));

		View ibtnClose = layout.findViewById(getResId("ibtn_close", "id"));
		ibtnClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				closeWebView();
			}
		});

		DisplayScaler.getInstance().scaleView(contents);
		DisplayScaler.getInstance().scaleView(todayShowBg);
		DisplayScaler.getInstance().scaleView(m_chkTodayShow);
		DisplayScaler.getInstance().scaleView(ibtnClose);

		setContentView(layout);
	}

	private void updateHistoryButtons() {
		if (m_ibtnHistoryBack != null) {
			m_ibtnHistoryBack.setEnabled(m_webView.canGoBack());
			m_ibtnHistoryForward.setEnabled(m_webView.canGoForward());
		}
	}

	/**
	 * A ticked "don't show today" check stores today's date under the notice's key. finish() leads
	 * to onDestroy, which delivers the result.
	 */
	private void closeWebView() {
		if (m_chkTodayShow != null && m_chkTodayShow.isChecked()) {
			Utils.setConfig(this, getNoticeConfigKey(m_nNoticeType), getToday());
		}
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back walks the page history first; with no history left it closes the screen.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			if (m_webView != null && m_webView.canGoBack()) {
				m_webView.goBack();
				updateHistoryButtons();
			} else {
				closeWebView();
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		if (m_loadingDialog != null) {
			m_loadingDialog.dismiss();
			m_loadingDialog = null;
		}

		if (m_nWebViewType == WEBVIEW_TYPE_LOGIN) {
			OnLoginPageListener listener = s_loginPageListener;
			s_loginPageListener = null;
			if (listener != null) {
				listener.onLoginPageClosed(m_strLoginResultUrl);
			}
		} else {
			Handler handler = PictoSDK.getInstance().getMainHandler();
			if (handler != null) {
				handler.sendMessage(Message.obtain(handler, m_nMsgWhat, m_result));
			}
		}

		super.onDestroy();
	}

	/**
	 * True once the login page reached its result URL; the screen then closes.
	 */
	private boolean checkLoginResultUrl(String strUrl) {
		if (m_nWebViewType == WEBVIEW_TYPE_LOGIN && m_strLoginResultUrl == null
				&& m_strResultUrlPrefix != null && strUrl != null && strUrl.startsWith(m_strResultUrlPrefix)) {
			LogUtil.d(TAG, "login page result " + strUrl);
			m_strLoginResultUrl = strUrl;
			finish();
			return true;
		}
		return m_strLoginResultUrl != null;
	}

	/**
	 * Shows the loading dialog while a page loads and keeps the history buttons current. Pages open
	 * in this web view itself.
	 */
	class PictoWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			return checkLoginResultUrl(url);
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			// A redirect to the result URL may start loading without shouldOverrideUrlLoading.
			if (checkLoginResultUrl(url)) {
				return;
			}
			if (m_loadingDialog != null && !isFinishing()) {
				m_loadingDialog.show();
			}
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			if (m_loadingDialog != null) {
				m_loadingDialog.cancel();
			}
			updateHistoryButtons();
			super.onPageFinished(view, url);
		}
	}

	/**
	 * The top bar's title follows the page's title.
	 */
	class PictoWebChromeClient extends WebChromeClient {
		@Override
		public void onReceivedTitle(WebView view, String title) {
			super.onReceivedTitle(view, title);
			if (m_tvTitle != null) {
				m_tvTitle.setText(title);
			}
		}
	}
}
