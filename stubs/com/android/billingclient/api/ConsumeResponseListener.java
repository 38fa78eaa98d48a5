// Stand-in for Google Play Billing's ConsumeResponseListener (billing 2.2 API).
package com.android.billingclient.api;

public interface ConsumeResponseListener {
    void onConsumeResponse(BillingResult billingResult, String purchaseToken);
}
