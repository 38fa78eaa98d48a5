/*
 * Shows the about screen: a toolbar whose back arrow finishes the activity, and a label with the
 * app version. The layout must contain every id looked up here, because each result is used
 * without a null check.
 */
package com.apps.just4laughs.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.apps.just4laughs.R;
import com.apps.just4laughs.utils.AppHelper;

/**
 * About screen of the drawer: what the app does and its version.
 */
public class AboutUsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_us);
        Toolbar uiToolbar = findViewById(R.id.aboutusToolbar);
        TextView uitv_toolbartitle = uiToolbar.findViewById(R.id.toolbarTitle);
        uitv_toolbartitle.setText(getString(R.string.aboutus));
        ImageView uiToolbarBack = uiToolbar.findViewById(R.id.toolbarBackImg);
        uiToolbarBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        TextView uiTv_version = findViewById(R.id.aboutus_tv_version);
        // Prefixes the version name from AppHelper with "v_", so a version name of 2.1 is shown as
        // v_2.1.
        uiTv_version.setText("v_" + AppHelper.getInstance().getAppVersionName());
    }
}
