// Stand-in for Google Play Billing's BillingClient (billing 2.2 API). Play can't be reached here:
// this client connects at once, knows every product it is asked about, and answers unpaid (no
// purchase is ever made). Only tests may switch it to paid, through the test-side PaidBilling.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.UUID;

public class BillingClient {
    private static final String TAG = "BillingStandIn";
    private static boolean paid = false;
    // Purchases bought in paid mode and not consumed yet (kept for this process).
    private static final List<Purchase> owned = new ArrayList<>();

    private final PurchasesUpdatedListener listener;

    /**
     * The library's ERROR code (6) is not defined in this stub.
     */
    public static final class BillingResponseCode {
        public static final int SERVICE_TIMEOUT = -3;
        public static final int FEATURE_NOT_SUPPORTED = -2;
        public static final int SERVICE_DISCONNECTED = -1;
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int SERVICE_UNAVAILABLE = 2;
        public static final int BILLING_UNAVAILABLE = 3;
        public static final int ITEM_UNAVAILABLE = 4;
        public static final int DEVELOPER_ERROR = 5;
        public static final int ITEM_ALREADY_OWNED = 7;
        public static final int ITEM_NOT_OWNED = 8;

        private BillingResponseCode() {
        }
    }

    public static final class SkuType {
        public static final String INAPP = "inapp";
        public static final String SUBS = "subs";

        private SkuType() {
        }
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        private Builder() {
        }

        /**
         * This call does nothing in this stub. The library's build() throws when pending purchases
         * were not enabled.
         */
        public Builder enablePendingPurchases() {
            return this;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * Here build() accepts a null listener, and the null listener is skipped at
         * launchBillingFlow. The library's build() throws when no listener was set.
         */
        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    /** Test hook, package-private: only test code (PaidBilling in the tests) turns paid on; false (the default) clears what was bought. */
    static synchronized void setPaidForTests(boolean paidForTests) {
        paid = paidForTests;
        if (!paidForTests) {
            owned.clear();
        }
    }

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    public void startConnection(final BillingClientStateListener stateListener) {
        post(() -> stateListener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK, "")));
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, final SkuDetailsResponseListener responseListener) {
        final List<SkuDetails> found = new ArrayList<>();
        for (String sku : params.getSkusList()) {
            found.add(new SkuDetails(sku, params.getSkuType()));
        }
        post(() -> responseListener.onSkuDetailsResponse(new BillingResult(BillingResponseCode.OK, ""), found));
    }

    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        final SkuDetails sku = params.getSkuDetails();
        final BillingResult result;
        final List<Purchase> bought;
        synchronized (BillingClient.class) {
            if (paid) {
                String orderId = "GPA." + (1000 + new Random().nextInt(9000)) + "-" + System.currentTimeMillis();
                Purchase purchase = new Purchase(sku.getSku(), sku.getType(), UUID.randomUUID().toString(),
                        orderId, System.currentTimeMillis());
                owned.add(purchase);
                bought = new ArrayList<>();
                bought.add(purchase);
                result = new BillingResult(BillingResponseCode.OK, "");
            } else {
                // No payment is made: the user backs out of the purchase sheet.
                bought = null;
                result = new BillingResult(BillingResponseCode.USER_CANCELED, "No payment was made");
            }
        }
        Log.i(TAG, "launchBillingFlow " + sku.getSku() + " -> " + result.getResponseCode());
        if (listener != null) {
            post(() -> listener.onPurchasesUpdated(result, bought));
        }
        return new BillingResult(BillingResponseCode.OK, "");
    }

    private static synchronized Purchase findOwned(String token) {
        for (Purchase p : owned) {
            if (p.getPurchaseToken().equals(token)) {
                return p;
            }
        }
        return null;
    }

    public void consumeAsync(ConsumeParams params, final ConsumeResponseListener responseListener) {
        final String token = params.getPurchaseToken();
        final int code;
        synchronized (BillingClient.class) {
            code = owned.remove(findOwned(token)) ? BillingResponseCode.OK : BillingResponseCode.ITEM_NOT_OWNED;
        }
        post(() -> responseListener.onConsumeResponse(new BillingResult(code, ""), token));
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, final AcknowledgePurchaseResponseListener responseListener) {
        Purchase purchase = findOwned(params.getPurchaseToken());
        int code = BillingResponseCode.ITEM_NOT_OWNED;
        if (purchase != null) {
            purchase.acknowledge(params.getDeveloperPayload());
            code = BillingResponseCode.OK;
        }
        final BillingResult result = new BillingResult(code, "");
        post(() -> responseListener.onAcknowledgePurchaseResponse(result));
    }

    public Purchase.PurchasesResult queryPurchases(String skuType) {
        List<Purchase> list = new ArrayList<>();
        synchronized (BillingClient.class) {
            for (Purchase p : owned) {
                if (p.getType().equals(skuType)) {
                    list.add(p);
                }
            }
        }
        return new Purchase.PurchasesResult(list);
    }
}
