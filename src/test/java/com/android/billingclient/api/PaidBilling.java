package com.android.billingclient.api;

/** Test-side switch of the billing stand-in: paid (purchases go through) or unpaid (the default). */
public final class PaidBilling {
    private PaidBilling() {
    }

    public static void set(boolean paid) {
        BillingClient.setPaidForTests(paid);
    }
}
