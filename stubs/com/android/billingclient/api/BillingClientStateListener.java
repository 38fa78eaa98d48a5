// Stand-in for Google Play Billing's BillingClientStateListener (billing 2.2 API).
package com.android.billingclient.api;

public interface BillingClientStateListener {
    void onBillingSetupFinished(BillingResult billingResult);

    void onBillingServiceDisconnected();
}
