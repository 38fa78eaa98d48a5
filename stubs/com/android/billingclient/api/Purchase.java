// Stand-in for Google Play Billing's Purchase (billing 2.2 API): made only by the stand-in client in paid (test) mode.
package com.android.billingclient.api;

import java.util.List;

public final class Purchase {
    private final String sku;
    private final String type;
    private final String purchaseToken;
    private final String orderId;
    private final long purchaseTime;
    private boolean acknowledged;
    private String developerPayload = "";

    public static final class PurchaseState {
        public static final int PURCHASED = 1;

        private PurchaseState() {
        }
    }

    public static final class PurchasesResult {
        private final List<Purchase> purchases;

        PurchasesResult(List<Purchase> purchases) {
            this.purchases = purchases;
        }

        public List<Purchase> getPurchasesList() {
            return purchases;
        }
    }

    Purchase(String sku, String type, String purchaseToken, String orderId, long purchaseTime) {
        this.sku = sku;
        this.type = type;
        this.purchaseToken = purchaseToken;
        this.orderId = orderId;
        this.purchaseTime = purchaseTime;
    }

    synchronized void acknowledge(String payload) {
        acknowledged = true;
        developerPayload = payload == null ? "" : payload;
    }

    String getType() {
        return type;
    }

    public String getSku() {
        return sku;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public String getOrderId() {
        return orderId;
    }

    public long getPurchaseTime() {
        return purchaseTime;
    }

    /**
     * Always PURCHASED in this stub, whereas the real Purchase reads PURCHASED, PENDING or
     * UNSPECIFIED_STATE from its purchase data.
     */
    public int getPurchaseState() {
        return PurchaseState.PURCHASED;
    }

    public synchronized boolean isAcknowledged() {
        return acknowledged;
    }

    public synchronized String getDeveloperPayload() {
        return developerPayload;
    }
}
