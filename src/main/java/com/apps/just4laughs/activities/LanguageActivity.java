/*
 * Lists the selectable languages and records the user's choice. onCreate builds a two-entry list
 * of LanguageCodeModel and hands it to ChangeLangAdapter along with the current app language code
 * from AppHelper. A tap comes back through languageChanged, which saves the code in
 * AppSharedPrefs, raises the shared change flag and closes the screen. The static instance is set
 * in onCreate and cleared in onDestroy.
 */
package com.apps.just4laughs.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.apps.just4laughs.R;
import com.apps.just4laughs.adapter.ChangeLangAdapter;
import com.apps.just4laughs.models.LanguageCodeModel;
import com.apps.just4laughs.utils.AppHelper;
import com.apps.just4laughs.utils.AppSharedPrefs;

import java.util.ArrayList;
import java.util.List;

/**
 * Language screen of the drawer. A tap on a language (ChangeLangAdapter) stores its code and
 * sets AppHelper.isLanguageChange, so HomeActivity applies it in onStart when this screen closes.
 */
public class LanguageActivity extends AppCompatActivity {

    /**
     * Holds the live screen for callers that reach it statically; it is null before onCreate and
     * after this screen is destroyed.
     */
    private static LanguageActivity instance;

    public static LanguageActivity getInstance() {
        return instance;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_language);
        instance = this;
        Toolbar uiToolbar = findViewById(R.id.languageToolbar);
        TextView uitv_toolbartitle = uiToolbar.findViewById(R.id.toolbarTitle);
        uitv_toolbartitle.setText(getString(R.string.select_lang));
        ImageView uiToolbarBack = uiToolbar.findViewById(R.id.toolbarBackImg);
        uiToolbarBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        List<LanguageCodeModel> languages = new ArrayList<>();
        languages.add(new LanguageCodeModel(getString(R.string.lang_english), "en", "en"));
        languages.add(new LanguageCodeModel(getString(R.string.lang_hindi), "hi", "hi"));
        RecyclerView uiRv_languages = findViewById(R.id.activity_languageRv_list);
        uiRv_languages.setLayoutManager(new LinearLayoutManager(this));
        uiRv_languages.setAdapter(new ChangeLangAdapter(this, languages, AppHelper.getInstance().getAppLanguageCode()));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the reference only if it still points at this object, so a newer screen created
        // before this one's onDestroy keeps its registration.
        if (instance == this) {
            instance = null;
        }
    }

    /**
     * Called by ChangeLangAdapter for the tapped row.
     */
    public void languageChanged(LanguageCodeModel language) {
        // The code is saved before finish, so anything that reads the preference after this screen
        // closes sees the new value.
        AppSharedPrefs.getInstance().setlanguage(language.getLanguageCode());
        AppHelper.getInstance().isLanguageChange = true;
        finish();
    }
}
