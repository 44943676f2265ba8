package com.bririvik.sdk2.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.WindowManager;

import com.bririvik.sdk2.DontProguard;
import com.bririvik.sdk2.PictoSDK;
import com.bririvik.sdk2.result.RequestResultData;
import com.bririvik.sdk2.util.LogUtil;

/**
 * Base of the market billing screens. onCreate reads the item code (extra "item_code") and the
 * extra purchase parameter ("inapp_ex_param") and calls init(). A market's screen posts a verified
 * purchase to m_purchaseResultHandler as what 1, which runs handleVerifyMessage on the main thread.
 * sendResultMessage posts the outcome to the SDK main handler as message 100 and closes the screen.
 */
public class BillingBaseActivity extends Activity implements DontProguard {
	private static final String TAG = "sdk2.activity.BillingBaseActivity";

	private static final String EXTRA_KEY_ITEM_CODE = "item_code";
	private static final String EXTRA_KEY_INAPP_EX_PARAM = "inapp_ex_param";

	protected String m_strItemCode;
	protected String m_strInAppExtraParam;

	protected Handler m_purchaseResultHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				handleVerifyMessage(msg);
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Without settings there is no main handler to answer to, so the screen only closes.
		if (!PictoSDK.getInstance().isSettingLoaded()) {
			LogUtil.e(TAG, "PictoSDK setting is not loaded!!! finish activity!!!");
			finish();
			return;
		}

		if (!PictoSDK.getInstance().isShowTopStatusBar()) {
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}

		m_strItemCode = getIntent().getStringExtra(EXTRA_KEY_ITEM_CODE);
		m_strInAppExtraParam = getIntent().getStringExtra(EXTRA_KEY_INAPP_EX_PARAM);

		init();
	}

	/**
	 * Starts the market's purchase flow. Runs once from onCreate, after the extras are read.
	 */
	protected void init() {
		LogUtil.d(TAG, "Buy item: " + m_strItemCode + ", extra param: " + m_strInAppExtraParam);
	}

	/**
	 * Runs on the main thread for each message what 1 sent to m_purchaseResultHandler.
	 */
	protected void handleVerifyMessage(Message msg) {
		LogUtil.d(TAG, "Verify purchase of " + m_strItemCode);
	}

	/**
	 * Returns true when the market's flow took the result.
	 */
	protected boolean handleActivityResult(int nRequestCode, int nResultCode, Intent data) {
		return false;
	}

	@Override
	protected void onActivityResult(int nRequestCode, int nResultCode, Intent data) {
		LogUtil.d(TAG, "onActivityResult(" + nRequestCode + "," + nResultCode + "," + data + ")");
		if (!handleActivityResult(nRequestCode, nResultCode, data)) {
			super.onActivityResult(nRequestCode, nResultCode, data);
		}
	}

	protected void sendResultMessage(int nProcResCode, int nReqResCode, int nIabResCode, String strMsg) {
		sendResultMessage(new RequestResultData(nProcResCode, nReqResCode, nIabResCode, strMsg));
	}

	/**
	 * May be called from any thread. The screen is closed on the main thread.
	 */
	protected void sendResultMessage(RequestResultData resultData) {
		LogUtil.d(TAG, "Purchase result: proc " + resultData.m_nProcResCode + ", req " + resultData.m_nReqResCode
				+ ", iab " + resultData.m_nIabResCode + ", msg " + resultData.m_strMsg);
		Message msg = Message.obtain(PictoSDK.getInstance().getMainHandler(), 100, resultData);
		PictoSDK.getInstance().getMainHandler().sendMessage(msg);

		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				finish();
			}
		});
	}

	@Override
	protected void onDestroy() {
		m_purchaseResultHandler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}
}
