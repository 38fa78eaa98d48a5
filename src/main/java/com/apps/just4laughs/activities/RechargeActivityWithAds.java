/*
 * Shows the recharge or VIP pass packs that the server returns, sells them through Google Play
 * Billing or a Cashfree browser page, and lets the user earn credits by watching AdMob rewarded
 * videos. onCreate builds the views, the ad object and the billing client, then asks the server
 * for packs and for the ad status. A purchase runs verifyBillingList, then a SKU lookup, then
 * callRequestTransactionId, then the server's reply, and finally either launchBillingFlow or
 * openCashFreeWebView; Play results come back in onPurchasesUpdated. These steps share
 * currentPack, clickedSku, transactionId and paymentType, and each one must be set before the step
 * that reads it. An ad view runs showAd, then the ad load and show callbacks, then onRewarded and
 * onRewardedVideoAdClosed, and then a notifyAdView request whose reply may open showAdsAlert.
 */
package com.apps.just4laughs.activities;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.apps.just4laughs.R;
import com.apps.just4laughs.adapter.RechargePackAdapter;
import com.apps.just4laughs.adapter.VipPassAdapter;
import com.apps.just4laughs.events.AppEventAnalytics;
import com.apps.just4laughs.events.TPartyAnalytics;
import com.apps.just4laughs.helper.SubscriptionManager;
import com.apps.just4laughs.interfaces.PackPurchaseHost;
import com.apps.just4laughs.models.Packs;
import com.apps.just4laughs.utils.ApiClient;
import com.apps.just4laughs.utils.ApiInterface;
import com.apps.just4laughs.utils.AppHelper;
import com.apps.just4laughs.utils.AppSharedPrefs;
import com.apps.just4laughs.utils.DebugLogManager;
import com.apps.just4laughs.utils.MyAppContext;
import com.apps.just4laughs.utils.ProgressDialogCustom;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Acts as its own Play Billing listener, so purchase results arrive in onPurchasesUpdated. It is
 * also the rewarded video listener, so every ad lifecycle event arrives in the onRewarded...
 * methods below. The PackPurchaseHost role goes with the public purchase entry points
 * verifyBillingList and initBottomPaymentOptions.
 */
public class RechargeActivityWithAds extends AppCompatActivity implements
        PurchasesUpdatedListener,
        RewardedVideoAdListener,
        PackPurchaseHost

{
    /**
     * initAd and loadRewardedVideoAd pass this to MobileAds.initialize and to loadAd whenever
     * AppHelper isTestAds is false.
     */
    public static final String ADMOB_AD_UNIT_ID = "ca-app-pub-0000000000000000~0000000000";
    /**
     * Used in the same two places as the constant above, but only while AppHelper isTestAds is
     * true.
     */
    public static final String ADMOB_TESTAD_UNIT_ID = "ca-app-pub-3940256099942544/5224354917";

    public FirebaseAnalytics mFirebaseAnalytics;
    private TPartyAnalytics tPartyAnalytics;
    private AppEventAnalytics appEventAnalytics;
    /**
     * Prefix for every log line that DebugLogManager writes from this screen.
     */
    private String TAG = "RechargeActivityWithAds::";
    private DebugLogManager logManager;
    private RecyclerView uiRv_packList;
    private RechargePackAdapter rechargePackAdapter;
    private VipPassAdapter vipPassAdapter;
    private LinearLayout uill_watchads, ui_llpaynow;
    private TextView uibtn_paynow;
    /**
     * Set only from the "isVip" intent extra. It selects the toolbar title, the sub_status value
     * sent to the server ("VIP" or "0") and which adapter loadList builds.
     */
    private boolean isVip = false;
    private BottomSheetDialog mBottomSheetDialog;

    /**
     * In-App Billing
     **/
    private String paymentType = "";        //cashfree,googlepay
    private String transactionId = "";
    private BillingClient billingClient;
    /**
     * Filled by the SKU query callback before the transaction request goes out. launchBillingFlow
     * reads it only after the server answers, so the query must finish first.
     */
    private SkuDetails clickedSku;
    private SubscriptionManager subscriptionManager;
    /**
     * toolbar
     **/
    private Toolbar uiToolbar;
    private TextView uitv_toolbartitle;
    private ImageView uiToolbarBack;
    private TextView uitv_creditsTitle, uitv_earncreditsTitle, uitv_earncreditsSubTitle;
    private ProgressDialog adprogressDialog;
    /**
     * isRewardGiven is set by onRewarded and read and cleared in onRewardedVideoAdClosed.
     * isAdFailed is set when a load that the user started fails, and it silences the timeout toast
     * in showAdProgressDialog.
     */
    private boolean isAdLoaded = false, isAdFailed = false, isRewardGiven = false, isRewardAdRequestIsInProgress = false;

    /**
     * Set only when the user cancels the Play purchase sheet. The pay-now button acts only while
     * this is non-null, and onActivityResult clears it.
     */
    private Packs cashfreepack;
    /**
     * True from a user-started load until its loaded or failed callback. While true,
     * onRewardedVideoAdLoaded shows the ad at once and a failed load shows a toast.
     */
    private boolean startRewardedAd = false;
    /**
     * The pack being bought. verifyBillingList sets it (only for a non-empty product id), and so
     * does initBottomPaymentOptions; the purchase callbacks read it later.
     */
    private Packs currentPack;

    private ProgressDialogCustom progressDialogCustom;
    /**
     * Static reference to the most recently created instance of this activity. The alert builders
     * and hitNotifyAd use it through getInstance.
     */
    private static RechargeActivityWithAds instance;
    /**
     * Parsed from the getPacks reply. It stays null if no reply carried a "packs" key, and
     * loadList then passes null to the adapter.
     */
    ArrayList<Packs> mPackList;
    private RewardedVideoAd mRewardedVideoAd;
    /**
     * In onCreate it takes the stored calling code, or the country code when the calling code is
     * null or empty. The request bodies read AppSharedPrefs directly rather than this field.
     */
    private String calling_code;

    private void setInstance(RechargeActivityWithAds instance) {
        RechargeActivityWithAds.instance = instance;
    }

    public static RechargeActivityWithAds getInstance() {
        return instance;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recharge);
        logManager = DebugLogManager.getInstance();
        progressDialogCustom = new ProgressDialogCustom(this);
        setInstance(this);
        // Without the extra, isVip keeps its default of false and the screen shows normal recharge
        // packs.
        if (getIntent().hasExtra("isVip")) {
            isVip = getIntent().getBooleanExtra("isVip", false);
        }
        MyAppContext.setInstance("RechargeActivityWithAds", this);
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(MyAppContext.getInstance());
        appEventAnalytics = AppEventAnalytics.getInstance();
        tPartyAnalytics = TPartyAnalytics.getInstance();
        uiInitialize();
        initAd();
        subscriptionManager = SubscriptionManager.getInstance();
        intializeBillingClient();

        // Both requests go out in parallel, and only getPacks opens the spinner. Both handlers
        // call dismiss, so the ad status reply can close the spinner before the packs arrive.
        if (AppHelper.getInstance().isInternetOn()) {
            callGetPacks(true);
            callShowAdsStatus();
        } else {
            AppHelper.getInstance().showAlertDialogWithFinishActivity(this, getString(R.string.no_internet_connection));
        }

        String calling_code = AppSharedPrefs.getInstance().getCallingCode();
        this.calling_code = calling_code;
        // For example, a stored calling code of "" makes the field fall back to the stored country
        // code.
        if (calling_code == null || calling_code.equalsIgnoreCase("")) {
            this.calling_code = AppSharedPrefs.getInstance().getCountryCode();
        }
    }

    @Override
    public void onResume() {
        if (mRewardedVideoAd != null) {
            mRewardedVideoAd.resume(this);
        }
        super.onResume();
    }

    @Override
    public void onPause() {
        if (mRewardedVideoAd != null) {
            mRewardedVideoAd.pause(this);
        }
        super.onPause();
    }

    @Override
    public void onDestroy() {
        if (mRewardedVideoAd != null) {
            mRewardedVideoAd.destroy(this);
        }
        super.onDestroy();
    }

    private void uiInitialize() {
        //toolbar
        uiToolbar = findViewById(R.id.rechargeSecToolbar);
        uitv_toolbartitle = uiToolbar.findViewById(R.id.toolbarTitle);
        // The title is chosen once here from isVip, which onCreate has already read from the
        // intent.
        if (isVip) {
            uitv_toolbartitle.setText(getString(R.string.vip_pass));
        } else {
            uitv_toolbartitle.setText(getString(R.string.recharge));
        }
        uitv_creditsTitle = (TextView) findViewById(R.id.activity_rechargeSecTv_totalcredits);
        uiToolbarBack = uiToolbar.findViewById(R.id.toolbarBackImg);
        uiRv_packList = findViewById(R.id.activity_rechargeSecRv_packList);
        uill_watchads = findViewById(R.id.activity_rechargell_watchad);
        ui_llpaynow = findViewById(R.id.activity_rechargell_paynow);
        uibtn_paynow = findViewById(R.id.activityrech_btn_paynow);
        ui_llpaynow.setVisibility(View.GONE);
        uitv_earncreditsTitle = findViewById(R.id.tv_earncreditsviewtop);
        uitv_earncreditsSubTitle = findViewById(R.id.tv_earncreditsviewbottom);

        uiToolbarBack.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        finish();
                    }
                });

        // Both analytics calls read the next ad number that the server last sent, then showAd
        // plays a loaded ad or starts a load.
        uill_watchads.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                appEventAnalytics.watchAdClick(AppSharedPrefs.getInstance().getNextAdNumber());
                tPartyAnalytics.watchAdClick(AppSharedPrefs.getInstance().getNextAdNumber());
                showAd();
            }
        });
    }


    /**
     * Builds the pack request body. connectionType is "data" when checkMobileData is true and
     * "wifi" otherwise, and sub_status is "VIP" or "0". When offline only a toast appears, because
     * the spinner is opened after the connectivity check.
     */
    public void callGetPacks(boolean showProgress) {
        if (AppHelper.getInstance().isInternetOn()) {
            String connectionType = AppHelper.getInstance().checkMobileData() ? "data" : "wifi";
            // onCreate and onActivityResult both pass true, so each pack load shows the spinner
            // until a response handler dismisses it.
            if (showProgress)
                showProgressDialog();
            JsonObject jsonObject = new JsonObject();
            jsonObject.addProperty("userId", AppSharedPrefs.getInstance().getUserId());
            jsonObject.addProperty("calling_code", AppSharedPrefs.getInstance().getCallingCode());
            jsonObject.addProperty("mcc", AppHelper.getInstance().getPrimaryMcc());
            jsonObject.addProperty("mnc", AppHelper.getInstance().getPrimaryMnc());
            jsonObject.addProperty("connectionType", connectionType);
            if (isVip) {
                jsonObject.addProperty("sub_status", "VIP");
            } else {
                jsonObject.addProperty("sub_status", "0");
            }
            hitGetPacksApi(jsonObject);
        } else {
            if (!isFinishing()) {
                Toast.makeText(this, getResources().getString(R.string.no_internet_connection), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Sends the same body as callGetPacks to the showAdsStatus endpoint but never opens the
     * spinner. Its reply decides whether the watch-ads row is visible.
     */
    public void callShowAdsStatus() {
        if (AppHelper.getInstance().isInternetOn()) {
            String connectionType = AppHelper.getInstance().checkMobileData() ? "data" : "wifi";

            JsonObject jsonObject = new JsonObject();
            jsonObject.addProperty("userId", AppSharedPrefs.getInstance().getUserId());
            jsonObject.addProperty("calling_code", AppSharedPrefs.getInstance().getCallingCode());
            jsonObject.addProperty("mcc", AppHelper.getInstance().getPrimaryMcc());
            jsonObject.addProperty("mnc", AppHelper.getInstance().getPrimaryMnc());
            jsonObject.addProperty("connectionType", connectionType);
            if (isVip) {
                jsonObject.addProperty("sub_status", "VIP");
            } else {
                jsonObject.addProperty("sub_status", "0");
            }
            hitShowAdsStatus(jsonObject);
        } else {
            if (!isFinishing()) {
                Toast.makeText(this, getResources().getString(R.string.no_internet_connection), Toast.LENGTH_SHORT).show();
            }
        }
    }


    private void hitShowAdsStatus(JsonObject jsonObject) {
        Call<JsonObject> call = ApiClient.getClient().create(ApiInterface.class)
                .showAdsStatus(jsonObject);
        logManager.logsForDebugging(TAG, "showAdsStatusApi: - Request " + jsonObject.toString());
        call.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                // Closes the shared spinner on every reply, even if the getPacks request is still
                // pending.
                dismiss();
                logManager.logsForDebugging(TAG, "showAdsStatusApi: - Response Code" + response.code());
                JsonObject jsonObject = response.body();
                // A null body, such as from a non-2xx reply, or a body without "status" changes
                // nothing. The watch-ads row then stays as the layout left it.
                if (jsonObject != null && jsonObject.has("status")) {
                    logManager.logsForDebugging(TAG, "showAdsStatusApi: - Response Code" + jsonObject.toString());
                    String status_subscription = jsonObject.get("status").getAsString();
                    if (status_subscription.equalsIgnoreCase("success")) {
                        if (jsonObject.has("ads")) {
                            JsonObject adsKeyObj = jsonObject.getAsJsonObject("ads");
                            if (adsKeyObj.has("showAds")) {
                                // Stores the server's showAds flag in prefs in both branches, then
                                // shows or hides the watch-ads row to match it.
                                if (adsKeyObj.get("showAds").getAsBoolean()) {
                                    AppSharedPrefs.getInstance().showAds(adsKeyObj.get("showAds").getAsBoolean());
                                    uill_watchads.setVisibility(View.VISIBLE);
                                } else {
                                    AppSharedPrefs.getInstance().showAds(adsKeyObj.get("showAds").getAsBoolean());
                                    uill_watchads.setVisibility(View.GONE);

                                }

                            }
                            if (adsKeyObj.has("creditScreenHeaderText")) {
                                String credhead = adsKeyObj.get("creditScreenHeaderText").getAsString();
                                uitv_earncreditsTitle.setText(credhead);
                            }
                            if (adsKeyObj.has("creditScreenFooterText")) {
                                String credfoot = adsKeyObj.get("creditScreenFooterText").getAsString();
                                uitv_earncreditsSubTitle.setText(credfoot);
                            }
                            // Saved so that the watch-ad analytics and the notifyAdView request
                            // body send the ad number the server expects next.
                            if (adsKeyObj.has("nextAdNumber")) {
                                int nextAdNumber = adsKeyObj.get("nextAdNumber").getAsInt();
                                AppSharedPrefs.getInstance().setNextAdNumber(nextAdNumber);
                            }
                        }
                    } else if (status_subscription.equalsIgnoreCase("remove")) {
                        AppHelper.getInstance().showRemoveDeviceDialog(getString(R.string.device_remove), RechargeActivityWithAds.this);
                        appEventAnalytics.deviceRemoved();
                        tPartyAnalytics.deviceRemoved();
                    }
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                logManager.logsForDebugging(TAG, "showAdsStatusApi: - onFailure " + t.getMessage());
                appEventAnalytics.apiFailure("showAdsStatus:", t.getMessage());
                tPartyAnalytics.apiFailure("showAdsStatus:", t.getMessage());
                dismiss();
            }
        });
    }

    private void hitGetPacksApi(JsonObject jsonObject) {

        Call<JsonObject> call = ApiClient.getClient().create(ApiInterface.class)
                .getPacks(jsonObject);
        logManager.logsForDebugging(TAG, "getPacksApi: - Request " + jsonObject.toString());
        call.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                dismiss();
                // A TypeToken is needed so Gson knows the element type of the list, which a plain
                // ArrayList class would not carry.
                Type listType = new TypeToken<ArrayList<Packs>>() {
                }.getType();
                logManager.logsForDebugging(TAG, "getPacksApi: - Response Code" + response.code());
                JsonObject jsonResponse = response.body();
                if (jsonResponse != null && jsonResponse.has("status")) {
                    String status = jsonResponse.get("status").getAsString();
                    if (status.equalsIgnoreCase("success")) {
                        if (jsonResponse.has("packs")) {
                            // The parsed list is serialized again and cached in prefs, so other
                            // screens can read the packs without a request.
                            mPackList = new Gson().fromJson(jsonResponse.get("packs").toString(), listType);
                            AppSharedPrefs.getInstance().setAllPacks(new Gson().toJson(mPackList));
                            if (jsonResponse.has("creditBalance")) {
                                // toString keeps JSON quoting, so a string balance is stored as
                                // "\"120 Credits\"". The replace below strips the quotes and shows
                                // 120 Credits.
                                AppSharedPrefs.getInstance().setValidity(jsonResponse.get("creditBalance").toString());
                                uitv_creditsTitle.setVisibility(View.VISIBLE);
                                String ent = AppSharedPrefs.getInstance().getValidity().replace("\"", "");
                                uitv_creditsTitle.setText(ent);
                            }
                        }
                        // Runs on every success reply. If "packs" was missing, the list from an
                        // earlier load, or null on the first load, is shown again.
                        loadList();

                    } else if (status.equalsIgnoreCase("remove")) {
                        AppHelper.getInstance().showRemoveDeviceDialog(getString(R.string.device_remove), RechargeActivityWithAds.this);
                    }
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                logManager.logsForDebugging(TAG, "getPacksApi: - onFailure " + t.getMessage());
                if (progressDialogCustom != null) {
                    AppHelper.getInstance().showAlertDialogWithFinishActivity(RechargeActivityWithAds.this,
                            RechargeActivityWithAds.this.getString(R.string.error_generic));
                }
                dismiss();
            }
        });
    }

    /**
     * Every response handler and purchase callback calls this to close the shared spinner. The
     * null check covers calls made before onCreate created it.
     */
    public void dismiss() {
        if (progressDialogCustom != null) {
            progressDialogCustom.dismiss();
        }
    }

    public void showProgressDialog() {
        // No spinner is shown on a finishing activity, because showing a dialog on it is not
        // allowed.
        if (!isFinishing() && progressDialogCustom != null) {
            logManager.logsForDebugging(TAG, "showProgressDialog()");
            progressDialogCustom.show();
        }
    }

    public void loadList() {
        // Wrapped in runOnUiThread so RecyclerView and dialog work always runs on the main thread,
        // whichever thread the caller is on.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                int listsize = 0;
                if (mPackList != null) {
                    listsize = mPackList.size();
                }
                // The watching-ad flag is set in onRewardedVideoStarted and cleared only when a
                // reward is closed or a dialog button is pressed. If an ad was left unfinished,
                // reloading the list offers to continue it.
                if (AppSharedPrefs.getInstance().isWatchingAd() && !isFinishing()) {
                    showContinueWatchingAlert();
                }
                // A new adapter is built on every load, so a reload after onActivityResult
                // replaces the whole list rather than patching it.
                if (isVip) {
                    vipPassAdapter = new VipPassAdapter(RechargeActivityWithAds.this, mPackList, null, "");
                } else {
                    rechargePackAdapter = new RechargePackAdapter(RechargeActivityWithAds.this, mPackList, false, "", null);
                }
                LinearLayoutManager llm = new LinearLayoutManager(RechargeActivityWithAds.this, LinearLayoutManager.VERTICAL, false);
                uiRv_packList.setLayoutManager(llm);
                if (isVip) {
                    uiRv_packList.setAdapter(vipPassAdapter);
                    vipPassAdapter.notifyDataSetChanged();
                } else {
                    uiRv_packList.setAdapter(rechargePackAdapter);
                    rechargePackAdapter.notifyDataSetChanged();
                }

            }
        });
    }

    private void intializeBillingClient() {
        // enablePendingPurchases is required before the client can be built. setListener(this)
        // sends every purchase result from launchBillingFlow to onPurchasesUpdated.
        billingClient = BillingClient.newBuilder(this)
                .enablePendingPurchases()
                .setListener(this)
                .build();
        // The connection is started once, here. Both callbacks only log, so a purchase attempted
        // after a disconnect gets its error code through the billing callbacks.
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    logManager.logsForDebugging(TAG, "onBillingSetupFinished()");
                }

            }

            @Override
            public void onBillingServiceDisconnected() {
                logManager.logsForDebugging(TAG, "onBillingServiceDisconnected()");
            }
        });

    }

    public void verifyBillingList(final Packs pack) {
        // An empty product id shows the unable-to-buy alert and leaves currentPack and the spinner
        // untouched.
        logManager.logsForDebugging(TAG, "inappid:" + pack.getIn_app_product_id());

        if (!pack.getIn_app_product_id().isEmpty()) {
            this.currentPack = pack;
            showProgressDialog();
            List<String> skulist = new ArrayList<>();
            skulist.add(pack.getIn_app_product_id());
            SkuDetailsParams.Builder builder = SkuDetailsParams.newBuilder();
            // The product type follows the pack type. "subscription" in any case is queried as
            // SUBS and anything else as INAPP, because Play looks up each product only under its
            // own type.
            if (pack.getPackType().equalsIgnoreCase("subscription")) {
                builder.setSkusList(skulist).setType(BillingClient.SkuType.SUBS);

                billingClient.querySkuDetailsAsync(builder.build(), new SkuDetailsResponseListener() {
                    @Override
                    public void onSkuDetailsResponse(BillingResult result, List<SkuDetails> skuList) {
                        // On OK with results, the first SkuDetails is kept for launchBillingFlow
                        // and a "googlepay" transaction id is requested. An empty result closes
                        // the spinner.
                        if (result.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                            if (skuList != null && skuList.size() > 0) {
                                for (int i = 0; i < skuList.size(); i++) {
                                    logManager.logsForDebugging(TAG, "verifyBillingList "
                                            + skuList.get(i).getTitle());

                                    // Only one product id is queried, so index 0 holds the details
                                    // of that product.
                                    clickedSku = skuList.get(0);
                                    callRequestTransactionId(currentPack, "googlepay");
                                }
                            } else {
                                dismiss();
                                logManager.logsForDebugging(TAG, "No skuDetailslist found");
                            }
                        } else {
                            logManager.logsForDebugging(TAG, "verifyBillingList failed");
                        }
                    }
                });
            } else {
                // Same handling as the subscription branch, but for one-time products. The same
                // callRequestTransactionId call follows on success.
                builder.setSkusList(skulist).setType(BillingClient.SkuType.INAPP);
                billingClient.querySkuDetailsAsync(builder.build(), new SkuDetailsResponseListener() {
                    @Override
                    public void onSkuDetailsResponse(BillingResult result, List<SkuDetails> skuList) {
                        if (result.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                            if (skuList != null && skuList.size() > 0) {
                                for (int i = 0; i < skuList.size(); i++) {
                                    logManager.logsForDebugging(TAG, "verifyBillingList "
                                            + skuList.get(i).getTitle());

                                    clickedSku = skuList.get(0);
                                    callRequestTransactionId(currentPack, "googlepay");
                                }
                            } else {
                                dismiss();
                                logManager.logsForDebugging(TAG, "No skuDetailslist found");
                            }
                        } else {
                            logManager.logsForDebugging(TAG, "verifyBillingList failed");
                        }
                    }
                });
            }
        } else {
            AppHelper.getInstance().showAlertDialog(RechargeActivityWithAds.this,
                    this.getString(R.string.unable_to_buy_pack));
        }
    }

    private void launchBillingFlow(SkuDetails skuDetails) {
        BillingFlowParams.Builder flowParams = BillingFlowParams.newBuilder()
                .setSkuDetails(skuDetails)
                .setObfuscatedAccountId(transactionId)
                .setObfuscatedProfileId(AppSharedPrefs.getInstance().getUserId());

        BillingFlowParams params = flowParams.build();
        // The returned result only reports whether the sheet could be launched and is only logged.
        // The purchase outcome always arrives in onPurchasesUpdated.
        BillingResult responseCode = billingClient.launchBillingFlow(this, params);
        logManager.logsForDebugging(TAG, "response : " + responseCode.getResponseCode() +
                " message : " + responseCode.getDebugMessage());
        dismiss();
    }

    /**
     * Called with "googlepay" after a SKU lookup, and with "cashfree" from the bottom sheet or the
     * pay-now button. The server's reply, not this argument, decides which payment path runs.
     */
    public void callRequestTransactionId(Packs pack, String payment_type) {
        if (AppHelper.getInstance().isInternetOn()) {

            JsonObject jsonObject = new JsonObject();
            jsonObject.addProperty("msisdn", AppSharedPrefs.getInstance().getMsisdnwithcountrycode());
            jsonObject.addProperty("cc_code", AppSharedPrefs.getInstance().getCountryCode());
            jsonObject.addProperty("pack_id", pack.getPack_id());
            jsonObject.addProperty("payment_type", payment_type);
            jsonObject.addProperty("pack_type", pack.getPackType());
            jsonObject.addProperty("inappid", pack.getIn_app_product_id());
            jsonObject.addProperty("userid", AppSharedPrefs.getInstance().getUserId());
            hitRequestTransactionId(jsonObject);
        } else {
            // No request goes out, so the spinner verifyBillingList showed is closed here.
            dismiss();
            if (!isFinishing()) {
                Toast.makeText(this, getResources().getString(R.string.no_internet_connection), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Asks the server to open a transaction. Its reply sets paymentType and transactionId, which
     * the billing flow and purchase callbacks read later.
     */
    private void hitRequestTransactionId(JsonObject jsonObject) {

        Call<JsonObject> call = ApiClient.getClient().create(ApiInterface.class)
                .initiateTransaction(jsonObject);
        logManager.logsForDebugging(TAG, "requestTransactonIdApi: - Request " + jsonObject.toString());
        call.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {

                JsonObject jsonObjectResponse = response.body();
                // The spinner shown by verifyBillingList goes on every answer, failed and remove too.
                dismiss();
                logManager.logsForDebugging(TAG, "requestTransactonIdApi: - response " + jsonObjectResponse);
                if (response != null && jsonObjectResponse != null) {
                    String status;
                    status = jsonObjectResponse.get("status").getAsString();
                    if (status.equalsIgnoreCase("success")) {
                        // If a success reply has no payment_type, the previous value is kept. On
                        // the first request that is "", which is not "googlepay", so the flow goes
                        // to the Cashfree page.
                        if (jsonObjectResponse.has("payment_type")) {
                            paymentType = jsonObjectResponse.get("payment_type").getAsString();
                        }
                        if (paymentType.equalsIgnoreCase("googlepay")) {

                            // The Play sheet opens only when the reply carries transactionId.
                            // Without it nothing further happens, because the spinner is already
                            // closed.
                            if (jsonObjectResponse.has("transactionId")) {
                                transactionId = jsonObjectResponse.get("transactionId").getAsString();
                                logManager.logsForDebugging(TAG, "requestTransactonIdApi: - transactionId " + transactionId);
                                launchBillingFlow(clickedSku);
                            }
                        } else {
                            // Connectivity is checked again before the browser opens, since the
                            // payment page needs the network.
                            if (AppHelper.getInstance().isInternetOn()) {
                                openCashFreeWebView();
                            } else {
                                AppHelper.getInstance().showAlertDialog(RechargeActivityWithAds.this, RechargeActivityWithAds.this.getString(R.string.no_incorrect));
                            }
                        }
                    } else if (status.equalsIgnoreCase("failed")) {
                        // The server's reason is shown only if it is present and non-empty.
                        // Otherwise a failed status ends silently.
                        if (jsonObjectResponse.has("reason")) {
                            String reason = jsonObjectResponse.get("reason").getAsString();
                            if (reason != null && !reason.isEmpty()) {
                                AppHelper.getInstance().showAlertDialog(RechargeActivityWithAds.this, reason);
                            }
                        }
                    } else if (status.equalsIgnoreCase("remove")) {
                        AppHelper.getInstance().showRemoveDeviceDialog(getString(R.string.device_remove), RechargeActivityWithAds.this);
                    }
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                dismiss();
                logManager.logsForDebugging(TAG, "onFailure()::" + t.getMessage());
                AppHelper.getInstance().showAlertDialog(RechargeActivityWithAds.this, RechargeActivityWithAds.this.getString(R.string.error_generic));
            }
        });
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        dismiss();
        logManager.logsForDebugging(TAG, "successful purchase..." + billingResult.getResponseCode());
        progressDialogCustom.dismiss();
        logManager.logsForDebugging(TAG, "successful purchase..." + billingResult.getResponseCode());
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null) {
            for (final Purchase purchase : purchases) {
                logManager.logsForDebugging(TAG, "onPurchasesUpdated() response: " + billingResult.getResponseCode());
                logManager.logsForDebugging(TAG, "successful purchase...");
                if (purchase != null) {
                    String purchaseSKU = purchase.getSku();
                    logManager.logsForDebugging("dev", "Purchased SKU: " + purchaseSKU);

                    // Play needs a purchase to be acknowledged or consumed, or it is refunded. A
                    // purchase that is already acknowledged skips that step and is reported at
                    // once in the else branch below.
                    if (!purchase.isAcknowledged()) {
                        AcknowledgePurchaseResponseListener acknowledgePurchaseResponseListener = new AcknowledgePurchaseResponseListener() {
                            @Override
                            public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
                                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                                    // The pending pack is stored before completePayment and only
                                    // after a successful acknowledgement. A failed acknowledgement
                                    // shows an error and reports the purchase as failed.
                                    subscriptionManager.savePendingPackFromNotify(currentPack.getPack_id(), transactionId);
                                    logManager.logsForDebugging(TAG, "Purchase acknowledged :: " + billingResult.getResponseCode());
                                    subscriptionManager.completePayment(purchase, "" + billingResult.getResponseCode(), true, transactionId, currentPack);
                                } else {
                                    AppHelper.getInstance().showAlertDialog(RechargeActivityWithAds.this,
                                            RechargeActivityWithAds.this.getString(R.string.error_generic));
                                    subscriptionManager.completePayment(purchase, "" + billingResult.getResponseCode(), false, transactionId, currentPack);
                                }
                            }
                        };
                        logManager.logsForDebugging(TAG, "transaction Id :: " + transactionId);
                        // Subscriptions are acknowledged with transactionId as the payload so they
                        // stay owned. Every other pack type is consumed, so the same product can
                        // be bought again.
                        if (currentPack.getPackType().equals("subscription")) {
                            AcknowledgePurchaseParams acknowledgePurchaseParams =
                                    AcknowledgePurchaseParams.newBuilder()
                                            .setPurchaseToken(purchase.getPurchaseToken())
                                            .setDeveloperPayload(transactionId)
                                            .build();
                            billingClient.acknowledgePurchase(acknowledgePurchaseParams,
                                    acknowledgePurchaseResponseListener);
                        } else {
                            ConsumeParams consumeParams =
                                    ConsumeParams.newBuilder()
                                            .setPurchaseToken(purchase.getPurchaseToken())
                                            .build();
                            ConsumeResponseListener listener = new ConsumeResponseListener() {
                                @Override
                                public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
                                    // A successful consume reports the purchase as paid. A failed
                                    // consume is only logged and never reaches completePayment.
                                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK
                                            && purchase.getPurchaseToken() != null) {
                                        subscriptionManager.completePayment(purchase, "" + billingResult.getResponseCode(), true, transactionId, currentPack);
                                        logManager.logsForDebugging(TAG, "onPurchases Updated consumeAsync, purchases token removed: $purchaseToken");
                                    } else {
                                        logManager.logsForDebugging(TAG, "onPurchases some troubles happened" + billingResult.getResponseCode());
                                    }
                                }
                            };
                            billingClient.consumeAsync(consumeParams, listener);
                        }

                    } else {
                        // A purchase that is already acknowledged is saved as pending and reported
                        // as paid straight away, with the response code of this update.
                        subscriptionManager.savePendingPackFromNotify(currentPack.getPack_id(), transactionId);
                        subscriptionManager.completePayment(purchase, "" + billingResult.getResponseCode(), true, transactionId, currentPack);
                        logManager.logsForDebugging(TAG, "Purchase acknowledged to server:: ");
                    }
                }
            }
        } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
            // This is the only branch that sets cashfreepack, so the pay-now button works only
            // after a cancelled Play sheet. The reported status reads like "1:user_cancelled".
            cashfreepack = currentPack;
            showCashfreePaymentUi();
            if (purchases != null) {
                // When purchases is non-null, only its first element is passed on. The other
                // branches below do the same.
                SubscriptionManager.getInstance().completePayment(purchases.get(0), billingResult.getResponseCode() + ":" + "user_cancelled", false, transactionId, currentPack);
            } else {
                SubscriptionManager.getInstance().completePayment(null, billingResult.getResponseCode() + ":" + "user_cancelled", false, transactionId, currentPack);
            }
            logManager.logsForDebugging(TAG, "onPurchasesUpdated() response: User cancelled" + billingResult.getResponseCode());
        } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE) {
            showCashfreePaymentUi();
            if (purchases != null) {
                SubscriptionManager.getInstance().completePayment(purchases.get(0), billingResult.getResponseCode() + ":" + "SERVICE_UNAVAILABLE", false, transactionId, currentPack);
            } else {
                SubscriptionManager.getInstance().completePayment(null, billingResult.getResponseCode() + ":" + "SERVICE_UNAVAILABLE", false, transactionId, currentPack);
            }
            logManager.logsForDebugging(TAG, "onPurchasesUpdated() response: User SERVICE_UNAVAILABLE" + billingResult.getResponseCode());
        } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
            showCashfreePaymentUi();
            if (purchases != null) {
                SubscriptionManager.getInstance().completePayment(purchases.get(0), billingResult.getResponseCode() + ":" + "ITEM_ALREADY_OWNED", false, transactionId, currentPack);
            } else {
                SubscriptionManager.getInstance().completePayment(null, billingResult.getResponseCode() + ":" + "ITEM_ALREADY_OWNED", false, transactionId, currentPack);
            }
            logManager.logsForDebugging(TAG, "onPurchasesUpdated() response: User ITEM_ALREADY_OWNED" + billingResult.getResponseCode());
        } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.BILLING_UNAVAILABLE) {
            showCashfreePaymentUi();
            if (purchases != null) {
                SubscriptionManager.getInstance().completePayment(purchases.get(0), billingResult.getResponseCode() + ":" + "BILLING_UNAVAILABLE", false, transactionId, currentPack);
            } else {
                SubscriptionManager.getInstance().completePayment(null, billingResult.getResponseCode() + ":" + "BILLING_UNAVAILABLE", false, transactionId, currentPack);
            }
            logManager.logsForDebugging(TAG, "onPurchasesUpdated() response: User BILLING_UNAVAILABLE" + billingResult.getResponseCode());
        } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.DEVELOPER_ERROR) {
            showCashfreePaymentUi();
            if (purchases != null) {
                SubscriptionManager.getInstance().completePayment(purchases.get(0), billingResult.getResponseCode() + ":" + "DEVELOPER_ERROR", false, transactionId, currentPack);
            } else {
                SubscriptionManager.getInstance().completePayment(null, billingResult.getResponseCode() + ":" + "DEVELOPER_ERROR", false, transactionId, currentPack);
            }
            logManager.logsForDebugging(TAG, "onPurchasesUpdated() response: DEVELOPER_ERROR" + billingResult.getResponseCode());
        } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.FEATURE_NOT_SUPPORTED) {
            showCashfreePaymentUi();
            if (purchases != null) {
                SubscriptionManager.getInstance().completePayment(purchases.get(0), billingResult.getResponseCode() + ":" + "FEATURE_NOT_SUPPORTED", false, transactionId, currentPack);
            } else {
                SubscriptionManager.getInstance().completePayment(null, billingResult.getResponseCode() + ":" + "FEATURE_NOT_SUPPORTED", false, transactionId, currentPack);
            }
            logManager.logsForDebugging(TAG, "onPurchasesUpdated() response: FEATURE_NOT_SUPPORTED" + billingResult.getResponseCode());
        } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.ITEM_NOT_OWNED) {
            showCashfreePaymentUi();
            if (purchases != null) {
                SubscriptionManager.getInstance().completePayment(purchases.get(0), billingResult.getResponseCode() + ":" + "ITEM_NOT_OWNED", false, transactionId, currentPack);
            } else {
                SubscriptionManager.getInstance().completePayment(null, billingResult.getResponseCode() + ":" + "ITEM_NOT_OWNED", false, transactionId, currentPack);
            }
            logManager.logsForDebugging(TAG, "onPurchasesUpdated() response: ITEM_NOT_OWNED" + billingResult.getResponseCode());
        } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.ITEM_UNAVAILABLE) {
            showCashfreePaymentUi();
            if (purchases != null) {
                SubscriptionManager.getInstance().completePayment(purchases.get(0), billingResult.getResponseCode() + ":" + "ITEM_UNAVAILABLE", false, transactionId, currentPack);
            } else {
                SubscriptionManager.getInstance().completePayment(null, billingResult.getResponseCode() + ":" + "ITEM_UNAVAILABLE", false, transactionId, currentPack);
            }
            logManager.logsForDebugging(TAG, "onPurchasesUpdated() response: ITEM_UNAVAILABLE" + billingResult.getResponseCode());
        } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.SERVICE_DISCONNECTED) {
            showCashfreePaymentUi();
            if (purchases != null) {
                SubscriptionManager.getInstance().completePayment(purchases.get(0), billingResult.getResponseCode() + ":" + "SERVICE_DISCONNECTED", false, transactionId, currentPack);
            } else {
                SubscriptionManager.getInstance().completePayment(null, billingResult.getResponseCode() + ":" + "SERVICE_DISCONNECTED", false, transactionId, currentPack);
            }
            logManager.logsForDebugging(TAG, "onPurchasesUpdated() response: SERVICE_DISCONNECTED" + billingResult.getResponseCode());
        } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.SERVICE_TIMEOUT) {
            showCashfreePaymentUi();
            if (purchases != null) {
                SubscriptionManager.getInstance().completePayment(purchases.get(0), billingResult.getResponseCode() + ":" + "SERVICE_TIMEOUT", false, transactionId, currentPack);
            } else {
                SubscriptionManager.getInstance().completePayment(null, billingResult.getResponseCode() + ":" + "SERVICE_TIMEOUT", false, transactionId, currentPack);
            }
            logManager.logsForDebugging(TAG, "onPurchasesUpdated() response: SERVICE_TIMEOUT" + billingResult.getResponseCode());
        } else {
            // Also reached on OK when purchases is null, which reports a failure with the bare
            // status "0". Codes not listed above are reported as the bare number too.
            showCashfreePaymentUi();
            if (purchases != null) {
                SubscriptionManager.getInstance().completePayment(purchases.get(0), "" + billingResult.getResponseCode(), false, transactionId, currentPack);
            } else {
                SubscriptionManager.getInstance().completePayment(null, "" + billingResult.getResponseCode(), false, transactionId, currentPack);
            }
            logManager.logsForDebugging(TAG, "onPurchasesUpdated() response: other " + billingResult.getResponseCode());

        }
    }

    /**
     * Swaps the watch-ads row for the pay-now row and replaces the button's listener on each call,
     * so only one click handler is attached.
     */
    private void showCashfreePaymentUi() {
        uill_watchads.setVisibility(View.GONE);
        ui_llpaynow.setVisibility(View.VISIBLE);
        uibtn_paynow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cashfreepack != null) {
                    // This changes the pack object in place, and that object is also currentPack.
                    // For example, subscription pack 12 becomes type "pack" with id "cashfree_12".
                    // A second tap sees type "pack" and does not add the prefix again.
                    if (cashfreepack.getPackType().equalsIgnoreCase("subscription")) {
                        // Subscriptions are bought through Cashfree as a one-time pack
                        cashfreepack.setPackType("pack");
                        String packid = "cashfree_" + cashfreepack.getPack_id();
                        cashfreepack.setPack_id(packid);
                    }

                    callRequestTransactionId(cashfreepack, "cashfree");
                }

            }
        });
    }

    private void openCashFreeWebView() {
        // The payment sheet is closed before the browser opens, so it is gone when the user comes
        // back.
        if (mBottomSheetDialog != null && mBottomSheetDialog.isShowing()) {
            mBottomSheetDialog.dismiss();
        }
        String url = AppSharedPrefs.getInstance().getCashfreeUrl();
        // The stored URL is replaced by the built-in default when it is null, empty or the literal
        // text "null".
        if (url == null || url.isEmpty() || url.equalsIgnoreCase("null"))
            url = "https://pay.example/cashfree/fetchData.php";

        logManager.logsForDebugging(TAG, "url:" + url);

        String msisdn = AppSharedPrefs.getInstance().getMsisdnwithcountrycode();
        // The phone number, with its country code, is sent Base64 encoded as the msisdn query
        // parameter.
        msisdn = AppHelper.getInstance().convertStringtoBase64(msisdn);
        url += "?msisdn=" + msisdn;

        // The page opens in the package com.android.chrome when it is installed. Otherwise any app
        // that handles a VIEW intent for the URL is used.
        if (isAppInstalled("com.android.chrome")) {
            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            i.setPackage("com.android.chrome");
            startActivity(i);
        } else {
            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            startActivity(i);
        }
    }

    /**
     * The argument is a package name. getApplicationInfo throws NameNotFoundException when the
     * package is missing, and that is turned into false.
     */
    public boolean isAppInstalled(String uri) {
        PackageManager pm = getPackageManager();
        try {
            pm.getApplicationInfo(uri, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
        }
        return false;
    }

    /**
     * Admob RewardedVideoAd
     **/
    private void initAd() {
        // The same isTestAds switch as in loadRewardedVideoAd picks the id, so the app is set up
        // and loads ads in the same mode.
        if (AppHelper.getInstance().isTestAds) {
            MobileAds.initialize(this, ADMOB_TESTAD_UNIT_ID);
        } else {
            MobileAds.initialize(this, ADMOB_AD_UNIT_ID);
        }

        mRewardedVideoAd = MobileAds.getRewardedVideoAdInstance(this);
        // The single rewarded video object is created once. Every ad callback is then routed to
        // this activity's listener methods.
        mRewardedVideoAd.setRewardedVideoAdListener(this);

    }

    private void loadRewardedVideoAd() {
        // The spinner is skipped on a finishing activity. startRewardedAd is set anyway, so the
        // loaded callback knows this load was asked for by the user.
        if (!isFinishing()) {
            showAdProgressDialog();
        }
        startRewardedAd = true;
        if (AppHelper.getInstance().isTestAds) {
            mRewardedVideoAd.loadAd(ADMOB_TESTAD_UNIT_ID, new AdRequest.Builder().build());
        } else {
            mRewardedVideoAd.loadAd(ADMOB_AD_UNIT_ID, new AdRequest.Builder().build());
        }
    }

    public void showAd() {
        // An ad that is already loaded plays at once with no spinner. Otherwise a load starts, and
        // onRewardedVideoAdLoaded shows the ad when it arrives.
        if (mRewardedVideoAd.isLoaded()) {
            mRewardedVideoAd.show();
        } else {
            loadRewardedVideoAd();
        }
    }

    private void dismissAdProgressDialog() {
        // Both checks let this be called from any ad callback, even when no spinner was ever built
        // or it has already closed.
        if (adprogressDialog != null && adprogressDialog.isShowing()) {
            adprogressDialog.dismiss();
        }
    }

    /**
     * Builds a new non-cancelable spinner on each call. After 5000 ms the runnable closes it if no
     * ad has started. The generic toast is skipped once isAdFailed is set, and isAdFailed is never
     * set back to false in this class. The runnable is not removed when an ad starts; when it
     * fires it acts only if the spinner is still up (no ad loaded, played or failed meanwhile).
     */
    private void showAdProgressDialog() {
        adprogressDialog = new ProgressDialog(RechargeActivityWithAds.this, R.style.CustomDialogStyle);
        adprogressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        adprogressDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        adprogressDialog.getWindow().setGravity(Gravity.CENTER_VERTICAL);
        adprogressDialog.setCanceledOnTouchOutside(false);
        adprogressDialog.setCancelable(false);
        adprogressDialog.show();

        // Hide the progress after 5 seconds if no ad has started playing
        Runnable progressRunnable = new Runnable() {
            @Override
            public void run() {
                if (!AppSharedPrefs.getInstance().isWatchingAd() && adprogressDialog.isShowing()) {
                    dismissAdProgressDialog();
                    AppSharedPrefs.getInstance().setWatchingAd(false);
                    logManager.logsForDebugging(TAG, "check 2 onFailedAdmob");
                    if (!isAdFailed) {
                        Toast.makeText(RechargeActivityWithAds.this, getResources().getString(R.string.error_generic), Toast.LENGTH_SHORT).show();
                    }
                }
            }
        };

        // A Handler made with no arguments posts to the current thread's looper. Called from the
        // UI paths here, the timeout runs on the main thread, where dialogs and toasts are
        // allowed.
        Handler pdCanceller = new Handler();
        pdCanceller.postDelayed(progressRunnable, 5000);

    }

    private void callNotifyAd() {
        // Reports a completed rewarded view with the next ad number the server gave. When offline
        // nothing is sent, and the caller has already shown the toast.
        if (AppHelper.getInstance().isInternetOn()) {
            JsonObject jsonObject = new JsonObject();
            jsonObject.addProperty("msisdn", AppSharedPrefs.getInstance().getMsisdnwithcountrycode());
            jsonObject.addProperty("adNumber", AppSharedPrefs.getInstance().getNextAdNumber());
            jsonObject.addProperty("calling_code", AppSharedPrefs.getInstance().getCallingCode());
            hitNotifyAd(jsonObject);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    private void hitNotifyAd(JsonObject jsonObject) {

        Call<JsonObject> call = ApiClient.getClient().create(ApiInterface.class)
                .notifyAdView(jsonObject);
        logManager.logsForDebugging(TAG, "notifyAdView: - Request " + jsonObject.toString());
        call.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                dismiss();
                // After a reward the server returns the next ad number and the alert texts
                logManager.logsForDebugging(TAG, "notifyAdView: - Response Code" + response.code());
                JsonObject jsonObject = response.body();
                if (jsonObject != null && jsonObject.has("status")) {
                    String status = jsonObject.get("status").getAsString();
                    logManager.logsForDebugging(TAG, "notifyAdView: - Response String" + jsonObject.toString());
                    if (jsonObject.has("creditsRewarded")) {
                        AppSharedPrefs.getInstance().setcreditsRewarded(jsonObject.get("creditsRewarded").getAsString());
                    }
                    if (jsonObject.has("buttonText")) {
                        AppSharedPrefs.getInstance().setCreditButtonText(jsonObject.get("buttonText").getAsString());
                    }
                    if (jsonObject.has("showAds")) {
                        AppSharedPrefs.getInstance().showAds(jsonObject.get("showAds")
                                .getAsBoolean());
                    }
                    // The alert texts and the button text must be saved before showAdsAlert runs
                    // below, because that dialog reads them from prefs rather than from this
                    // reply.
                    if (jsonObject.has("alertHeaderText")) {
                        AppSharedPrefs.getInstance().setAlertHeaderText(jsonObject.get("alertHeaderText").getAsString());
                    }
                    if (jsonObject.has("alertFooterText")) {
                        AppSharedPrefs.getInstance().setAlertFooterText(jsonObject.get("alertFooterText").getAsString());
                    }
                    if (jsonObject.has("creditScreenHeaderText")) {
                        String credhead = jsonObject.get("creditScreenHeaderText").getAsString();
                        AppSharedPrefs.getInstance().setCreditHeaderText(credhead);
                        uitv_earncreditsTitle.setText(credhead);
                    }
                    if (jsonObject.has("creditScreenFooterText")) {
                        String credfoot = jsonObject.get("creditScreenFooterText").getAsString();
                        AppSharedPrefs.getInstance().setCreditFooterText(credfoot);
                        uitv_earncreditsSubTitle.setText(credfoot);
                    }
                    if (jsonObject.has("creditScreenFooterText")) {
                        String credfoot = jsonObject.get("creditScreenFooterText").getAsString();
                        AppSharedPrefs.getInstance().setCreditFooterText(credfoot);
                        uitv_earncreditsSubTitle.setText(credfoot);
                    }
                    // Stores the number the next watch-ad click and the next notifyAdView request
                    // will send.
                    if (jsonObject.has("nextAdNumber")) {
                        AppSharedPrefs.getInstance().setNextAdNumber(jsonObject.get("nextAdNumber").getAsInt());
                    }
                    if (jsonObject.has("creditBalance")) {
                        // Same quote stripping as in the pack reply, so the balance label shows
                        // the new total after the reward.
                        AppSharedPrefs.getInstance().setValidity(jsonObject.get("creditBalance").toString());
                        uitv_creditsTitle.setVisibility(View.VISIBLE);
                        String ent = AppSharedPrefs.getInstance().getValidity().replace("\"", "");
                        uitv_creditsTitle.setText(ent);
                    }

                    if (status.equalsIgnoreCase("success")) {
                        // The alert is skipped if the last created activity is finishing, or if
                        // another ad has started since this request went out.
                        if (!(getInstance().isFinishing()) && !AppSharedPrefs.getInstance().isWatchingAd()) {
                            showAdsAlert();
                        }
                    }
                } else {
                    logManager.logsForDebugging(TAG, "notifyAdView: - Response String" + jsonObject);
                }

            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                logManager.logsForDebugging(TAG, "notifyAdView - onFailure()");

                appEventAnalytics.apiFailure("notifyAdView: ", t.getMessage());
                tPartyAnalytics.apiFailure("notifyAdView: ", t.getMessage());
            }
        });
    }


    /**
     * Reports a failed ad load to the server with a text such as "AdMob Failed To Load Ad Error
     * code : 3". Nothing is sent when offline.
     */
    private void notifyAdError(String errorMessage) {
        logManager.logsForDebugging(TAG, "notifyAdError");
        if (AppHelper.getInstance().isInternetOn()) {
            JsonObject jsonObject = new JsonObject();
            jsonObject.addProperty("msisdn", AppSharedPrefs.getInstance().getMsisdnwithcountrycode());
            jsonObject.addProperty("errorMessage", errorMessage);
            jsonObject.addProperty("calling_code", AppSharedPrefs.getInstance().getCallingCode());
            hitNotifyAdErrorApi(jsonObject);
        }
    }

    private void hitNotifyAdErrorApi(JsonObject jsonObject) {
        Call<JsonObject> call = ApiClient.getClient().create(ApiInterface.class)
                .notifyAdError(jsonObject);
        logManager.logsForDebugging(TAG, "notifyAdError: - Request " + jsonObject.toString());
        call.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                dismiss();
                logManager.logsForDebugging(TAG, "notifyAdError: - Response Code" + response.code());
                JsonObject jsonObject = response.body();
                if (jsonObject != null && jsonObject.has("status")) {
                    logManager.logsForDebugging(TAG, "notifyAdError: - Response String" + jsonObject.toString());
                    // The server may switch ads off after an error. Only the prefs flag changes
                    // here, and the watch-ads row keeps its visibility.
                    if (jsonObject.has("showAds")) {
                        AppSharedPrefs.getInstance().showAds(jsonObject.get("showAds").getAsBoolean());
                    }
                } else {
                    logManager.logsForDebugging(TAG, "notifyAdError: - Response String" + jsonObject);
                }

            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                logManager.logsForDebugging(TAG, "notifyAdError - onFailure()");

                appEventAnalytics.apiFailure("notifyAdError: ", t.getMessage());
                tPartyAnalytics.apiFailure("notifyAdError: ", t.getMessage());

            }
        });
    }

    @Override
    public void onRewarded(RewardItem reward) {
        logManager.logsForDebugging(TAG, "\"onRewarded! currency: \" + reward.getType() + \"  amount: \" +\n" +
                "                reward.getAmount()");
        isRewardGiven = true;
    }

    @Override
    public void onRewardedVideoAdLeftApplication() {
        logManager.logsForDebugging(TAG, "onRewardedVideoAdLeftApplication");

        dismissAdProgressDialog();
    }

    @Override
    public void onRewardedVideoAdClosed() {
        logManager.logsForDebugging(TAG, "onRewardedVideoAdClosed");
        dismissAdProgressDialog();
        if (isRewardGiven) {
            AppSharedPrefs.getInstance().setWatchingAd(false);

            if (AppHelper.getInstance().isInternetOn()) {
                callNotifyAd();
            } else {
                Toast.makeText(this, getResources().getString(R.string.no_internet_connection), Toast.LENGTH_SHORT).show();
            }
        }
        isRewardGiven = false;
    }

    @Override
    public void onRewardedVideoAdFailedToLoad(int errorCode) {
        Toast.makeText(this, "onRewardedVideoAdFailedToLoad", Toast.LENGTH_SHORT).show();
        logManager.logsForDebugging(TAG, "onRewardedVideoAdFailedToLoad");

        isRewardAdRequestIsInProgress = false;
        dismissAdProgressDialog();
        notifyAdError("AdMob Failed To Load Ad Error code : " + errorCode);

        if (startRewardedAd) {
            if (errorCode != 2) {
                Toast.makeText(this, this.getResources().getString(R.string.error_generic), Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(this, this.getResources().getString(R.string.no_internet_connection), Toast.LENGTH_SHORT).show();
            }
            isAdFailed = true;
        }
        startRewardedAd = false;
        isRewardGiven = false;
    }

    @Override
    public void onRewardedVideoAdLoaded() {
        logManager.logsForDebugging(TAG, "onRewardedVideoAdLoaded");
        isRewardAdRequestIsInProgress = false;
        if (startRewardedAd) {

            startRewardedAd = false;
            if (mRewardedVideoAd.isLoaded()) {
                dismissAdProgressDialog();
                mRewardedVideoAd.show();
            } else {
                logManager.logsForDebugging(TAG, "onRewardedVideoAd not loaded");
                dismissAdProgressDialog();
            }
        }
    }

    @Override
    public void onRewardedVideoAdOpened() {
        logManager.logsForDebugging(TAG, "onRewardedVideoAdOpened");

    }

    @Override
    public void onRewardedVideoStarted() {
        logManager.logsForDebugging(TAG, "onRewardedVideoStarted");
        AppSharedPrefs.getInstance().setWatchingAd(true);
    }

    @Override
    public void onRewardedVideoCompleted() {
        logManager.logsForDebugging(TAG, "onRewardedVideoCompleted");

    }

    /**
     * Both buttons clear the watching flag first. Continue then calls showAd, which plays a loaded
     * ad or starts a new load.
     */
    private void showContinueWatchingAlert() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getInstance());
        builder.setTitle(getString(R.string.continue_earn_credits));
        builder.setMessage(getString(R.string.continue_subtext));
        builder.setCancelable(false);
        builder.setNegativeButton(getInstance().getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                AppSharedPrefs.getInstance().setWatchingAd(false);
                dialog.cancel();
                dismiss();
            }
        });
        builder.setPositiveButton(getInstance().getString(R.string.continue_button), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                AppSharedPrefs.getInstance().setWatchingAd(false);
                showAd();
                dismiss();
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
        alert.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.colorPrimary));
        alert.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.colorPrimary));
    }

    public void showAdsAlert() {
        // Builds the dialog from texts that hitNotifyAd saved in prefs, with the last created
        // activity as its context.
        AlertDialog.Builder builder = new AlertDialog.Builder(getInstance());
        builder.setTitle(AppSharedPrefs.getInstance().getAlertHeaderText());
        builder.setMessage(AppSharedPrefs.getInstance().getAlertFooterText());
        builder.setCancelable(false);
        String btntext = AppSharedPrefs.getInstance().getCreditButtonText();

        // A header containing "Congratulations" gets a single OK button. Any other header gets
        // Cancel and a button labelled with the server's button text, which starts the next ad.
        if (AppSharedPrefs.getInstance().getAlertHeaderText().contains("Congratulations")) {
            builder.setPositiveButton(getInstance().getString(R.string.ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    AppSharedPrefs.getInstance().setWatchingAd(false);
                    dialog.cancel();
                    dismiss();
                }
            });
        } else {
            builder.setNegativeButton(getInstance().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    AppSharedPrefs.getInstance().setWatchingAd(false);
                    dialog.cancel();
                    dismiss();
                }
            });
            builder.setPositiveButton(btntext, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    AppSharedPrefs.getInstance().setWatchingAd(false);

                    showAd();
                    dismiss();
                }
            });
        }

        AlertDialog alert = builder.create();
        alert.show();
        alert.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.colorPrimary));
        alert.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.colorPrimary));

    }

    /**
     * A new sheet is built on each call. The Google option starts the SKU lookup and closes the
     * sheet. The Cashfree option leaves it open, and openCashFreeWebView closes it when the server
     * picks the browser path.
     */
    public void initBottomPaymentOptions(final Packs currentPack) {
        this.currentPack = currentPack;
        mBottomSheetDialog = new BottomSheetDialog(RechargeActivityWithAds.this);
        View sheetView = getLayoutInflater().inflate(R.layout.bottom_sheet_paymentoptions, null);

        LinearLayout linearLayoutGoogle = (LinearLayout) sheetView.findViewById(R.id.fragment_history_bottom_sheet_google);
        LinearLayout linearLayoutCashfree = (LinearLayout) sheetView.findViewById(R.id.fragment_history_bottom_sheet_cashfree);

        linearLayoutGoogle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The outer field is read, not the parameter. verifyBillingList then sets that
                // same field again to the same pack.
                verifyBillingList(RechargeActivityWithAds.this.currentPack);
                mBottomSheetDialog.dismiss();
            }
        });
        linearLayoutCashfree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (RechargeActivityWithAds.this.currentPack != null) {

                    callRequestTransactionId(RechargeActivityWithAds.this.currentPack, "cashfree");
                }
            }
        });

        mBottomSheetDialog.setContentView(sheetView);
        mBottomSheetDialog.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // For request code 100, the cancelled-purchase state is cleared and packs are reloaded,
        // which also refreshes the credit balance label.
        if (requestCode == 100) {
            cashfreepack = null;
            ui_llpaynow.setVisibility(View.GONE);
            callGetPacks(true);
        }
    }
}
