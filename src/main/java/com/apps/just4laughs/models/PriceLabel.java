package com.apps.just4laughs.models;

/**
 * The price text of a pack in English and Hindi (Gson, nested in Packs as price_label).
 */
public class PriceLabel {
    private String en;
    private String hi;

    public String getEn() {
        return en;
    }

    public String getHi() {
        return hi;
    }
}
