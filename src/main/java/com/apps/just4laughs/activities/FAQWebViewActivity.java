/*
 * Shows the FAQ page in a WebView, with a progress dialog from onCreate until the first page
 * finishes loading. The URL gets cc_code, lang and device_type parameters when a language code is
 * set. The calling code comes from prefs and falls back to the helper's country code. Any link or
 * finished page whose URL contains "success" closes the activity.
 */
package com.apps.just4laughs.activities;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.apps.just4laughs.R;
import com.apps.just4laughs.utils.AppHelper;
import com.apps.just4laughs.utils.AppSharedPrefs;
import com.apps.just4laughs.utils.DebugLogManager;
import com.apps.just4laughs.utils.MyAppContext;

public class FAQWebViewActivity extends Activity {




	private WebView webView;
	private Dialog customProgressDialog;
	private Toolbar uiToolbar;
	private TextView uitv_toolbartitle;
	private ImageView uiToolbarBack;
	private String webviewUrl;
	private String TAG = "FAQWebViewActivity::";
	private DebugLogManager logManager;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.faqwebview_layout);
		logManager = DebugLogManager.getInstance();
		MyAppContext.setInstance("FAQWebViewActivity", FAQWebViewActivity.this);

		// Must run before the show call below, which uses customProgressDialog.
		this.setProgressDialogView();
		String languageCode = AppHelper.getInstance().getAppLanguageCode();
		String ccCode = AppSharedPrefs.getInstance().getCallingCode();
		// A null or empty stored calling code falls back to the helper's country code.
		if(ccCode==null || ccCode.equalsIgnoreCase(""))
			ccCode = AppHelper.getInstance().getCountryCode();

		// Skipped while finishing, since showing a dialog for a window that is going away can
		// fail.
		if(!this.isFinishing())
			customProgressDialog.show();

		webviewUrl = "http://faq-site.example/faqs.php";
		webView = (WebView) findViewById(R.id.faq_webview);
		// With lang "en" and calling code "44" this loads
		// webviewUrl?cc_code=44&lang=en&device_type=android; without a language the bare URL is
		// loaded.
		if(languageCode!=null && !languageCode.isEmpty())
			webView.loadUrl(webviewUrl+"?cc_code="+ccCode+"&lang="+languageCode+"&device_type=android");
		else
			webView.loadUrl(webviewUrl);
		webView.setWebViewClient(new MyWebViewClient());
		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		uiToolbar= (Toolbar) findViewById(R.id.faqToolbar);
		uitv_toolbartitle = (TextView) uiToolbar.findViewById(R.id.toolbarTitle);
		uiToolbarBack = (ImageView)uiToolbar.findViewById(R.id.toolbarBackImg);
		uiToolbarBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});


	}

	public void setProgressDialogView() {

		// Picks the dialog theme by API level: MyDialogTheme below Lollipop, CustomDialogStyle on
		// Lollipop and above.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
			customProgressDialog = new ProgressDialog(this, R.style.MyDialogTheme);
		else
			customProgressDialog = new ProgressDialog(this, R.style.CustomDialogStyle);

		customProgressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		customProgressDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		customProgressDialog.getWindow().setGravity(Gravity.CENTER_HORIZONTAL);
		customProgressDialog.setCanceledOnTouchOutside(false);

		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
			}
		}, 200);

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

	}

	@Override
	protected void onStart() {
		super.onStart();
		// Title set in onStart, so it is reapplied whenever the screen returns.
		uitv_toolbartitle.setText(getString(R.string.faq));
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	private class MyWebViewClient extends WebViewClient {



		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String urlNewString)
		{

			// Returns true for every URL, so tapped links never load in this WebView; the only
			// effect of a link is closing the screen when its URL contains "success".
			logManager.logsForDebugging( "shouldOvrideUrlLoading" ,  "" + urlNewString);
			if (urlNewString.contains("success")) {

				FAQWebViewActivity.this.finish();

			}
			return true;
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon)
		{
			super.onPageStarted(view, url, favicon);
			logManager.logsForDebugging("page started" , " " );
		}


		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);

			logManager.logsForDebugging(" onPageFinished =" + webView.getTitle(), " url="+ url);
			if(url.contains("success"))
			{

				FAQWebViewActivity.this.finish();
			}


			// Runs on every page finish; dismissal errors are swallowed so a closing activity
			// cannot crash here.
			try {
				if (customProgressDialog!=null && customProgressDialog.isShowing()){
					customProgressDialog.dismiss();
				}
			} catch (Exception e) {
			}

		}
	}
}
