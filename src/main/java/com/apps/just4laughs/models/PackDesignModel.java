/*
 * Bundles two image resource ids with a color parsed once from a string, so views read a ready
 * ARGB int.
 */
package com.apps.just4laughs.models;

import android.graphics.Color;

public class PackDesignModel {
    private int backImg,offerImg,colorCode ;

    public PackDesignModel(int backImg, int offerImg, String colorCodeStr) {
        this.backImg = backImg;
        this.offerImg = offerImg;
        // Color.parseColor throws IllegalArgumentException for a string it cannot parse, so a bad
        // code fails here at construction.
        colorCode = Color.parseColor(colorCodeStr);
    }

    public int getBackImg() {
        return backImg;
    }

    public int getOfferImg() {
        return offerImg;
    }

    public int getColorCode() {
        return colorCode;
    }

}
