package com.apps.just4laughs.models;

/**
 * The info text of a pack in English and Hindi (Gson, nested in Packs as info_label).
 */
public class InfoLabel {
    private String en;
    private String hi;

    public String getEn() {
        return en;
    }

    public String getHi() {
        return hi;
    }
}
