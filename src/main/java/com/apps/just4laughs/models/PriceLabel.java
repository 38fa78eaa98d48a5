package com.apps.just4laughs.models;

/**
 * The price text of a pack in English and Hindi (Gson, nested in Packs as price_label); it has the
 * same fields as the info text.
 */
public class PriceLabel extends InfoLabel {
}
