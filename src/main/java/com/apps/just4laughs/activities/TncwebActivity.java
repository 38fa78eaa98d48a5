/*
 * Shows the terms-and-conditions page in a WebView after applying the stored app language as the
 * locale. onCreate calls updateLanguage, which sets the locale, inflates the layout and then runs
 * initGUI. initGUI wires the toolbar, shows a progress dialog and starts loading the fixed page
 * URL. The title comes from a string resource in onStart. The WebView client blocks in-page
 * navigation, closes the screen on any URL containing "success" and dismisses the dialog once a
 * page finishes.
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

public class TncwebActivity extends AppCompatActivity {
    private String TAG = "TncwebActivity::";
    private Toolbar uiToolbar;
    private TextView uitv_toolbartitle;
    private ImageView uiToolbarBack;
    private DebugLogManager logManager;
    private String webviewUrl;
    private WebView webView;
    private Dialog customProgressDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // updateLanguage has to run first because it calls setContentView and initGUI. WebView
        // callbacks that use logManager arrive only after onCreate returns.
        updateLanguage();
        logManager = DebugLogManager.getInstance();
        MyAppContext.setInstance("TncwebActivity", this);
    }

    public void setProgressDialogView() {

        // The dialog theme depends on whether the device is below API 21.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            customProgressDialog = new ProgressDialog(this, R.style.MyDialogTheme);
        } else {
            customProgressDialog = new ProgressDialog(this, R.style.CustomDialogStyle);
        }
        // The no-title feature has to be requested before initGUI calls show.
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
    private void updateLanguage() {
        Resources res = this.getResources();
        // Change locale settings in the app.
        String langCode = AppHelper.getInstance().getAppLanguageCode();
        DebugLogManager.getInstance().logsForDebugging(TAG, "langCode::" + langCode);
        Locale locale = new Locale(langCode);
        // Both the JVM default locale and the activity's resource configuration are switched to
        // the app language code.
        Locale.setDefault(locale);
        Configuration conf = new Configuration();
        conf.locale = locale;
        res.updateConfiguration(conf, res.getDisplayMetrics());
        // The layout is inflated only after the configuration update, so its strings resolve in
        // the chosen language.
        setContentView(R.layout.termncondition_weblayout);
        initGUI();
    }

    private void initGUI() {
        uiToolbar = findViewById(R.id.tncToolbar);
        uitv_toolbartitle = uiToolbar.findViewById(R.id.toolbarTitle);
        uiToolbarBack = uiToolbar.findViewById(R.id.toolbarBackImg);
        uiToolbarBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }

        });
        setProgressDialogView();
        String lang = AppHelper.getInstance().getDevice_lang();
        // The dialog is shown only if the activity is not finishing, and onPageFinished dismisses
        // it.
        if (!isFinishing()) {
            customProgressDialog.show();
        }

        webviewUrl = "https://app.example/terms-and-conditions.html";
        webView = (WebView) findViewById(R.id.tnc_webview);
        if (lang != null && !lang.isEmpty()) {
            webView.loadUrl(webviewUrl);
        } else {
            webView.loadUrl(webviewUrl);
        }
        // Page loading is asynchronous, so this client still receives the callbacks for the URL
        // loaded just above.
        webView.setWebViewClient(new TncwebActivity.MyWebViewClient());
        //Enable Javascript
        webView.getSettings().setJavaScriptEnabled(true);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Setting the title in onStart reapplies the localized string each time the screen becomes
        // visible.
        uitv_toolbartitle.setText(getString(R.string.tnc_title));
    }


    private class MyWebViewClient extends WebViewClient {
        @SuppressWarnings("deprecation")
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            logManager.logsForDebugging("shouldOvrideUrlLoading", "" + url);
            // Returning true keeps the WebView from following any link. Only a URL containing
            // "success" has an effect, and that effect is closing the screen.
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
            // A finished page whose URL contains "success" also closes the screen.
            if (url.contains("success")) {
                finish();
            }
            try {
                // Only the first finished page finds the dialog showing, and any exception from
                // dismiss is ignored.
                if (customProgressDialog != null && customProgressDialog.isShowing()) {
                    customProgressDialog.dismiss();
                }
            } catch (Exception e) {
            }
        }
    }
}
