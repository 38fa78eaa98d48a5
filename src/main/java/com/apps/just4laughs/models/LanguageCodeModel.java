package com.apps.just4laughs.models;

/**
 * A language the app can be shown in: its name, its code ("en", "hi", ...) and the code of its
 * icon in assets/languages.
 */
public class LanguageCodeModel {
    private String languageName;
    private String languageCode;
    private String languageIconCode;

    public LanguageCodeModel(String languageName, String languageCode, String languageIconCode) {
        this.languageName = languageName;
        this.languageCode = languageCode;
        this.languageIconCode = languageIconCode;
    }

    public String getLanguageName() {
        return languageName;
    }

    public String getLanguageCode() {
        return languageCode;
    }

    public String getLanguageIconCode() {
        return languageIconCode;
    }
}
