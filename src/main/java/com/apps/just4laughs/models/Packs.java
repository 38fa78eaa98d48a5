/*
 * Holds one pack as Gson fills it by reflection from a packs response. The getters read back the
 * text fields, the two nested label objects and the payment option list, and only the id and type
 * can be changed afterwards.
 */
package com.apps.just4laughs.models;

import java.util.ArrayList;

/**
 * A credit pack or subscription from the packs API (Gson); field names are the JSON keys.
 */
public class Packs {
    private String pack_id;
    private String name;
    private String description;
    private String badge;
    private PriceLabel price_label;
    private InfoLabel info_label;
    /**
     * packType and paymentOptions are camelCase while the others use underscores. Gson matches
     * each field to the JSON key spelled exactly the same, so renaming a field breaks its mapping.
     */
    private String packType;
    /**
     * This is null when the key is absent, since Gson leaves unmatched fields at their default.
     */
    private ArrayList<String> paymentOptions;
    private String in_app_product_id;
    /**
     * price and credits stay strings, so any arithmetic on them needs parsing by the caller.
     */
    private String price;
    private String currency;
    private String credits;

    public String getPack_id() {
        return pack_id;
    }

    public void setPack_id(String pack_id) {
        this.pack_id = pack_id;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public String getBadge() {
        return badge;
    }

    public PriceLabel getPrice_label() {
        return price_label;
    }

    public InfoLabel getInfo_label() {
        return info_label;
    }

    public String getPackType() {
        return packType;
    }

    public void setPackType(String packType) {
        this.packType = packType;
    }

    public ArrayList<String> getPaymentOptions() {
        return paymentOptions;
    }

    public String getIn_app_product_id() {
        return in_app_product_id;
    }

    public String getPrice() {
        return price;
    }

    public String getCurrency() {
        return currency;
    }

    public String getCredits() {
        return credits;
    }
}
