// Stand-in for Google Mobile Ads' RewardedVideoAd (the legacy rewarded video API; AdMob can't be
// reached here): loading an ad unit ("ca-app-pub-N/N") succeeds, any other id fails as AdMob's
// invalid request (error code 1); showing plays the ad through opened, started, completed,
// rewarded and closed. Callbacks run on the main looper.
package com.google.android.gms.ads.reward;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdRequest;

public final class RewardedVideoAd {
    private static final int ERROR_CODE_INVALID_REQUEST = 1;
    private RewardedVideoAdListener listener;
    private boolean loaded;

    public RewardedVideoAd() {
    }

    public void setRewardedVideoAdListener(RewardedVideoAdListener listener) {
        this.listener = listener;
    }

    private void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener != null) {
                r.run();
            }
        });
    }

    public void loadAd(String adUnitId, AdRequest request) {
        if (adUnitId == null || !adUnitId.matches("ca-app-pub-\\d+/\\d+")) {
            post(() -> listener.onRewardedVideoAdFailedToLoad(ERROR_CODE_INVALID_REQUEST));
            return;
        }
        post(() -> {
            loaded = true;
            listener.onRewardedVideoAdLoaded();
        });
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void show() {
        if (!loaded) {
            return;
        }
        loaded = false;
        post(() -> listener.onRewardedVideoAdOpened());
        post(() -> listener.onRewardedVideoStarted());
        post(() -> listener.onRewardedVideoCompleted());
        post(() -> listener.onRewarded(new RewardItem("credits", 1)));
        post(() -> listener.onRewardedVideoAdClosed());
    }

    // Nothing plays between show() and the posted callbacks, so there is nothing to pause.
    public void resume(Context context) {
    }

    public void pause(Context context) {
    }

    public void destroy(Context context) {
        listener = null;
        loaded = false;
    }
}
