package com.apps.just4laughs.interfaces;

import com.apps.just4laughs.models.Packs;

/**
 * The recharge screen that hosts a pack list (RechargeActivity or RechargeActivityWithAds). The
 * pack adapters hand a tapped pack to it, so its payment sheet, Play flow and web payment run.
 */
public interface PackPurchaseHost {
    void initBottomPaymentOptions(Packs currentPack);

    void verifyBillingList(Packs currentPack);

    void callRequestTransactionId(Packs currentPack, String payment_type);
}
