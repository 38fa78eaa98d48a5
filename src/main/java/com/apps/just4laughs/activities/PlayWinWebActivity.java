/*
 * Shows a web game page in a WebView, with the toolbar title and base URL read from shared
 * preferences and the country code and device language appended as query parameters. A progress
 * dialog appears in onCreate before the views are wired. The WebView client dismisses it when a
 * page finishes, or onDestroy does if the screen closes first. Both the toolbar arrow and the
 * system back key step back through the WebView history and close the screen only when no history
 * remains. Page script can also close the screen through a bridge object exposed as "backButton".
 */
package com.apps.just4laughs.activities;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.apps.just4laughs.R;
import com.apps.just4laughs.utils.AppHelper;
import com.apps.just4laughs.utils.AppSharedPrefs;
import com.apps.just4laughs.utils.DebugLogManager;
import com.apps.just4laughs.utils.MyAppContext;

public class PlayWinWebActivity extends AppCompatActivity {

    private String TAG = "PlayWinWebActivity::";
    private Toolbar uiToolbar;
    private TextView uitv_toolbartitle;
    private ImageView uiToolbarBack;
    private AppSharedPrefs appSharedPrefs;
    private WebView webView;
    private DebugLogManager logManager;
    private String webviewUrl;
    private Dialog customProgressDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_playwin);
        logManager = DebugLogManager.getInstance();
        // The dialog is opened only while the activity is not already finishing, so no dialog is
        // attached to a screen that is going away.
        if (!isFinishing()) {
            showProgressDialogView();
        }
        MyAppContext.setInstance("PlayWinWebActivity", this);
        appSharedPrefs = AppSharedPrefs.getInstance();
        uiInitialize();
    }

    private void uiInitialize() {
        uiToolbar = findViewById(R.id.playwin_toolbar);
        uitv_toolbartitle = uiToolbar.findViewById(R.id.toolbarTitle);
        uiToolbarBack = uiToolbar.findViewById(R.id.toolbarBackImg);
        String gameTitle = appSharedPrefs.getTrendingTitle();
        // A missing or empty stored title falls back to the generic games string.
        if (gameTitle == null || gameTitle.isEmpty()) {
            uitv_toolbartitle.setText(getString(R.string.games));
        } else {
            uitv_toolbartitle.setText(gameTitle);
        }
        webView = (WebView) findViewById(R.id.activity_playwin_webview);

        String trendingUrl = appSharedPrefs.getTrendingUrl();
        webviewUrl = trendingUrl;
        // The literal text "null" counts as missing too, so a stored "null" gives an empty base
        // URL.
        if (trendingUrl == null || trendingUrl.isEmpty() || webviewUrl.equalsIgnoreCase("null")) {
            webviewUrl = "";
        }
        logManager.logsForDebugging(TAG, "url:" + webviewUrl);
        String countryCode = AppHelper.getInstance().getCountryCode();
        String lang = AppHelper.getInstance().getDevice_lang();
        // No separator is inserted before "cc=", so any "?" or "&" must come from the stored
        // value. With an empty base, country "XX" and language "yy", the loaded URL is just
        // "cc=XX&lang=yy".
        String url = webviewUrl + "cc=" + countryCode + "&lang=" + lang;
        webView.loadUrl(url);
        // Loading is asynchronous, so callbacks for this first page still reach the client set
        // here after loadUrl.
        webView.setWebViewClient(new MyWebViewClient());
        WebSettings webSettings = webView.getSettings();
        //Enable Javascript
        webSettings.setJavaScriptEnabled(true);
        // DOM storage lets the game page keep data in localStorage.
        webSettings.setDomStorageEnabled(true);
        uiToolbarBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same rule as onBackPressed: go back in the page history while possible,
                // otherwise close the screen.
                if (webView != null && webView.canGoBack()) {
                    webView.goBack();
                } else {
                    finish();
                }
            }
        });
        // Page script can call backButton.onbackClick(). This clears the history and finishes the
        // activity at once, skipping any remaining back steps.
        webView.addJavascriptInterface(new Object() {
            @JavascriptInterface
// must match Javascript interface method of JS to call
            public void onbackClick() {
                // Called on the JavaBridge thread; the WebView may only be used on the UI thread.
                runOnUiThread(() -> {
                    webView.clearHistory();
                    finish();
                });
            }
        }, "backButton");

    }

    @Override
    protected void onDestroy() {

        // Covers the case where the page never finished loading before the screen closed.
        if (customProgressDialog != null && customProgressDialog.isShowing()) {
            customProgressDialog.dismiss();
        }
        // webView is used without a null check, so this relies on uiInitialize having run in
        // onCreate.
        webView.destroy();
        webView.setVisibility(View.GONE);
        super.onDestroy();
    }

    /**
     * The progress dialog shown while the first page loads. The style depends on whether the API
     * level is below 21. The dialog is dismissed in onPageFinished, or in onDestroy if the page
     * has not finished by then.
     */
    public void showProgressDialogView() {

        // Below API 21 the older dialog theme is used, and from API 21 on the custom style.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            customProgressDialog = new ProgressDialog(this, R.style.MyDialogTheme);
        } else {
            customProgressDialog = new ProgressDialog(this, R.style.CustomDialogStyle);
        }
        // requestWindowFeature has to be called before show, which is why show comes last in this
        // method.
        customProgressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        customProgressDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        customProgressDialog.getWindow().setGravity(Gravity.CENTER_HORIZONTAL);
        customProgressDialog.setCanceledOnTouchOutside(false);
        customProgressDialog.show();
    }


    /**
     * Keeps every link inside this WebView and dismisses the loading dialog once a page finishes.
     */
    private class MyWebViewClient extends WebViewClient {
        @SuppressWarnings("deprecation")
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Loading the URL here and returning true keeps each link in this same WebView. Each
            // navigation adds to the history that the back handling steps through.
            view.loadUrl(url);
            logManager.logsForDebugging("overrideURL", "" + url);
            return true;
        }

        public void onLoadResource(WebView view, String url) {
            super.onLoadResource(view, url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            logManager.logsForDebugging(TAG, "onPageStarted()::" + url);
        }

        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            logManager.logsForDebugging(TAG, "onPageFinished()::" + url);
            try {
                // Only the first finished page finds the dialog still showing. An exception from
                // dismiss is printed and not rethrown.
                if (customProgressDialog != null && customProgressDialog.isShowing()) {
                    customProgressDialog.dismiss();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }


    }

    @Override
    public void onBackPressed() {
        // Only when the page has no history left does the default back handling close the
        // activity.
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            logManager.logsForDebugging("onBackPressed()", "" + webView.canGoBack());
            super.onBackPressed();
        }
    }
}
