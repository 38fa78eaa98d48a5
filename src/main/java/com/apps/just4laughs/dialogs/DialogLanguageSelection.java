/*
 * Shows a dialog without a title and with two buttons. Each button stores its language code, "en"
 * or "hi", in AppSharedPrefs and closes the dialog. When the host is a LoginActivity, the button
 * also calls its updateLanguage. With any other host activity, the dialog just closes and only the
 * stored code changes.
 */
package com.apps.just4laughs.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.apps.just4laughs.R;
import com.apps.just4laughs.activities.LoginActivity;
import com.apps.just4laughs.utils.AppSharedPrefs;

/**
 * First-run language dialog of the login screen: English or Hindi. The choice is stored and the
 * login screen is shown again in it.
 */
public class DialogLanguageSelection extends Dialog {

    private final Activity activity;

    public DialogLanguageSelection(Activity activity) {
        super(activity);
        this.activity = activity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must be called before setContentView, because the window rejects
        // feature requests once content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_language_selection);
        findViewById(R.id.dialogLanguage_btnEnglish).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectLanguage("en");
            }
        });
        findViewById(R.id.dialogLanguage_btnHindi).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectLanguage("hi");
            }
        });
    }

    private void selectLanguage(String code) {
        // The code is saved before dismiss and updateLanguage run, so the login screen can read
        // the new value when it refreshes.
        AppSharedPrefs.getInstance().setlanguage(code);
        dismiss();
        if (activity instanceof LoginActivity) {
            ((LoginActivity) activity).updateLanguage();
        }
    }
}
