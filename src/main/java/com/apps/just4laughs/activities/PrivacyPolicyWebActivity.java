/*
 * Shows the privacy policy page in a WebView after switching the app's locale to the stored app
 * language. onCreate applies the locale, and only then is the layout inflated and the toolbar,
 * progress dialog and WebView wired. The toolbar title is set in onStart from a string resource,
 * so it follows the locale already applied. The WebView client closes the screen when it meets a
 * URL containing "success" and dismisses the dialog when a page finishes.
 */
package com.apps.just4laughs.activities;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.apps.just4laughs.R;
import com.apps.just4laughs.utils.AppHelper;
import com.apps.just4laughs.utils.DebugLogManager;
import com.apps.just4laughs.utils.MyAppContext;

import java.util.Locale;

public class PrivacyPolicyWebActivity extends AppCompatActivity {
    private String TAG = "PrivacyPolicyWebActivity::";
    private Toolbar uiToolbar;
    private TextView uitv_toolbartitle;
    private ImageView uiToolbarBack;
    private DebugLogManager logManager;
    private Dialog customProgressDialog;
    private String webviewUrl;
    private WebView webView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This must run before any view access, since it calls setContentView. logManager is
        // assigned afterwards, which is still in time for the WebView client callbacks that use
        // it, because those arrive after onCreate returns.
        updateLanguage();
        logManager = DebugLogManager.getInstance();
        MyAppContext.setInstance("PrivacyPolicyWebActivity", this);
    }

    private void updateLanguage() {
        Resources res = this.getResources();
        // Change locale settings in the app.
        String langCode = AppHelper.getInstance().getAppLanguageCode();
        DebugLogManager.getInstance().logsForDebugging(TAG, "langCode::" + langCode);
        // The locale is built from the language code alone.
        Locale locale = new Locale(langCode);
        // Both the JVM default locale and this activity's resource configuration are changed. As a
        // result, getString and locale-dependent formatting both use the app language.
        Locale.setDefault(locale);
        Configuration conf = new Configuration();
        conf.locale = locale;
        // The configuration is applied before setContentView, so the inflated layout resolves its
        // strings in the new language.
        res.updateConfiguration(conf, res.getDisplayMetrics());
        setContentView(R.layout.activity_ppolicyweb);
        uiInitialize();
    }

    private void uiInitialize() {
        uiToolbar = findViewById(R.id.ppolicyToolbar);
        uitv_toolbartitle = uiToolbar.findViewById(R.id.toolbarTitle);
        uiToolbarBack = uiToolbar.findViewById(R.id.toolbarBackImg);
        uiToolbarBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }

        });
        // The dialog is built before it is shown here and is later dismissed in onPageFinished.
        setProgressDialogView();
        String lang = AppHelper.getInstance().getDevice_lang();
        if (!isFinishing()) {
            customProgressDialog.show();
        }

        webviewUrl = "https://app.example/privacy-policy.html";
        webView = (WebView) findViewById(R.id.ppolicy_webview);
        if (lang != null && !lang.isEmpty()) {
            webView.loadUrl(webviewUrl);
        } else {
            webView.loadUrl(webviewUrl);
        }
        // Loading is asynchronous, so the client attached after loadUrl still gets callbacks for
        // this page.
        webView.setWebViewClient(new PrivacyPolicyWebActivity.MyWebViewClient());
        //Enable Javascript
        webView.getSettings().setJavaScriptEnabled(true);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Setting the title in onStart applies it again each time the screen becomes visible.
        uitv_toolbartitle.setText(getString(R.string.privacy_policy_text));
    }


    public void setProgressDialogView() {

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            customProgressDialog = new ProgressDialog(this, R.style.MyDialogTheme);
        } else {
            customProgressDialog = new ProgressDialog(this, R.style.CustomDialogStyle);
        }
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
    protected void onResume() {
        super.onResume();
    }


    private class MyWebViewClient extends WebViewClient {
        @SuppressWarnings("deprecation")
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            logManager.logsForDebugging("shouldOvrideUrlLoading", "" + url);
            // Returning true means the WebView never follows a link itself. A link whose URL
            // contains "success" closes the screen, and any other link is ignored.
            if (url.contains("success")) {
                finish();
            }
            return true;
        }

        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            logManager.logsForDebugging("page started", " ");
        }

        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            logManager.logsForDebugging(" onPageFinished =" + webView.getTitle(), " url=" + url);
            // A finished page whose own URL contains "success" also closes the screen.
            if (url.contains("success")) {
                finish();
            }
            try {
                // Any exception from dismiss is swallowed silently.
                if (customProgressDialog != null && customProgressDialog.isShowing()) {
                    customProgressDialog.dismiss();
                }
            } catch (Exception e) {
            }
        }
    }

}
