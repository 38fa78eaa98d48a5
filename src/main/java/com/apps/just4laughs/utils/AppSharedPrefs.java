/*
 * Keeps the app's settings, login identity, server JSON payloads, rewarded-ad counters and flags
 * as key-value pairs in one private preferences file, behind a singleton that is created lazily.
 * Every accessor goes through prefs(), so MyAppContext must already hold the Application before
 * the first call. Writes use apply(), so a later read in the same process sees the new value at
 * once, while the disk write finishes in the background. A few values are derived from others:
 * setMsisdnwithcountrycode reads the stored calling code and number, so both setters must run
 * before it.
 */
package com.apps.just4laughs.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Singleton over the app's one SharedPreferences file. Each value has one key, and every getter
 * reads the key its setter writes. Strings default to "" so callers may call isEmpty() or
 * equalsIgnoreCase() on them. The file is looked up on each call through the current context, so
 * a replaced Application context is never held.
 */
public class AppSharedPrefs {

    /**
     * Also read by name in NotificationsTest, so renaming the file breaks that test, and values
     * already written under the old name would no longer be found.
     */
    private static final String PREFS_NAME = "just4laughs_prefs";
    /** Events sent per upload when the server has given no size. */
    private static final int DEFAULT_EVENT_CHUNK_SIZE = 10;

    /**
     * The key strings are what lands on disk: changing one leaves any value stored under the old
     * key unreachable. NotificationsTest reads "token_refresh_pending" directly.
     */
    private static final String KEY_USER_STATE = "user_state";
    private static final String KEY_LANGUAGE = "language";
    private static final String KEY_COUNTRY_CODE = "country_code";
    private static final String KEY_CALLING_CODE = "calling_code";
    private static final String KEY_USER_MSISDN = "user_msisdn";
    private static final String KEY_MSISDN_WITH_CC = "msisdn_with_country_code";
    private static final String KEY_USER_ID = "user_id";
    private static final String KEY_OTP_VENDOR = "otp_vendor";
    private static final String KEY_OTHER_OPTIONS = "other_options";
    private static final String KEY_APP_CONFIGURATION = "app_configuration";
    private static final String KEY_RECHARGE_ALERT = "recharge_alert";
    private static final String KEY_REFER_APP_MESSAGES = "refer_app_messages";
    private static final String KEY_IMPULSE_PACK = "impulse_pack";
    private static final String KEY_FREE_TRIAL_PACK = "free_trial_pack";
    private static final String KEY_ALL_PACKS = "all_packs";
    private static final String KEY_CASHFREE_URL = "cashfree_url";
    private static final String KEY_TRENDING_URL = "trending_url";
    private static final String KEY_TRENDING_TITLE = "trending_title";
    private static final String KEY_VALIDITY = "validity";
    private static final String KEY_LOW_BALANCE_ALERT = "low_balance_alert";
    private static final String KEY_NEXT_AD_NUMBER = "next_ad_number";
    private static final String KEY_SHOW_ADS = "show_ads";
    private static final String KEY_WATCHING_AD = "watching_ad";
    private static final String KEY_CREDITS_REWARDED = "credits_rewarded";
    private static final String KEY_CREDIT_BUTTON_TEXT = "credit_button_text";
    private static final String KEY_ALERT_HEADER_TEXT = "alert_header_text";
    private static final String KEY_ALERT_FOOTER_TEXT = "alert_footer_text";
    private static final String KEY_CREDIT_HEADER_TEXT = "credit_header_text";
    private static final String KEY_CREDIT_FOOTER_TEXT = "credit_footer_text";
    private static final String KEY_CONTACT_REFRESH_REQUIRED = "contact_refresh_required";
    private static final String KEY_CONTACT_SYNCED = "contact_synced";
    private static final String KEY_REFERRED_HIT = "referred_hit";
    private static final String KEY_TOKEN_REFRESH_PENDING = "token_refresh_pending";
    private static final String KEY_DTMF_CHANGED = "dtmf_changed";
    private static final String KEY_EVENT_CHUNK_SIZE = "event_chunk_size";
    private static final String KEY_SUB_PENDING_PACK_ID = "sub_pending_pack_id";
    private static final String KEY_SUB_PENDING_ORDER_ID = "sub_pending_order_id";

    /**
     * The instance holds no data of its own; everything lives in the preferences file, so every
     * caller sees the same values.
     */
    private static AppSharedPrefs instance;

    private AppSharedPrefs() {
    }

    /**
     * Creates the instance on the first call and returns that same object on every later call.
     */
    public static AppSharedPrefs getInstance() {
        if (instance == null) {
            instance = new AppSharedPrefs();
        }
        return instance;
    }

    /**
     * Looked up on every call and always in MODE_PRIVATE, so all keys of this class share the one
     * file named by PREFS_NAME.
     */
    private SharedPreferences prefs() {
        return MyAppContext.getInstance().getApplicationContext()
                .getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Because the default is "", a key that was never written and a key holding "" read the same.
     * Android's putString with null removes the key, so storing null also reads back as "".
     */
    private String getString(String key) {
        return prefs().getString(key, "");
    }

    /**
     * apply() returns without waiting for the disk, so a process killed right after a write can
     * lose that write.
     */
    private void putString(String key, String value) {
        prefs().edit().putString(key, value).apply();
    }

    /**
     * Boolean writes go through the same asynchronous apply() as the string writes.
     */
    private void putBoolean(String key, boolean value) {
        prefs().edit().putBoolean(key, value).apply();
    }

    // User state and language, read through AppHelper.

    /** The AppHelper.User_State name, "" when none was stored. */
    public String getUserState() {
        // Holds whatever name the caller stored, and "" after a fresh install.
        return getString(KEY_USER_STATE);
    }

    public void setUserState(String state) {
        putString(KEY_USER_STATE, state);
    }

    /** The app language code ("en", "hi"); "" when the user never chose one. */
    public String getlanguage() {
        return getString(KEY_LANGUAGE);
    }

    public void setlanguage(String language) {
        putString(KEY_LANGUAGE, language);
    }

    // Codes and identity.

    /** Calling code of the device's country, without "+", written by AppHelper.setCountryCode. */
    public String getCountryCode() {
        return getString(KEY_COUNTRY_CODE);
    }

    public void setCountryCode(String countryCode) {
        putString(KEY_COUNTRY_CODE, countryCode);
    }

    /** Calling code the user picked at login, stored without "+". */
    public String getCallingCode() {
        return getString(KEY_CALLING_CODE);
    }

    public void setCallingCode(String callingCode) {
        putString(KEY_CALLING_CODE, callingCode);
    }

    /** The number as the user typed it at login, without calling code. */
    public String getUserMsisdn() {
        return getString(KEY_USER_MSISDN);
    }

    public void setUserMsisdn(String msisdn) {
        putString(KEY_USER_MSISDN, msisdn);
    }

    /** The stored calling code followed by the stored number, e.g. "91" + "9876543210". */
    public void setMsisdnwithcountrycode() {
        // Any "+" is stripped, so "+91" and "91" both give "91" + "9876543210" = "919876543210".
        // With no calling code stored, the result is only the number. The value is not recomputed
        // when either part changes later, so call this again after updating either part.
        String callingCode = getCallingCode().replace("+", "");
        putString(KEY_MSISDN_WITH_CC, callingCode + getUserMsisdn());
    }

    /**
     * Returns the value built by the last setMsisdnwithcountrycode call, or "" if it never ran.
     */
    public String getMsisdnwithcountrycode() {
        return getString(KEY_MSISDN_WITH_CC);
    }

    public String getUserId() {
        return getString(KEY_USER_ID);
    }

    public void setUserId(String userId) {
        putString(KEY_USER_ID, userId);
    }

    public String getOtpVendor() {
        return getString(KEY_OTP_VENDOR);
    }

    public void setOtpVendor(String otpVendor) {
        putString(KEY_OTP_VENDOR, otpVendor);
    }

    /** JSON array of option names, e.g. ["voiceOTP"]. */
    public String getOtherOptions() {
        return getString(KEY_OTHER_OPTIONS);
    }

    public void setOtherOptions(String otherOptionsJson) {
        putString(KEY_OTHER_OPTIONS, otherOptionsJson);
    }

    // Server data kept as JSON text.

    public String getAppConfiguration() {
        // Stored as raw text; callers parse the JSON themselves, and "" means nothing has been
        // received yet.
        return getString(KEY_APP_CONFIGURATION);
    }

    public void setAppConfiguration(String json) {
        putString(KEY_APP_CONFIGURATION, json);
    }

    public String getRechargeAlert() {
        return getString(KEY_RECHARGE_ALERT);
    }

    public void setRechargeAlert(String json) {
        putString(KEY_RECHARGE_ALERT, json);
    }

    public void setReferAppMessages(String json) {
        putString(KEY_REFER_APP_MESSAGES, json);
    }

    public String getImpulsePack() {
        return getString(KEY_IMPULSE_PACK);
    }

    public void setImpulsePack(String json) {
        putString(KEY_IMPULSE_PACK, json);
    }

    public String getFreeTrialPack() {
        return getString(KEY_FREE_TRIAL_PACK);
    }

    public void setFreeTrialPack(String json) {
        putString(KEY_FREE_TRIAL_PACK, json);
    }

    public void setAllPacks(String json) {
        putString(KEY_ALL_PACKS, json);
    }

    public String getCashfreeUrl() {
        return getString(KEY_CASHFREE_URL);
    }

    public void setCashfreeUrl(String url) {
        putString(KEY_CASHFREE_URL, url);
    }

    public String getTrendingUrl() {
        return getString(KEY_TRENDING_URL);
    }

    public void setTrendingUrl(String url) {
        putString(KEY_TRENDING_URL, url);
    }

    public String getTrendingTitle() {
        return getString(KEY_TRENDING_TITLE);
    }

    public void setTrendingTitle(String title) {
        putString(KEY_TRENDING_TITLE, title);
    }

    /** The credit balance as the server's JSON text (quotes included). */
    public String getValidity() {
        return getString(KEY_VALIDITY);
    }

    public void setValidity(String validity) {
        putString(KEY_VALIDITY, validity);
    }

    public String getLowBalanceAlert() {
        return getString(KEY_LOW_BALANCE_ALERT);
    }

    public void setLowBalanceAlert(String alert) {
        putString(KEY_LOW_BALANCE_ALERT, alert);
    }

    // Rewarded ads.

    public int getNextAdNumber() {
        // 0 until a value has been stored.
        return prefs().getInt(KEY_NEXT_AD_NUMBER, 0);
    }

    public void setNextAdNumber(int nextAdNumber) {
        prefs().edit().putInt(KEY_NEXT_AD_NUMBER, nextAdNumber).apply();
    }

    public void showAds(boolean show) {
        putBoolean(KEY_SHOW_ADS, show);
    }

    public boolean isWatchingAd() {
        // Defaults to false, so a fresh install counts as not watching an ad.
        return prefs().getBoolean(KEY_WATCHING_AD, false);
    }

    public void setWatchingAd(boolean watching) {
        putBoolean(KEY_WATCHING_AD, watching);
    }

    public void setcreditsRewarded(String credits) {
        // Kept as text, not as a number, like the other server-provided values.
        putString(KEY_CREDITS_REWARDED, credits);
    }

    public String getCreditButtonText() {
        return getString(KEY_CREDIT_BUTTON_TEXT);
    }

    public void setCreditButtonText(String text) {
        putString(KEY_CREDIT_BUTTON_TEXT, text);
    }

    public String getAlertHeaderText() {
        return getString(KEY_ALERT_HEADER_TEXT);
    }

    public void setAlertHeaderText(String text) {
        putString(KEY_ALERT_HEADER_TEXT, text);
    }

    public String getAlertFooterText() {
        return getString(KEY_ALERT_FOOTER_TEXT);
    }

    public void setAlertFooterText(String text) {
        putString(KEY_ALERT_FOOTER_TEXT, text);
    }

    public void setCreditHeaderText(String text) {
        putString(KEY_CREDIT_HEADER_TEXT, text);
    }

    public void setCreditFooterText(String text) {
        putString(KEY_CREDIT_FOOTER_TEXT, text);
    }

    // Flags.

    public boolean getIsContactRefreshRequired() {
        // false until something sets it, so no refresh is requested on a fresh install.
        return prefs().getBoolean(KEY_CONTACT_REFRESH_REQUIRED, false);
    }

    public void setIsContactRefreshRequired(boolean required) {
        putBoolean(KEY_CONTACT_REFRESH_REQUIRED, required);
    }

    /** Nothing in the app writes this flag, so it stays false. */
    public boolean getIsContactSynced() {
        return prefs().getBoolean(KEY_CONTACT_SYNCED, false);
    }

    public boolean getIsReferredHit() {
        // NotificationsTest waits for this to turn true as the sign that the install referrer has
        // been handled.
        return prefs().getBoolean(KEY_REFERRED_HIT, false);
    }

    public void setIsReferredHit(boolean hit) {
        putBoolean(KEY_REFERRED_HIT, hit);
    }

    public void setIsTokenRefreshPending(boolean pending) {
        // NotificationsTest expects this to be false once the push token has reached the server.
        // It reads the file with a default of true, so a key that was never written does not pass.
        putBoolean(KEY_TOKEN_REFRESH_PENDING, pending);
    }

    public void setDTMFChanged(boolean changed) {
        putBoolean(KEY_DTMF_CHANGED, changed);
    }

    /** Events per analytics upload; nothing writes the key, so the default applies. */
    public int getEventChunkSize() {
        // getInt on a key that holds some other type throws ClassCastException, so this key must
        // only ever hold an int.
        return prefs().getInt(KEY_EVENT_CHUNK_SIZE, DEFAULT_EVENT_CHUNK_SIZE);
    }

    // A purchase reported by notification, waiting for completion.

    public String getSubPendingPackId() {
        // "" means no purchase is waiting.
        return getString(KEY_SUB_PENDING_PACK_ID);
    }

    public void setSubPendingPackId(String packId) {
        putString(KEY_SUB_PENDING_PACK_ID, packId);
    }

    public void setSubPendingOrderId(String orderId) {
        putString(KEY_SUB_PENDING_ORDER_ID, orderId);
    }
}
