// Stand-in for Google Play Billing's AcknowledgePurchaseResponseListener (billing 2.2 API).
package com.android.billingclient.api;

public interface AcknowledgePurchaseResponseListener {
    void onAcknowledgePurchaseResponse(BillingResult billingResult);
}
