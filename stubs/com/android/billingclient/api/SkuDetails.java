// Stand-in for Google Play Billing's SkuDetails (billing 2.2 API): a product the stand-in client was asked about.
package com.android.billingclient.api;

public final class SkuDetails {
    private final String sku;
    private final String type;

    SkuDetails(String sku, String type) {
        this.sku = sku;
        this.type = type;
    }

    public String getTitle() {
        return sku;
    }

    String getSku() {
        return sku;
    }

    String getType() {
        return type;
    }
}
