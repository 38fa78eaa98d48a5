/*
 * Reports a Play Billing purchase outcome to the backend and reacts to the reply on whichever
 * screen is current. completePayment builds a JSON body from stored user, device and country data
 * plus the pack and purchase. Only when the connectivity check passes does it hand that body to
 * getcompletePaymentResponse. That method posts it with Retrofit and, in the asynchronous
 * callback, picks analytics events, pack reloads and alert dialogs. The choice depends on the
 * response status and on whether MyAppContext is a RechargeActivity or a HomeActivity. The single
 * shared instance carries calling_code from the request to its callback, so the callback's dialog
 * checks read the code set by the latest completePayment.
 */
package com.apps.just4laughs.helper;

import android.content.Context;
import android.os.CountDownTimer;

import com.android.billingclient.api.Purchase;
import com.apps.just4laughs.R;
import com.apps.just4laughs.activities.HomeActivity;
import com.apps.just4laughs.activities.RechargeActivity;
import com.apps.just4laughs.events.AppEventAnalytics;
import com.apps.just4laughs.events.TPartyAnalytics;
import com.apps.just4laughs.models.Packs;
import com.apps.just4laughs.utils.ApiClient;
import com.apps.just4laughs.utils.AppHelper;
import com.apps.just4laughs.utils.AppSharedPrefs;
import com.apps.just4laughs.utils.DebugLogManager;
import com.apps.just4laughs.utils.MyAppContext;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * One shared instance, created lazily by getInstance; its fields carry state from a request to its
 * later callback.
 */
public class SubscriptionManager {

    private static final String LOG_TAG = "Subscription Manager";

    static private SubscriptionManager instance = null;

    private static Context context;
    private AppSharedPrefs sharedPrefs = AppSharedPrefs.getInstance();
    private Gson gson = new Gson();
    /**
     * Public and static, so other classes can read or change it; it is cleared when the instance
     * is first created and set to true each time a payment request is sent.
     */
    public static boolean isInApp;
    /**
     * calling_code is overwritten at the start of every completePayment and read again inside the
     * asynchronous callback; reason keeps the last msg passed in; orderId is set by
     * savePendingPackFromNotify.
     */
    private String orderId, reason, calling_code = "";
    private DebugLogManager logManager = DebugLogManager.getInstance();

    private int timerCount = 0;
    private boolean isTimerOnProgress = false;
    private CountDownTimer countDownTimer;

    public enum orderStatusEnum {pending, active, failed}

    private SubscriptionManager() {}

    //region SINGLETON
    //---------------------------------------------------------------------
    static public SubscriptionManager getInstance() {
        // The first call also captures the context from MyAppContext and clears isInApp; later
        // calls return the same object without touching either.
        if (instance == null) {
            instance = new SubscriptionManager();
            context = MyAppContext.getInstance();
            isInApp = false;
        }
        return instance;
    }
    //endregion

    //region GETTER & SETTER
    //---------------------------------------------------------------------
    public String pendingPackId() {
        // Read from shared preferences on every call, so it reflects the last value saved by
        // savePendingPackFromNotify rather than an in-memory copy.
        String sub_pending_pack_id = sharedPrefs.getSubPendingPackId();
        return sub_pending_pack_id;
    }

    public void savePendingPackFromNotify(String pack_id, String orderId) {
        logManager.logsForDebugging(LOG_TAG, pack_id + " " + orderId);
        // A null or empty pack_id stores nothing, leaving any earlier pending pack and order in
        // place; orderId itself is stored as given, with no check.
        if (pack_id != null && !pack_id.equalsIgnoreCase("")) {
            sharedPrefs.setSubPendingPackId(pack_id);
            sharedPrefs.setSubPendingOrderId(orderId);
            this.orderId = orderId;
        }
    }

    /**
     * msg becomes the request's reason and success its status; googleOrderId fills orderId, while
     * a non-null purchase adds the Play token, order id and purchase time.
     */
    public void completePayment(Purchase purchase, String msg,
                                boolean success, String googleOrderId, Packs packs) {

        // Overwritten on every call, so the callback's +91 checks use the code from the most
        // recent request even if an older reply arrives later.
        calling_code = AppSharedPrefs.getInstance().getCountryCode();
        this.reason = msg;
        // A purchase recovered at start has no pack: it is reported all the same.
        if (packs == null) packs = new Packs();
        try {
            // Normalises the code to carry a leading plus: for example, a stored 91 becomes +91
            // while +44 is kept. The callback compares against this form.
            if (!calling_code.startsWith("+")) {
                calling_code = "+" + calling_code;
            }

            JsonObject bodyJson = new JsonObject();
            bodyJson.addProperty("deviceId", AppHelper.getInstance().getDeviceId());
            bodyJson.addProperty("uniqueId", sharedPrefs.getUserId());
            bodyJson.addProperty("orderId", googleOrderId);
            bodyJson.addProperty("pack_id", packs.getPack_id());
            bodyJson.addProperty("pack_name", packs.getName());
            bodyJson.addProperty("payment_type", "googlepay");
            bodyJson.addProperty("receipt", "test");
            bodyJson.addProperty("iap_id", packs.getIn_app_product_id());
            bodyJson.addProperty("calling_code", calling_code);

            // Without a Purchase the three Play fields are sent as empty strings, so the body
            // always carries the same keys.
            if (purchase != null) {
                bodyJson.addProperty("purchaseToken", purchase.getPurchaseToken());
                bodyJson.addProperty("googleOrderId", purchase.getOrderId());
                bodyJson.addProperty("purchaseTime", purchase.getPurchaseTime());
            } else {
                bodyJson.addProperty("purchaseToken", "");
                bodyJson.addProperty("googleOrderId", "");
                bodyJson.addProperty("purchaseTime", "");
            }

            bodyJson.addProperty("reason", msg);
            // Sent as a JSON boolean, not as a string.
            bodyJson.addProperty("status", success);
            bodyJson.addProperty("language", AppHelper.getInstance().getAppLanguageCode());

            // With no working connection the request is skipped: nothing is queued or retried, and
            // isInApp keeps its previous value.
            if (AppHelper.getInstance().isWorkingInternetPersent()) {
                logManager.logsForDebugging(LOG_TAG, "notifySub request: " + bodyJson.toString());
                isInApp = true;
                // Starts the asynchronous call; completePayment returns before any reply arrives.
                getcompletePaymentResponse(bodyJson, packs.getPack_id());
            }
        } catch (Exception e) {
            // Any exception while building the body ends the call without sending a request.
            e.printStackTrace();
        }
    }

    /**
     * Each branch acts only when MyAppContext is a RechargeActivity or a HomeActivity; with any
     * other context, only logging and analytics happen. Most dialogs are also skipped when
     * calling_code equals +91 or the activity is finishing.
     */
    public void getcompletePaymentResponse(JsonObject bodyJson, String pack_id) {
        ApiClient.getApiService().completePayment(bodyJson).enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                if (response.isSuccessful()) {
                    if (response.body() != null) {
                        logManager.logsForDebugging(LOG_TAG, "completePayment response: " + response.body().toString());

                        // The reply must contain a status field readable as a string; it is
                        // compared case-insensitively with success.
                        String status = response.body().get("status").getAsString();

                        if (status.equalsIgnoreCase("success")) {
                            String message = "";
                            // On success, a message field takes precedence over reason. The
                            // recharge screen logs complete_payment_success, reloads packs with
                            // true and then shows the message.
                            if (response.body().has("message")) {
                                message = response.body().get("message").getAsString();
                                if (MyAppContext.getInstance() instanceof RechargeActivity) {
                                    RechargeActivity.getInstance().mFirebaseAnalytics.logEvent("complete_payment_success", null);
                                    RechargeActivity.getInstance().callGetPacks(true);
                                    if (!RechargeActivity.getInstance().isFinishing()) {
                                        AppHelper.getInstance().showAlertDialog(RechargeActivity.getInstance(), message);
                                    }
                                } else if (MyAppContext.getInstance() instanceof HomeActivity) {
                                    HomeActivity.getInstance().mFirebaseAnalytics.logEvent("complete_payment_success", null);
                                    if (!HomeActivity.getInstance().isFinishing()) {
                                        AppHelper.getInstance().showAlertDialog(HomeActivity.getInstance(), message);
                                    }
                                }
                            } else if (response.body().has("reason")) {
                                // Reached only when a success reply has no message: the reason
                                // text is shown instead, and the recharge screen reloads packs
                                // with false rather than true.
                                message = response.body().get("reason").getAsString();
                                if (MyAppContext.getInstance() instanceof RechargeActivity) {
                                    RechargeActivity.getInstance().callGetPacks(false);
                                    if (message != null) {
                                        if (!RechargeActivity.getInstance().isFinishing() && !calling_code.equalsIgnoreCase("+91")) {
                                            AppHelper.getInstance().showAlertDialog(RechargeActivity.getInstance(), message);
                                        }
                                    } else {
                                        if (!message.contains("0")) {
                                            if (!RechargeActivity.getInstance().isFinishing() && !calling_code.equalsIgnoreCase("+91")) {
                                                AppHelper.getInstance().showAlertDialog(RechargeActivity.getInstance(), RechargeActivity.getInstance().getString(R.string.unable_to_buy_pack));
                                            }
                                        }
                                    }

                                } else if (MyAppContext.getInstance() instanceof HomeActivity) {
                                    if (!HomeActivity.getInstance().isFinishing()) {
                                        if (message != null) {
                                            if (!calling_code.equalsIgnoreCase("+91")) {
                                                AppHelper.getInstance().showAlertDialog(HomeActivity.getInstance(), message);
                                            }
                                        } else {
                                            if (!message.contains("0") && !calling_code.equalsIgnoreCase("+91")) {
                                                AppHelper.getInstance().showAlertDialog(HomeActivity.getInstance(), message);
                                            }
                                        }
                                    }
                                }
                            }
                        } else {
                            // Any status other than success lands here, whether or not the reply
                            // explains why.
                            String message = "";
                            if (response.body().has("reason")) {
                                message = response.body().get("reason").getAsString();
                                AppEventAnalytics.getInstance().apiFailure("completePaymentApi: ", message);
                                TPartyAnalytics.getInstance().apiFailure("completePaymentApi: ", message);
                                if (MyAppContext.getInstance() instanceof RechargeActivity) {
                                    // A non-empty reason is shown as it is. An empty one is
                                    // treated as still processing: packs reload,
                                    // complete_payment_process is logged and the payment_process
                                    // string is shown.
                                    if (message != null && !message.isEmpty()) {
                                        if (!RechargeActivity.getInstance().isFinishing() && !calling_code.equalsIgnoreCase("+91")) {
                                            AppHelper.getInstance().showAlertDialog(RechargeActivity.getInstance(), message);
                                        }
                                    } else {
                                        RechargeActivity.getInstance().callGetPacks(true);
                                        RechargeActivity.getInstance().mFirebaseAnalytics.logEvent("complete_payment_process", null);
                                        if (!RechargeActivity.getInstance().isFinishing() && !calling_code.equalsIgnoreCase("+91"))
                                            AppHelper.getInstance().showAlertDialog(RechargeActivity.getInstance(), RechargeActivity.getInstance().getString(R.string.payment_process));
                                    }
                                } else if (MyAppContext.getInstance() instanceof HomeActivity) {
                                    // On the home screen, the reason is shown even when empty, and
                                    // the event is always complete_payment_process.
                                    HomeActivity.getInstance().mFirebaseAnalytics.logEvent("complete_payment_process", null);
                                    if (!HomeActivity.getInstance().isFinishing() && !calling_code.equalsIgnoreCase("+91")) {
                                        AppHelper.getInstance().showAlertDialog(HomeActivity.getInstance(), message);
                                    }
                                }
                            } else {
                                // A reply with no reason at all counts as a failure:
                                // complete_payment_failed is logged and an unable-to-buy string is
                                // shown, worded for a pack on the recharge screen and for a deal
                                // on the home screen.
                                if (MyAppContext.getInstance() instanceof RechargeActivity) {
                                    RechargeActivity.getInstance().mFirebaseAnalytics.logEvent("complete_payment_failed", null);
                                    if (!RechargeActivity.getInstance().isFinishing() && !calling_code.equalsIgnoreCase("+91")) {
                                        AppHelper.getInstance().showAlertDialog(RechargeActivity.getInstance(), RechargeActivity.getInstance().getString(R.string.unable_to_buy_pack));
                                    }
                                } else if (MyAppContext.getInstance() instanceof HomeActivity) {
                                    HomeActivity.getInstance().mFirebaseAnalytics.logEvent("complete_payment_failed", null);
                                    if (!HomeActivity.getInstance().isFinishing() && !calling_code.equalsIgnoreCase("+91")) {
                                        AppHelper.getInstance().showAlertDialog(HomeActivity.getInstance(), HomeActivity.getInstance().getString(R.string.unable_to_buy_deal));
                                    }
                                }
                            }
                        }
                    }
                } else {
                    // An HTTP error status. The analytics text is read through
                    // RechargeActivity.getInstance() whichever screen is current, and neither
                    // screen here applies the +91 check.
                    logManager.logsForError(LOG_TAG, "completePayment: failed");
                    String message = RechargeActivity.getInstance().getString(R.string.payment_process);
                    AppEventAnalytics.getInstance().apiFailure("completePaymentApi: ", message);
                    TPartyAnalytics.getInstance().apiFailure("completePaymentApi: ", message);
                    if (MyAppContext.getInstance() instanceof RechargeActivity) {
                        RechargeActivity.getInstance().mFirebaseAnalytics.logEvent("complete_payment_failed", null);
                        RechargeActivity.getInstance().callGetPacks(true);
                        if (!RechargeActivity.getInstance().isFinishing() ) {
                            AppHelper.getInstance().showAlertDialog(RechargeActivity.getInstance(), RechargeActivity.getInstance().getString(R.string.payment_process));
                        }
                    } else if (MyAppContext.getInstance() instanceof HomeActivity) {
                        HomeActivity.getInstance().mFirebaseAnalytics.logEvent("complete_payment_failed", null);
                        AppHelper.getInstance().showAlertDialog(HomeActivity.getInstance(), HomeActivity.getInstance().getString(R.string.payment_process));
                    }
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                // Covers network failures and replies that could not be parsed: the throwable's
                // message is logged and sent to both analytics services.
                logManager.logsForError(LOG_TAG, "completePayment: " + t.getMessage());

                AppEventAnalytics.getInstance().apiFailure("completePaymentApi: ", t.getMessage());
                TPartyAnalytics.getInstance().apiFailure("completePaymentApi: ", t.getMessage());
                // The recharge screen reloads packs and shows error_generic; the home screen shows
                // it without checking whether it is finishing.
                if (MyAppContext.getInstance() instanceof RechargeActivity) {
                    RechargeActivity.getInstance().mFirebaseAnalytics.logEvent("complete_payment_failed", null);
                    RechargeActivity.getInstance().callGetPacks(true);
                    if (!RechargeActivity.getInstance().isFinishing() && !calling_code.equalsIgnoreCase("+91")) {
                        AppHelper.getInstance().showAlertDialog(RechargeActivity.getInstance(), RechargeActivity.getInstance().getString(R.string.error_generic));
                    }
                } else if (MyAppContext.getInstance() instanceof HomeActivity) {
                    HomeActivity.getInstance().mFirebaseAnalytics.logEvent("complete_payment_failed", null);
                    if (!calling_code.equalsIgnoreCase("+91")) {
                        AppHelper.getInstance().showAlertDialog(HomeActivity.getInstance(), HomeActivity.getInstance().getString(R.string.error_generic));
                    }
                }
            }
        });
    }


}
