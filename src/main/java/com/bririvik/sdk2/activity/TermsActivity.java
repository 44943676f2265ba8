/*
 * Shows a terms screen with two web pages and two agreement toggles, and records agreement as the
 * config value "yes" under TERMS_AGREEMENT. The static helpers read that value and launch the
 * activity from the SDK's main activity only when it is missing. onCreate builds the layout once
 * SDK settings are loaded. The back key opens a quit dialog that either checks both toggles or
 * cancels. Whatever ends the activity, onDestroy posts the stored result to the SDK's main handler
 * as ON_CLOSE_TERMS.
 */
package com.bririvik.sdk2.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.bririvik.sdk2.DontProguard;
import com.bririvik.sdk2.PictoSDK;
import com.bririvik.sdk2.SdkSettings;
import com.bririvik.sdk2.def.HandlerMsgWhat;
import com.bririvik.sdk2.def.ResultCode;
import com.bririvik.sdk2.dialog.LoadingDialog;
import com.bririvik.sdk2.result.ResultData;
import com.bririvik.sdk2.util.DisplayScaler;
import com.bririvik.sdk2.util.LogUtil;
import com.bririvik.sdk2.util.Utils;

public class TermsActivity extends Activity implements DontProguard {

	/**
	 * Created in onCreate only when settings are loaded, shown by buildAndShowLayout and by page
	 * starts, and released in onDestroy; it stays null when onCreate finishes early.
	 */
	private LoadingDialog loadingDialog;
	private ToggleButton agreeToggle1;
	private ToggleButton agreeToggle2;

	private String quitTitle;
	private String quitMessage;
	private String yesLabel;
	private String noLabel;

	/**
	 * Stays null unless the user agreed or pressed the cancel button, for example when onCreate
	 * finishes early.
	 */
	private ResultData result;

	/**
	 * Returns true only when it starts the activity; when the stored value is already yes, nothing
	 * is launched and false comes back.
	 */
	public static boolean showTermsActivity() {
		boolean isShow = false;

		if (!isAgreedTerms()) {
			Intent intent = new Intent(PictoSDK.getInstance().getMainActivity(), TermsActivity.class);
			PictoSDK.getInstance().getMainActivity().startActivity(intent);
			isShow = true;
		}

		return isShow;
	}

	/**
	 * Only the exact string yes counts as agreed; a missing value or what deleteTermsAgreement
	 * writes makes this false.
	 */
	public static boolean isAgreedTerms() {
		String strAgreeResult = Utils.getConfig(PictoSDK.getInstance().getMainActivity(), "TERMS_AGREEMENT");
		if ("yes".equals(strAgreeResult)) {
			return true;
		}
		return false;
	}

	public static void deleteTermsAgreement() {
		Utils.setConfig(PictoSDK.getInstance().getMainActivity(), "TERMS_AGREEMENT", "");
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Without loaded settings, the styles and URLs that buildLayout reads are unavailable, so
		// the activity finishes before the dialog is created.
		if (!PictoSDK.getInstance().isSettingLoaded()) { //sdk not init
			LogUtil.e("sdk2.activity.TermsActivity", "PictoSDK setting is not loaded!!! finish activity!!!");
			this.finish();
		} else { //sdk init
			if (!PictoSDK.getInstance().isShowTopStatusBar()) {
				getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
						WindowManager.LayoutParams.FLAG_FULLSCREEN);
			}
			loadingDialog = LoadingDialog.create(this, "", "", false, null);

			buildAndShowLayout();
		}
	}

	/**
	 * Rebuilds the whole view: the toggle fields are repointed at freshly inflated buttons, both
	 * pages load again and the loading dialog shows once more.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		buildAndShowLayout();
	}

	private void buildAndShowLayout() {
		buildLayout();
		loadingDialog.show();
	}

	/**
	 * Resources are found by name with getIdentifier, so each name below must exist in the host
	 * package; a missing one yields id 0 and the lookup fails.
	 */
	private void buildLayout() {
		quitTitle = getResources().getString(
				getResources().getIdentifier("picto_terms_quit", "string", getPackageName()));
		quitMessage = getResources().getString(
				getResources().getIdentifier("picto_terms_quit_desc", "string", getPackageName()));
		yesLabel = getResources().getString(
				getResources().getIdentifier("picto_common_yes", "string", getPackageName()));
		noLabel = getResources().getString(
				getResources().getIdentifier("picto_common_no", "string", getPackageName()));

		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(getResources().getIdentifier("picto_terms", "layout", getPackageName()), null);

		SdkSettings pictoSDKSettings = PictoSDK.getInstance().getSettings();

		layout.setBackgroundColor(pictoSDKSettings.popupBgColor);

		// -----------------------------------------------------------

		View contentsBg = layout.findViewById(getResources().getIdentifier(
				"ll_picto_terms_contents_bg",
				"id",
				getPackageName()));

		// The stroke width goes through DisplayScaler so the border follows the same scaling as
		// the views below.
		GradientDrawable bgDrawable = new GradientDrawable();
		bgDrawable.setColor(pictoSDKSettings.termsStyle.termsBgColor);
		bgDrawable.setStroke(DisplayScaler.getInstance().scale(8), 0xFFDCE6E8);
		contentsBg.setBackgroundDrawable(bgDrawable);

		// -----------------------------------------------------------

		WebView wvContents1 = (WebView) layout.findViewById(getResources().getIdentifier(
				"wv_picto_terms1_web",
				"id",
				getPackageName()));
		// Each web view gets its own client instance, but both drive the one shared loading
		// dialog.
		wvContents1.setWebViewClient(new TermsWebViewClient());
		wvContents1.loadUrl(pictoSDKSettings.termsStyle.termsUrl1);

		agreeToggle1 = (ToggleButton) layout.findViewById(getResources().getIdentifier(
				"chk_picto_terms1_agreement",
				"id",
				getPackageName()));

		WebView wvContents2 = (WebView) layout.findViewById(getResources().getIdentifier(
				"wv_picto_terms2_web",
				"id",
				getPackageName()));
		wvContents2.setWebViewClient(new TermsWebViewClient());
		wvContents2.loadUrl(pictoSDKSettings.termsStyle.termsUrl2);

		agreeToggle2 = (ToggleButton) layout.findViewById(getResources().getIdentifier(
				"chk_picto_terms2_agreement",
				"id",
				getPackageName()));

		// -----------------------------------------------------------

		DisplayScaler.getInstance().scaleView(contentsBg);

		// Each view below is found and passed to DisplayScaler.scaleView; the toggles found
		// earlier are scaled at the end of their terms block.
		TextView tvGuide = (TextView) layout.findViewById(getResources().getIdentifier(
				"tv_picto_terms_guide",
				"id",
				getPackageName()));
		DisplayScaler.getInstance().scaleView(tvGuide);

		View innerContentsBg = layout.findViewById(getResources().getIdentifier(
				"ll_picto_terms_inner_contents",
				"id",
				getPackageName()));
		DisplayScaler.getInstance().scaleView(innerContentsBg);

		View llTerms1 = layout.findViewById(getResources().getIdentifier(
				"ll_picto_terms1",
				"id",
				getPackageName()));
		DisplayScaler.getInstance().scaleView(llTerms1);

		TextView tvTitle1 = (TextView) layout.findViewById(getResources().getIdentifier(
				"tv_picto_terms1_title",
				"id",
				getPackageName()));
		DisplayScaler.getInstance().scaleView(tvTitle1);

		View rlTerms1WebBg = layout.findViewById(getResources().getIdentifier(
				"rl_picto_terms1_web",
				"id",
				getPackageName()));
		DisplayScaler.getInstance().scaleView(rlTerms1WebBg);

		View rlTerms1ChkBg = layout.findViewById(getResources().getIdentifier(
				"rl_picto_terms1_agreement",
				"id",
				getPackageName()));
		DisplayScaler.getInstance().scaleView(rlTerms1ChkBg);

		DisplayScaler.getInstance().scaleView(agreeToggle1);

		View llTerms2 = layout.findViewById(getResources().getIdentifier(
				"ll_picto_terms2",
				"id",
				getPackageName()));
		DisplayScaler.getInstance().scaleView(llTerms2);

		TextView tvTitle2 = (TextView) layout.findViewById(getResources().getIdentifier(
				"tv_picto_terms2_title",
				"id",
				getPackageName()));
		DisplayScaler.getInstance().scaleView(tvTitle2);

		View rlTerms2WebBg = layout.findViewById(getResources().getIdentifier(
				"rl_picto_terms2_web",
				"id",
				getPackageName()));
		DisplayScaler.getInstance().scaleView(rlTerms2WebBg);

		View rlTerms2ChkBg = layout.findViewById(getResources().getIdentifier(
				"rl_picto_terms2_agreement",
				"id",
				getPackageName()));
		DisplayScaler.getInstance().scaleView(rlTerms2ChkBg);

		DisplayScaler.getInstance().scaleView(agreeToggle2);

		// -----------------------------------------------------------

		setContentView(layout);
	}

	/**
	 * Agreement requires both toggles; one alone never allows saving.
	 */
	private boolean areBothChecked() {
		return agreeToggle1.isChecked() && agreeToggle2.isChecked();
	}

	/**
	 * performClick toggles a button, so only unchecked ones are clicked; clicking a checked one
	 * would uncheck it.
	 */
	private void checkBothToggles() {
		if (!agreeToggle1.isChecked()) {
			agreeToggle1.performClick();
		}
		if (!agreeToggle2.isChecked()) {
			agreeToggle2.performClick();
		}
	}

	/**
	 * The agreement is stored before finishing, so isAgreedTerms already returns true when
	 * onDestroy reports success.
	 */
	private void saveAgreementAndFinish() {
		Utils.setConfig(this, "TERMS_AGREEMENT", "yes");
		result = new ResultData(ResultCode.Proc.SUCCESS, "OK.");
		finish();
	}

	private void showQuitDialog() {
		new AlertDialog.Builder(this).setIcon(null).setTitle(quitTitle)
				.setMessage(quitMessage)
				.setPositiveButton(yesLabel, new DialogInterface.OnClickListener() {
					// Yes keeps the user on the screen: it checks both toggles but does not save,
					// so agreement still goes through onCheckTermsOfUse.
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (!areBothChecked()) {
							checkBothToggles();
						}
						dialog.dismiss();
					}
				})
				.setNegativeButton(noLabel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						result = new ResultData(ResultCode.Proc.CANCEL, "User canceled.");
						finish();
					}
				}).show();
	}

	// -----------------------------------------------------

	public void onCheckTermsOfUse(View v) {
		// Does nothing unless both toggles are checked; the View parameter is unused, matching the
		// signature of an XML onClick handler.
		if (areBothChecked()) {
			saveAgreementAndFinish();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean isTreated = false;

		// Only the first back event opens the dialog and is consumed; auto-repeated back events
		// and all other keys go to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			showQuitDialog();
			isTreated = true;
		} else {
			isTreated = super.onKeyDown(keyCode, event);
		}

		return isTreated;
	}

	@Override
	protected void onDestroy() {
		// The result is posted as it stands, including null when the activity ended without
		// agreeing or cancelling.
		final Message msg = Message.obtain(PictoSDK.getInstance().getMainHandler(),
				HandlerMsgWhat.ON_CLOSE_TERMS, result);
		PictoSDK.getInstance().getMainHandler().sendMessage(msg);

		// Clearing the field also makes later page callbacks, which check for null, skip the
		// dialog.
		if (loadingDialog != null) {
			loadingDialog.dismiss();
			loadingDialog = null;
		}

		super.onDestroy();
	}

	/**
	 * Both web views share one loading dialog. Every page start shows it, and every page finish
	 * cancels it, until onDestroy has released it.
	 */
	class TermsWebViewClient extends WebViewClient {
		@Override
		public void onPageFinished(WebView view, String url) {
			if (loadingDialog != null)
				loadingDialog.cancel();
			super.onPageFinished(view, url);
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			if (loadingDialog != null)
				loadingDialog.show();
			super.onPageStarted(view, url, favicon);
		}
	}
}
