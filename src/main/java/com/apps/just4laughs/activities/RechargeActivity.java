/*
 * Lists purchasable packs fetched from a server and buys a chosen pack either through the Play
 * Billing client or through a browser page for the cashfree payment type. onCreate sets the locale
 * and views, connects the billing client, which consumes leftover purchased in-app items once
 * ready, and requests the packs; the response fills a list adapter. A pack choice enters
 * verifyBillingList or initBottomPaymentOptions, which ask the server for a transaction id through
 * callRequestTransactionId. The payment_type in that answer picks launchBillingFlow or
 * openCashFreeWebView. onPurchasesUpdated then consumes or acknowledges the purchase and reports
 * it to SubscriptionManager, and on a failure can show a fallback panel. The fields currentPack,
 * cashfreepack, clickedSku and transactionId carry state between these asynchronous steps, so each
 * step depends on the earlier ones having set them.
 */
package com.apps.just4laughs.activities;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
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
import com.apps.just4laughs.fragment.RechargeBalanceFragment;
import com.apps.just4laughs.helper.SubscriptionManager;
import com.apps.just4laughs.interfaces.PackPurchaseHost;
import com.apps.just4laughs.models.Packs;
import com.apps.just4laughs.models.RechargeBalanceAlert;
import com.apps.just4laughs.utils.ApiClient;
import com.apps.just4laughs.utils.ApiInterface;
import com.apps.just4laughs.utils.AppHelper;
import com.apps.just4laughs.utils.AppSharedPrefs;
import com.apps.just4laughs.utils.DebugLogManager;
import com.apps.just4laughs.utils.MyAppContext;
import com.apps.just4laughs.utils.ProgressDialogCustom;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Implements PurchasesUpdatedListener because the billing client is built with setListener(this),
 * so every purchase result from launchBillingFlow is delivered to onPurchasesUpdated on this
 * activity.
 */
public class RechargeActivity extends AppCompatActivity implements PurchasesUpdatedListener, PackPurchaseHost {

    /**
     * Points to the most recently created activity; onCreate sets it and no method in this class
     * clears it, so callers of getInstance get null before the first onCreate.
     */
    private static RechargeActivity instance;
    private DebugLogManager logManager;
    private Toolbar uiToolbar;
    private TextView uitv_toolbartitle;
    private ImageView uiToolbarBack;
    /**
     * Holds the pack list parsed from the "packs" array of the getPacks answer. When
     * distTransaction is true a null entry is put at index 0, so both adapters receive a list
     * whose first item may be null.
     */
    ArrayList<Packs> mPackList;
    private RecyclerView uiRv_packList;
    private RechargePackAdapter rechargePackAdapter;
    private VipPassAdapter vipPassAdapter;
    /**
     * Text views of the payment-failed panel; showCashfreePaymentUi fills the pack name, price and
     * credits into them.
     */
    private TextView uibtn_paynow,uitv_skip,uitv_failedpackname,ui_tvfailedpackprice,ui_tvfailedpackcredits;
    private LinearLayout ui_llpaynow;
    private LinearLayout uitv_paywithothers;
    public FirebaseAnalytics mFirebaseAnalytics;
    private AppEventAnalytics appEventAnalytics;
    private TPartyAnalytics tPartyAnalytics;
    private SubscriptionManager subscriptionManager;
    // ------------ Billing Vars ---------------
    private BillingClient billingClient;
    /**
     * Starts false and is only ever set to true, by a getPacks answer whose distTransaction is
     * true; it is passed to RechargePackAdapter together with the null first list entry.
     */
    private Boolean isDistTransaction = false;
    /**
     * Banner address taken from distBannerUrl in the getPacks answer; it stays empty when that key
     * is missing and is handed to whichever adapter loadList builds.
     */
    private String bannerurl = "";
    /**
     * Fallback panel shown after a failed billing result; it starts hidden in uiInitialize and is
     * hidden again by closeCashFreePaymentPopUp.
     */
    private RelativeLayout uill_paymentFailed;
    private TextView uitv_creditsTitle;
    /**
     * currentPack is the pack being bought and is read by every billing callback, so it must stay
     * set until onPurchasesUpdated has run. cashfreepack is the pack for the cashfree path and is
     * usually the same object as currentPack, so updateCashfreePack changes both.
     * closeCashFreePaymentPopUp sets both to null.
     */
    private Packs currentPack,cashfreepack;
    private String TAG = "RechargeActivity::";
    /**
     * First SkuDetails returned for the chosen pack; launchBillingFlow uses it after the server
     * answers with payment_type googlepay, so verifyBillingList must have filled it first.
     */
    private SkuDetails clickedSku;
    /**
     * payment_type from the last successful transaction answer; it keeps its old value when a
     * later answer lacks the key.
     */
    private String paymentType = "";
    private String transactionId = "";
    private String calling_code;
    private Animation fade_in,fade_out;
    private BottomSheetDialog mBottomSheetDialog;
    private ProgressDialogCustom progressDialogCustom;
    private RechargeBalanceFragment rechargeBalanceFragment;
    /**
     * Read from the isVip intent extra; it picks the toolbar title, the sub_status sent to
     * getPacks, and which adapter loadList builds.
     */
    private boolean isVip = false;
    /**
     * Stored calling code with all whitespace and a leading '+' removed. onPurchasesUpdated and
     * hitRequestTransactionId compare it with "91" to decide whether the cashfree fallback is
     * offered.
     */
    private String countryCode = "";

    /**
     * Static setter used by onCreate, so the static field always refers to the latest created
     * instance.
     */
    private void setInstance(RechargeActivity instance) {
        RechargeActivity.instance = instance;
    }

    /**
     * Returns the stored instance, which can be null before any onCreate has run.
     */
    public static RechargeActivity getInstance() {
        return instance;
    }
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        logManager = DebugLogManager.getInstance();
        progressDialogCustom = new ProgressDialogCustom(this);
        // Registers this activity early, before anything else can run, so later callers of
        // getInstance see it.
        setInstance(this);
        // Read before updateLanguage, because uiInitialize chooses the toolbar title from isVip.
        if (getIntent().hasExtra("isVip")){
            isVip = getIntent().getBooleanExtra("isVip",false);
        }
        MyAppContext.setInstance("RechargeActivity", this);
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(MyAppContext.getInstance());
        appEventAnalytics = AppEventAnalytics.getInstance();
        tPartyAnalytics = TPartyAnalytics.getInstance();
        // Example: a stored code "+ 91" becomes "+91" after whitespace is removed, then "91" once
        // the '+' is cut, which matches the comparisons made later.
        countryCode = AppSharedPrefs.getInstance().getCallingCode();
        countryCode = countryCode.replaceAll("\\s","");
        if (countryCode.startsWith("+")){
            countryCode = countryCode.substring(1);
        }
        logManager.logsForDebugging(TAG,"countryCode::"+countryCode);
        // Calls setContentView and uiInitialize, so no view field may be used before this line.
        updateLanguage();
        subscriptionManager = SubscriptionManager.getInstance();
        // Connects billing before the pack list loads, so the connection is usually ready by the
        // time a pack is tapped.
        intializeBillingClient();
        if (AppHelper.getInstance().isInternetOn()){
            callGetPacks(true);
        }else {
            // Offline at start shows a dialog whose helper name says it finishes the activity; no
            // pack request is made in that case.
            AppHelper.getInstance().showAlertDialogWithFinishActivity(this,getString(R.string.no_internet_connection));
        }
        calling_code  = AppSharedPrefs.getInstance().getCallingCode();

        if(calling_code ==null || calling_code .equalsIgnoreCase("")){
            calling_code  = AppSharedPrefs.getInstance().getCountryCode();
        }
        Intent appLinkIntent = getIntent();
        String appLinkAction = appLinkIntent.getAction();
        Uri appLinkData = appLinkIntent.getData();

    }

    /**
     * Builds a fresh Configuration holding only the app language locale, makes it the JVM default,
     * and pushes it into the resources before inflating. That way every string resolved by the
     * layout and by getString follows the app language and not the device setting.
     */
    private void updateLanguage() {
        Resources resources = getResources();
        Configuration configuration = new Configuration();
        DisplayMetrics displayMetrics = resources.getDisplayMetrics();
        String langCode = AppHelper.getInstance().getAppLanguageCode();
        DebugLogManager.getInstance().logsForDebugging(TAG,"langCode::"+langCode);
        Locale locale = new Locale(langCode); // set desired language. "" for default locale. example : "fr" for french
        Locale.setDefault(locale);
        configuration.locale = locale;
        resources.updateConfiguration(configuration, displayMetrics);
        // Inflated only after updateConfiguration, so text in the layout is already resolved in
        // the new locale.
        setContentView(R.layout.activity_recharge);
        uiInitialize();
    }

    @Override
    public void onResume() {
        super.onResume();
    }
    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        closeCashFreePaymentPopUp();
    }

    //initializes UI elements
    private void uiInitialize() {
        uiToolbar = findViewById(R.id.rechargeSecToolbar);
        uitv_toolbartitle = (TextView) uiToolbar.findViewById(R.id.toolbarTitle);
        if (isVip) {
            uitv_toolbartitle.setText(getString(R.string.vip_pass));
        }else {
            uitv_toolbartitle.setText(getString(R.string.recharge));
        }
        uitv_creditsTitle = (TextView)findViewById(R.id.activity_rechargeSecTv_totalcredits);
        uiToolbarBack = uiToolbar.findViewById(R.id.toolbarBackImg);
        uiRv_packList = findViewById(R.id.activity_rechargeSecRv_packList);
        ui_llpaynow = findViewById(R.id.activity_rechargell_paynow);
        uill_paymentFailed = findViewById(R.id.activity_rechargell_paymentfailed);
        uibtn_paynow = findViewById(R.id.activityrech_btn_paynow);
        uitv_paywithothers = findViewById(R.id.pay_with_othermethods);
        uitv_skip = findViewById(R.id.paymentfailedpopup_skip);
        uitv_failedpackname = findViewById(R.id.failed_packname);
        ui_tvfailedpackprice = findViewById(R.id.failed_packprice);
        ui_tvfailedpackcredits = findViewById(R.id.failed_packcredits);
        // Both the pay-now row and the failure panel start hidden; the panel only appears through
        // showCashfreePaymentUi after a billing failure.
        ui_llpaynow.setVisibility(View.GONE);
        uill_paymentFailed.setVisibility(View.GONE);
        // The toolbar back arrow simply finishes the activity, with no confirmation even while a
        // payment is in progress.
        uiToolbarBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }

    //getPacks
    public void callGetPacks(boolean loadUi) {

        if (AppHelper.getInstance().isInternetOn()){
            // Example: when checkMobileData returns true the request says "data"; otherwise it
            // says "wifi".
            String connectionType = "wifi";
            if (AppHelper.getInstance().checkMobileData()){
                connectionType = "data";
            }
            // The spinner shown here is closed by dismiss at the start of onResponse, or in
            // onFailure.
            if (loadUi) {
                showProgressDialog();
            }
            final JsonObject jsonObject = new JsonObject();
            jsonObject.addProperty("userId", AppSharedPrefs.getInstance().getUserId());
            jsonObject.addProperty("calling_code",AppSharedPrefs.getInstance().getCallingCode());
            jsonObject.addProperty("mcc", AppHelper.getInstance().getPrimaryMcc());
            jsonObject.addProperty("mnc", AppHelper.getInstance().getPrimaryMnc());
            jsonObject.addProperty("connectionType", connectionType);
            // The server tells VIP passes apart from normal packs only by sub_status, "VIP" versus
            // "0".
            if (isVip){
                jsonObject.addProperty("sub_status", "VIP");
            }else {
                jsonObject.addProperty("sub_status", "0");
            }

            hitGetPacksApi(jsonObject);
        } else {
            if (!isFinishing()) {
                Toast.makeText(this, getResources().getString(R.string.no_internet_connection), Toast.LENGTH_SHORT).show();
            }
        }
    }

    //hitgetpacksApi
    private void hitGetPacksApi(JsonObject jsonObject) {
        ApiInterface apiInterface = ApiClient.getClient().create(ApiInterface.class);
        Call<JsonObject> call = apiInterface.getPacks(jsonObject);
        logManager.logsForDebugging(TAG, "getPacksApi: - Request " + jsonObject.toString());
        call.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                // Runs for every HTTP answer, including error codes. Retrofit gives a null body
                // for those, so the status check below skips them without showing anything.
                dismiss();
                // A TypeToken is needed so Gson builds an ArrayList of Packs instead of a list of
                // untyped maps.
                Type type = new TypeToken<ArrayList<Packs>>() {
                }.getType();

                logManager.logsForDebugging(TAG, "getPacksApi: - Response Code" + response.code());
                logManager.logsForDebugging(TAG, "getPacksApi: - Response Code" + response.body());
                String status;
                JsonObject responseObject = response.body();
                if (responseObject != null && responseObject.has("status")) {
                    status = responseObject.get("status").getAsString();
                    if (status.equalsIgnoreCase("success")) {
                        if (responseObject.has("packs")) {
                            // Replaces the whole list, so any null placeholder from an earlier
                            // answer is dropped before distTransaction is checked again.
                            mPackList = new Gson().fromJson(responseObject.get("packs").toString(), type);

                            // Caches the parsed packs in shared preferences as JSON for use
                            // outside this screen.
                            AppSharedPrefs.getInstance().setAllPacks(new Gson().toJson(mPackList));
                            if (responseObject.has("creditBalance"))
                            {
                                // toString on a JSON string value keeps its quotes, which is why
                                // they are removed next. Example: a stored value "\"250 credits\""
                                // is shown as 250 credits.
                                AppSharedPrefs.getInstance().setValidity(responseObject.get("creditBalance").toString());
                                uitv_creditsTitle.setVisibility(View.VISIBLE);
                                String validity = AppSharedPrefs.getInstance().getValidity().replace("\"","");
                                uitv_creditsTitle.setText(validity);
                            }
                            if (responseObject.has("distBannerUrl"))
                            {
                                bannerurl = responseObject.get("distBannerUrl").getAsString();
                            }
                            if (responseObject.has("distTransaction"))
                            {
                                // A true value also inserts a null at index 0 as the banner slot.
                                // A false value leaves both the list and isDistTransaction
                                // unchanged.
                                boolean isDistBanner = responseObject.get("distTransaction").getAsBoolean();
                                if (isDistBanner) {
                                    isDistTransaction =isDistBanner;
                                    mPackList.add(0,null);
                                }
                            }

                            // The alert object is parsed into RechargeBalanceAlert and serialized
                            // again, so only the fields that class maps are saved.
                            if (responseObject.has("rechargeBalanceAlert") ){
                                if (responseObject.get("rechargeBalanceAlert") != null){
                                    JsonObject rechargeBalanceAlert = responseObject.get("rechargeBalanceAlert").getAsJsonObject();
                                    if (rechargeBalanceAlert != null){
                                        RechargeBalanceAlert balanceAlert = new Gson().fromJson(rechargeBalanceAlert.toString(),RechargeBalanceAlert.class);
                                        AppSharedPrefs.getInstance().setRechargeAlert(new Gson().toJson(balanceAlert));
                                    }
                                }
                                // The shared flag is cleared before the screen opens, so the
                                // balance screen shows at most once per time the flag is set, even
                                // if packs are fetched again.
                                if (AppHelper.getInstance().showDiscountDialog) {
                                    AppHelper.getInstance().showDiscountDialog = false;
                                    openRechargeBalanceScreen();
                                }
                            }
                        }
                        // Runs on every success status, even without a packs key; in that case it
                        // rebuilds the adapter from whatever mPackList already holds, which may be
                        // null.
                        loadList();

                    } else if (status.equalsIgnoreCase("remove")) {
                        // A "remove" status shows the device removal dialog instead of the list.
                        AppHelper.getInstance().showRemoveDeviceDialog(getString(R.string.device_remove), RechargeActivity.this);
                    }
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                logManager.logsForDebugging(TAG, "getPacksApi: - onFailure " + t.getMessage());
                appEventAnalytics.apiFailure("getPacksApi: ", t.getMessage());
                tPartyAnalytics.apiFailure("getPacksApi: ", t.getMessage());
                if (progressDialogCustom != null && progressDialogCustom.isShowing()) {
                    dismiss();
                    AppHelper.getInstance().showAlertDialogWithFinishActivity(RechargeActivity.this, getString(R.string.error_generic));
                }
            }
        });
    }

    /**
     * dismiss the progress dialog
     */
    public void dismiss() {
        if (progressDialogCustom != null) {
            progressDialogCustom.dismiss();
        }
    }

    /**
     * shows the progress dialog
     */
    public void showProgressDialog() {
        if (!isFinishing()) {
            if (progressDialogCustom != null) {
                logManager.logsForDebugging(TAG, "showProgressDialog()");
                progressDialogCustom.show();
            }
        }
    }

    /**
     * Adds the balance screen over activity_recharge_container and puts it on the back stack.
     * commitAllowingStateLoss allows this from a network callback even after the activity state
     * has been saved.
     */
    private void openRechargeBalanceScreen() {
        rechargeBalanceFragment = new RechargeBalanceFragment();
        if (rechargeBalanceFragment.isAdded()) {
            return;
        }
        getSupportFragmentManager().beginTransaction().add(R.id.activity_recharge_container,rechargeBalanceFragment).addToBackStack(null).attach(rechargeBalanceFragment).commitAllowingStateLoss();
    }


    /**
     * Removes the fragment and pops the back stack entry that openRechargeBalanceScreen pushed; it
     * does nothing if the fragment was never created.
     */
    public void removeRechargeFragment(){
        if (rechargeBalanceFragment != null){
            FragmentManager manager = getSupportFragmentManager();
            FragmentTransaction transaction = manager.beginTransaction();
            transaction.remove(rechargeBalanceFragment);
            transaction.commitAllowingStateLoss();
            manager.popBackStack();
        }
    }

    // loadlist
    public void loadList() {

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                int size = 0;
                if (mPackList != null) {
                    size = mPackList.size();
                }
                // The VIP adapter receives no distTransaction flag, so the null banner slot is
                // only announced to RechargePackAdapter.
                if(isVip){
                    vipPassAdapter = new VipPassAdapter(RechargeActivity.this,
                            mPackList,null,bannerurl);
                }else {
                    rechargePackAdapter = new RechargePackAdapter(RechargeActivity.this,
                            mPackList, isDistTransaction, bannerurl,null);
                }

                // A vertical, non-reversed LinearLayoutManager is set again on each load, together
                // with the new adapter.
                LinearLayoutManager linearLayoutManager = new LinearLayoutManager(RechargeActivity.this,LinearLayoutManager.VERTICAL,false);
                uiRv_packList.setLayoutManager(linearLayoutManager);
                if(isVip){
                    uiRv_packList.setAdapter(vipPassAdapter);
                    vipPassAdapter.notifyDataSetChanged();
                }else{
                    uiRv_packList.setAdapter(rechargePackAdapter);
                    rechargePackAdapter.notifyDataSetChanged();
                }
            }
        });

    }
    /**
     * Billing Client initialization
     * enablePendingPurchases
     * Starts the connection and consumes purchased in-app items once setup finishes
     */
    private void intializeBillingClient() {
        billingClient = BillingClient.newBuilder(this).enablePendingPurchases().setListener(this).build();
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                // Any setup result other than OK is ignored, and launchBillingFlow and
                // consumeAsync need a connected client. The inner check repeats the same test.
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    logManager.logsForDebugging(TAG, "onBillingSetupFinished()");
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {

                        logManager.logsForDebugging(TAG, "onBillingSetupFinished()");
                        //query all in-app purchases
                        Purchase.PurchasesResult purchasesResult = billingClient.queryPurchases(BillingClient.SkuType.INAPP); //for INAPP type
                        List<Purchase> purchasesList = purchasesResult.getPurchasesList();
                        if (purchasesList != null && purchasesList.size() > 0) {
                            for (int i = 0; i < purchasesList.size(); i++) {
                                // Only PURCHASED items are consumed, so pending ones wait. Each
                                // consumed item is reported with the current transactionId and
                                // currentPack, which are "" and null during startup.
                                if (purchasesList.get(i).getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                                    consumePurchase(purchasesList.get(i));
                                    logManager.logsForDebugging(TAG, "PurchaseState:" +purchasesList.get(i).getPurchaseState()+" & SKU:"+purchasesList.get(i).getSku());
                                }
                            }
                        }
                    }
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                // A lost connection is only logged; nothing here reconnects, so later billing
                // calls depend on the client still being connected.
                logManager.logsForDebugging(TAG, "onBillingServiceDisconnected()");
            }
        });
    }

    /**
     * Consumes a purchased in-app item so it can be bought again. On an OK result with a token it
     * reports success to SubscriptionManager; any other result is only logged.
     */
    private void consumePurchase(final Purchase purchase) {
        ConsumeParams consumeParams = ConsumeParams.newBuilder()
                .setPurchaseToken(purchase.getPurchaseToken())
                .build();

        ConsumeResponseListener listener = new ConsumeResponseListener() {
            @Override
            public void onConsumeResponse(BillingResult billingResult,String purchaseToken) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchase.getPurchaseToken() != null) {
                    // Handle the success of the consume operation.
                    billingClient.queryPurchases(BillingClient.SkuType.INAPP);
                    subscriptionManager.completePayment(purchase,""+billingResult.getResponseCode(),true,transactionId,currentPack);
                    logManager.logsForDebugging(TAG, "onPurchases Updated consumeAsync, purchases token removed: $purchaseToken");
                }else {
                    logManager.logsForDebugging(TAG,"onPurchases some troubles happened"+billingResult.getResponseCode());
                }
            }
        };

        // If we are calling consumeAsync, in the onConsumeResponse we should have all consumed products
        billingClient.consumeAsync(consumeParams, listener);
    }

    /**
     * query the sku details of the pack and request a transaction id,
     * for Google Play if the sku is found, otherwise for CashFree
     * @param currentPack
     */
    public void verifyBillingList(Packs currentPack) {
        logManager.logsForDebugging(TAG,"inappid:"+currentPack.getIn_app_product_id());
        if (!currentPack.getIn_app_product_id().isEmpty()) {
            this.currentPack = currentPack;
            // This spinner stays up until launchBillingFlow or hitRequestTransactionId closes it.
            showProgressDialog();
            List<String> skuList = new ArrayList<> ();
            skuList.add(currentPack.getIn_app_product_id());
            SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
            // Example: packType "subscription" in any letter case queries SUBS; any other value,
            // such as "pack", queries INAPP.
            if (currentPack.getPackType().equalsIgnoreCase("subscription")){
                params.setSkusList(skuList).setType(BillingClient.SkuType.SUBS);
            }else {
                params.setSkusList(skuList).setType(BillingClient.SkuType.INAPP);
            }
            // Both branches run the same SKU query. On OK with results they use the Play path;
            // with no results or a failed query they fall back to a cashfree transaction request.
            // When the query fails, only the subscription branch closes the spinner itself.
            if(currentPack.getPackType().equalsIgnoreCase("subscription")){
                billingClient.querySkuDetailsAsync(params.build(),
                        new SkuDetailsResponseListener() {
                            @Override
                            public void onSkuDetailsResponse(BillingResult billingResult,
                                                             List<SkuDetails> skuDetailsList) {
                                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                                    if (skuDetailsList != null && skuDetailsList.size() > 0) {
                                        for (int i = 0; i < skuDetailsList.size(); i++) {
                                            logManager.logsForDebugging(TAG, "verifyBillingList " + skuDetailsList.get(i).getTitle());

                                            // Always the first result is stored, while
                                            // callRequestTransactionId runs once for every
                                            // returned entry; since only one SKU is requested,
                                            // that is normally a single call.
                                            clickedSku = skuDetailsList.get(0);
                                            callRequestTransactionId(RechargeActivity.this.currentPack,"googlepay");


                                        }
                                    } else {
                                        // No SKU found on the store: the spinner is closed and the
                                        // pack is requested with payment type cashfree, which
                                        // first rewrites it through updateCashfreePack.
                                        dismiss();
                                        callRequestTransactionId(RechargeActivity.this.currentPack,"cashfree");
                                        logManager.logsForDebugging(TAG, "No skuDetailslist found");
                                    }
                                } else {
                                    dismiss();
                                    callRequestTransactionId(RechargeActivity.this.currentPack,"cashfree");
                                    logManager.logsForDebugging(TAG, "verifyBillingList failed");
                                }
                            }
                        });

            }else {

                billingClient.querySkuDetailsAsync(params.build(),
                        new SkuDetailsResponseListener() {
                            @Override
                            public void onSkuDetailsResponse(BillingResult billingResult,
                                                             List<SkuDetails> skuDetailsList) {
                                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                                    if (skuDetailsList != null && skuDetailsList.size() > 0) {
                                        for (int i = 0; i < skuDetailsList.size(); i++) {
                                            logManager.logsForDebugging(TAG, "verifyBillingList " + skuDetailsList.get(i).getTitle());

                                            clickedSku = skuDetailsList.get(0);
                                            callRequestTransactionId(RechargeActivity.this.currentPack,"googlepay");

                                        }
                                    } else {
                                        dismiss();
                                        callRequestTransactionId(RechargeActivity.this.currentPack,"cashfree");
                                        logManager.logsForDebugging(TAG, "No skuDetailslist found");
                                    }
                                } else {
                                    callRequestTransactionId(RechargeActivity.this.currentPack,"cashfree");
                                    logManager.logsForDebugging(TAG, "verifyBillingList failed");
                                }
                            }
                        });
            }

        } else {
            AppHelper.getInstance().showAlertDialog(this, getString(R.string.unable_to_buy_pack));
        }
    }

    private void launchBillingFlow(SkuDetails skuDetails) {

        BillingFlowParams flowParams = BillingFlowParams.newBuilder().setSkuDetails(skuDetails).setObfuscatedAccountId(transactionId).setObfuscatedProfileId(AppSharedPrefs.getInstance().getUserId()).build();
        BillingResult responseCode = billingClient.launchBillingFlow(this, flowParams);

        logManager.logsForDebugging(TAG, "response : " + responseCode.getResponseCode() + " message : " + responseCode.getDebugMessage());

        // The spinner from verifyBillingList is closed once the store sheet is launched.
        dismiss();
    }

    /**
     * Turns a subscription pack into a one-off pack for cashfree. Example: type "subscription"
     * with id "12" becomes type "pack" with id "cashfree_12". Because the type changes, another
     * call on the same object does nothing, so the prefix is never added twice.
     */
    public void updateCashfreePack(){
        if (cashfreepack != null){
            if (cashfreepack.getPackType().equalsIgnoreCase("subscription")){
                cashfreepack.setPackType("pack");
                String pack_id = "cashfree_"+cashfreepack.getPack_id();
                cashfreepack.setPack_id(pack_id);
            }
        }
    }
    /**
     * Request transaction id api hitting
     * converts a subscription pack to a plain pack for CashFree payments
     *
     * @param currentPack
     */
    public void callRequestTransactionId(Packs currentPack, String payment_type) {
        if (payment_type.equalsIgnoreCase("cashfree")){
            cashfreepack = currentPack;
            updateCashfreePack();
        }

        if (AppHelper.getInstance().isInternetOn()) {
            String phone_num = AppSharedPrefs.getInstance().getMsisdnwithcountrycode();
            // The phone number with country code is sent Base64-encoded by the helper, not as
            // plain text.
            String encodededmobile =AppHelper.getInstance().convertStringtoBase64(phone_num);
            if (currentPack != null && currentPack.getPack_id() != null && !currentPack.getPack_id().isEmpty()) {
                // Every field the server needs to open a transaction: the encoded number, country
                // code, pack id and type, chosen payment type, in-app product id and user id.
                final JsonObject jsonObject = new JsonObject();
                jsonObject.addProperty("msisdn", encodededmobile);
                jsonObject.addProperty("cc_code", AppSharedPrefs.getInstance().getCountryCode());
                jsonObject.addProperty("pack_id", currentPack.getPack_id());
                jsonObject.addProperty("payment_type",payment_type);
                jsonObject.addProperty("pack_type",currentPack.getPackType());
                jsonObject.addProperty("inappid",currentPack.getIn_app_product_id());
                jsonObject.addProperty("userid", AppSharedPrefs.getInstance().getUserId());

                hitRequestTransactionId(jsonObject);

            } else {
                Toast.makeText(this, getResources().getString(R.string.error_generic), Toast.LENGTH_SHORT).show();

            }
        } else {
            // No request goes out, so the spinner verifyBillingList showed is closed here.
            dismiss();
            if (!isFinishing()) {
                Toast.makeText(this, getResources().getString(R.string.no_internet_connection), Toast.LENGTH_SHORT).show();
            }

        }
    }


    /**
     * Request transaction id api
     *
     * @param jsonObject
     */
    private void hitRequestTransactionId(JsonObject jsonObject) {

        ApiInterface apiInterface = ApiClient.getClient().create(ApiInterface.class);
        Call<JsonObject> call = apiInterface.initiateTransaction(jsonObject);
        logManager.logsForDebugging(TAG, "requestTransactonIdApi: - Request " + jsonObject.toString());
        call.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {

                JsonObject responseObject = response.body();
                // The spinner shown by verifyBillingList goes on every answer, failed and remove too.
                dismiss();
                // A null body, for example from an HTTP error code, ends here silently once the
                // spinner is closed.
                if (response != null && responseObject != null) {
                    logManager.logsForDebugging(TAG, "requestTransactonIdApi: - response " + responseObject.toString());
                    String status = responseObject.get("status").getAsString();
                    if (status.equalsIgnoreCase("success")) {
                        if (responseObject.has("payment_type")) {
                            // paymentType is only replaced when the key is present, so a missing
                            // key reuses the value from an earlier answer.
                            paymentType = responseObject.get("payment_type").getAsString();

                        }
                        if (responseObject.has("transactionId")) {
                            transactionId = responseObject.get("transactionId").getAsString();
                            logManager.logsForDebugging(TAG, "requestTransactonIdApi: - transactionId " + transactionId);
                        }

                        // Because transactionId is a field that is never reset, an answer without
                        // the key still passes this check when an earlier answer set an id.
                        if (transactionId != null &&
                                !transactionId.isEmpty() && !transactionId.equalsIgnoreCase("")) {
                            // googlepay launches the store flow with clickedSku, which
                            // verifyBillingList must have set. Any other type opens the browser
                            // page, but only when the stored calling code is "91" and the device
                            // is online; otherwise nothing happens.
                            if (paymentType.equalsIgnoreCase("googlepay")){
                                launchBillingFlow(clickedSku);
                            }else {
                                if (countryCode.equalsIgnoreCase("91")){
                                    if (AppHelper.getInstance().isInternetOn()){
                                        // Inside this callback currentPack is the field, so
                                        // cashfreepack is pointed back at the pack being bought
                                        // before the page opens.
                                        cashfreepack = currentPack;
                                        openCashFreeWebView();
                                    }else {
                                        AppHelper.getInstance().showAlertDialog(RechargeActivity.this,getString(R.string.no_internet_connection));
                                    }
                                }
                            }
                        } else {
                            dismiss();
                            AppHelper.getInstance().showAlertDialog(RechargeActivity.this, getString(R.string.error_generic));
                        }
                    } else if (status.equalsIgnoreCase("failed")) {
                        // A failed status shows the server's reason only when it is present and
                        // non-empty; otherwise nothing is shown.
                        if (responseObject.has("reason")) {
                            String reason = responseObject.get("reason").getAsString();
                            if (reason != null && !reason.isEmpty()) {
                                AppHelper.getInstance().showAlertDialog(RechargeActivity.this, reason);
                            }
                        }
                    } else if (status.equalsIgnoreCase("remove")) {

                        AppHelper.getInstance().showRemoveDeviceDialog(getString(R.string.device_remove), RechargeActivity.this);
                    }
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {

                dismiss();
                appEventAnalytics.apiFailure("requestTransactonIdApi: ", t.getMessage());
                tPartyAnalytics.apiFailure("requestTransactonIdApi: ", t.getMessage());
                logManager.logsForDebugging(TAG, "onFailure()::" + t.getMessage());
                AppHelper.getInstance().showAlertDialog(RechargeActivity.this, getString(R.string.error_generic));

            }
        });
    }
    /**
     * Implemented to get the response of InAppPurchase
     *
     * @param billingResult
     * @param purchases
     */
    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        dismiss();
        logManager.logsForDebugging(TAG, "successful purchase..." + billingResult.getResponseCode());
        progressDialogCustom.dismiss();
        logManager.logsForDebugging(TAG, "successful purchase..." + billingResult.getResponseCode());
        // OK with a null list does not enter here. It falls through to the last else branch and is
        // reported as failed with reason "0".
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null) {
            for (Purchase pur : purchases) {
                logManager.logsForDebugging(TAG, "onPurchasesUpdated() response: " + billingResult.getResponseCode());
                //if item is purchased
                logManager.logsForDebugging(TAG, "successful purchase...");
                final Purchase purchase = pur;
                if (purchase != null) {
                    String purchasedSku = purchase.getSku();
                    logManager.logsForDebugging("dev", "Purchased SKU: " + purchasedSku);

                    // The type check is case-sensitive, unlike the equalsIgnoreCase check in
                    // verifyBillingList; a one-off pack must be consumed before it can be bought
                    // again.
                    if ( currentPack != null && currentPack.getPackType() != null && currentPack.getPackType().equals("pack")){
                        ConsumeParams consumeParams = ConsumeParams.newBuilder()
                                .setPurchaseToken(purchase.getPurchaseToken())
                                .build();

                        ConsumeResponseListener listener = new ConsumeResponseListener() {
                            @Override
                            public void onConsumeResponse(BillingResult billingResult,String purchaseToken) {
                                // Success is reported only after the consume succeeds; a failed
                                // consume is only logged, with no report to SubscriptionManager.
                                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchase.getPurchaseToken() != null) {
                                    // Handle the success of the consume operation.
                                    subscriptionManager.completePayment(purchase,""+billingResult.getResponseCode(),true,transactionId,currentPack);
                                    logManager.logsForDebugging(TAG, "onPurchases Updated consumeAsync, purchases token removed: $purchaseToken");
                                }else {
                                    logManager.logsForDebugging(TAG,"onPurchases some troubles happened"+billingResult.getResponseCode());
                                }
                            }
                        };

                        // If we are calling consumeAsync, in the onConsumeResponse we should have all consumed products
                        billingClient.consumeAsync(consumeParams, listener);
                    }

                    else if (currentPack != null &&currentPack.getPack_id() != null && currentPack.getPackType() != null && currentPack.getPackType().equals("subscription")) {
                        // if item is purchased but not acknowledged
                        if (purchase != null) {
                            if (!purchase.isAcknowledged()) {
                                //Purchase is not acknowledged then only we can acknowledge purchase
                                //Implementing acknowledgePurchaseResponseListener
                                AcknowledgePurchaseResponseListener acknowledgePurchaseResponseListener =
                                        ackResult -> {
                                            if (ackResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                                                // The pending pack is saved before completePayment,
                                                // with the same pack id and transaction id, so both
                                                // share that data.
                                                subscriptionManager.savePendingPackFromNotify(currentPack.getPack_id(),transactionId);
                                                logManager.logsForDebugging(TAG, "Purchase acknowledged :: " + ackResult.getResponseCode());
                                                subscriptionManager.completePayment(purchase, "" + ackResult.getResponseCode(), true,
                                                        transactionId,currentPack);
                                            } else {
                                                // A failed acknowledgement shows a generic error and
                                                // is still reported, with success set to false.
                                                AppHelper.getInstance().showAlertDialog(RechargeActivity.this,getString(R.string.error_generic));
                                                subscriptionManager.completePayment(purchase, "" + ackResult.getResponseCode(), false,
                                                        transactionId,currentPack);
                                            }
                                        };
                                logManager.logsForDebugging(TAG,"transaction Id :: "+transactionId);
                                // transactionId goes in as the developer payload, tying the
                                // acknowledgement to the server transaction.
                                if (currentPack.getPackType().equals("subscription")) {
                                    //Acknowledge purchase when it is subscription pack
                                    AcknowledgePurchaseParams acknowledgePurchase = AcknowledgePurchaseParams
                                            .newBuilder()
                                            .setPurchaseToken(purchase.getPurchaseToken())
                                            .setDeveloperPayload(transactionId)
                                            .build();
                                    billingClient.acknowledgePurchase(acknowledgePurchase, acknowledgePurchaseResponseListener);

                                }

                            }
                        }
                    } else {
                        try {
                            // Types other than "pack" and "subscription" are reported as
                            // successful without any consume or acknowledge, as long as the pack
                            // has a non-empty id.
                            if (currentPack != null && currentPack.getPack_id() != null && !currentPack.getPack_id().isEmpty()) {
                                subscriptionManager.completePayment(purchase, "" + billingResult.getResponseCode(), true,
                                        transactionId,currentPack);
                                logManager.logsForDebugging(TAG, "Purchase acknowledged to server:: ");
                            }

                        } catch (Exception e) {
                        }
                    }
                }
            }
            //if user cancel puchase operation
        } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
            // Every failure branch below follows the same pattern: offer the fallback panel when
            // the calling code is "91", then report failure with the numeric code and a label.
            // Example: a user cancel gives "1:user_cancelled". Only the first purchase in the
            // list, if any, is sent.
            if (countryCode.equalsIgnoreCase("91")){
                showCashfreePaymentUi();
            }
            if (purchases !=null)
                SubscriptionManager.getInstance().completePayment(purchases.get(0),billingResult.getResponseCode() + ":user_cancelled", false,transactionId,currentPack);
            else
                SubscriptionManager.getInstance().completePayment(null,billingResult.getResponseCode() + ":user_cancelled", false,transactionId,currentPack);

            logManager.logsForDebugging(TAG, "onPurchasesUpdated() response: User cancelled" + billingResult.getResponseCode());
        } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE) {
            if (countryCode.equalsIgnoreCase("91")){
                showCashfreePaymentUi();
            }
            if (purchases !=null)
                SubscriptionManager.getInstance().completePayment(purchases.get(0),billingResult.getResponseCode() + ":SERVICE_UNAVAILABLE", false,transactionId,currentPack);
            else
                SubscriptionManager.getInstance().completePayment(null,billingResult.getResponseCode() + ":SERVICE_UNAVAILABLE", false,transactionId,currentPack);
            logManager.logsForDebugging(TAG, "onPurchasesUpdated() response: User SERVICE_UNAVAILABLE" + billingResult.getResponseCode());
        } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
            if (countryCode.equalsIgnoreCase("91")){
                showCashfreePaymentUi();
            }
            if (purchases !=null)
                SubscriptionManager.getInstance().completePayment(purchases.get(0),billingResult.getResponseCode() + ":ITEM_ALREADY_OWNED", false,transactionId,currentPack);
            else
                SubscriptionManager.getInstance().completePayment(null,billingResult.getResponseCode() + ":ITEM_ALREADY_OWNED", false,transactionId,currentPack);
            logManager.logsForDebugging(TAG, "onPurchasesUpdated() response: User ITEM_ALREADY_OWNED" + billingResult.getResponseCode());
        } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.BILLING_UNAVAILABLE) {
            if (countryCode.equalsIgnoreCase("91")){
                showCashfreePaymentUi();
            }
            if (purchases !=null)
                SubscriptionManager.getInstance().completePayment(purchases.get(0),billingResult.getResponseCode() + ":BILLING_UNAVAILABLE", false,transactionId,currentPack);
            else
                SubscriptionManager.getInstance().completePayment(null,billingResult.getResponseCode() + ":BILLING_UNAVAILABLE", false,transactionId,currentPack);
            logManager.logsForDebugging(TAG, "onPurchasesUpdated() response: User BILLING_UNAVAILABLE" + billingResult.getResponseCode());
        } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.DEVELOPER_ERROR) {
            if (countryCode.equalsIgnoreCase("91")){
                showCashfreePaymentUi();
            }
            if (purchases != null)
                SubscriptionManager.getInstance().completePayment(purchases.get(0),billingResult.getResponseCode() + ":DEVELOPER_ERROR", false,transactionId,currentPack);
            else
                SubscriptionManager.getInstance().completePayment(null,billingResult.getResponseCode() + ":DEVELOPER_ERROR", false,transactionId,currentPack);
            logManager.logsForDebugging(TAG, "onPurchasesUpdated() response: DEVELOPER_ERROR" + billingResult.getResponseCode());
        } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.FEATURE_NOT_SUPPORTED) {
            if (countryCode.equalsIgnoreCase("91")){
                showCashfreePaymentUi();
            }
            if (purchases !=null)
                SubscriptionManager.getInstance().completePayment(purchases.get(0),billingResult.getResponseCode() + ":FEATURE_NOT_SUPPORTED", false,transactionId,currentPack);
            else
                SubscriptionManager.getInstance().completePayment(null,billingResult.getResponseCode() + ":FEATURE_NOT_SUPPORTED", false,transactionId,currentPack);

            logManager.logsForDebugging(TAG, "onPurchasesUpdated() response: FEATURE_NOT_SUPPORTED" + billingResult.getResponseCode());
        } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.ITEM_NOT_OWNED) {
            if (countryCode.equalsIgnoreCase("91")){
                showCashfreePaymentUi();
            }
            if (purchases !=null)
                SubscriptionManager.getInstance().completePayment(purchases.get(0),billingResult.getResponseCode() + ":ITEM_NOT_OWNED", false,transactionId,currentPack);
            else
                SubscriptionManager.getInstance().completePayment(null,billingResult.getResponseCode() + ":ITEM_NOT_OWNED", false,transactionId,currentPack);
            logManager.logsForDebugging(TAG, "onPurchasesUpdated() response: ITEM_NOT_OWNED" + billingResult.getResponseCode());
        } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.ITEM_UNAVAILABLE) {
            if (countryCode.equalsIgnoreCase("91")){
                showCashfreePaymentUi();
            }
            if (purchases !=null)
                SubscriptionManager.getInstance().completePayment(purchases.get(0),billingResult.getResponseCode() + ":ITEM_UNAVAILABLE", false,transactionId,currentPack);
            else
                SubscriptionManager.getInstance().completePayment(null,billingResult.getResponseCode() + ":ITEM_UNAVAILABLE", false,transactionId,currentPack);
            logManager.logsForDebugging(TAG, "onPurchasesUpdated() response: ITEM_UNAVAILABLE" + billingResult.getResponseCode());
        } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.SERVICE_DISCONNECTED) {
            if (countryCode.equalsIgnoreCase("91")){
                showCashfreePaymentUi();
            }
            if (purchases !=null)
                SubscriptionManager.getInstance().completePayment(purchases.get(0),billingResult.getResponseCode() + ":SERVICE_DISCONNECTED", false,transactionId,currentPack);
            else
                SubscriptionManager.getInstance().completePayment(null,billingResult.getResponseCode() + ":SERVICE_DISCONNECTED", false,transactionId,currentPack);
            logManager.logsForDebugging(TAG, "onPurchasesUpdated() response: SERVICE_DISCONNECTED" + billingResult.getResponseCode());
        } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.SERVICE_TIMEOUT) {
            if (countryCode.equalsIgnoreCase("91")){
                showCashfreePaymentUi();
            }
            if (purchases !=null)
                SubscriptionManager.getInstance().completePayment(purchases.get(0),billingResult.getResponseCode() + ":SERVICE_TIMEOUT", false,transactionId,currentPack);
            else
                SubscriptionManager.getInstance().completePayment(null,billingResult.getResponseCode() + ":SERVICE_TIMEOUT", false,transactionId,currentPack);
            logManager.logsForDebugging(TAG, "onPurchasesUpdated() response: SERVICE_TIMEOUT" + billingResult.getResponseCode());
        } else {
            //if other response case code occur
            if (countryCode.equalsIgnoreCase("91")){
                showCashfreePaymentUi();
            }
            if (purchases !=null)
                SubscriptionManager.getInstance().completePayment(purchases.get(0),billingResult.getResponseCode()+"", false,transactionId,currentPack);
            else
                SubscriptionManager.getInstance().completePayment(null,billingResult.getResponseCode()+"", false,transactionId,currentPack);
            logManager.logsForDebugging(TAG, "onPurchasesUpdated() response: other " + billingResult.getResponseCode());
        }
    }

    /**
     * Shows the fallback panel for currentPack. The panel becomes visible before its texts are
     * set; if currentPack is null, the name lookup throws and the catch only prints the trace,
     * leaving the panel shown.
     */
    private void showCashfreePaymentUi() {
        try {
            cashfreepack = currentPack;
            uill_paymentFailed.setVisibility(View.VISIBLE);
            //setting animation to recharge layoutfadein animation
            fade_in = AnimationUtils.loadAnimation(this, R.anim.fade_in);


            uitv_failedpackname.setText(cashfreepack.getName());
            // Example: price 49 with currency "USD" shows "49 USD", and 100 credits shows "100
            // Credits".
            String prize = cashfreepack.getPrice() +" "+cashfreepack.getCurrency();
            String credits = cashfreepack.getCredits()+" Credits";

            ui_tvfailedpackprice.setText(prize);
            ui_tvfailedpackcredits.setText(credits);

            uill_paymentFailed.setAnimation(fade_in);

            // Rewrites the pack for cashfree and requests a new transaction. The second
            // updateCashfreePack call inside callRequestTransactionId then finds type "pack" and
            // does nothing.
            uitv_paywithothers.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                   updateCashfreePack();
                    callRequestTransactionId(cashfreepack,"cashfree");

                }
            });
            // Skip logs the pack id and in-app id to both analytics helpers before closing,
            // because closing sets cashfreepack to null.
            uitv_skip.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (cashfreepack != null) {
                        appEventAnalytics.cashfreeSkipclick(cashfreepack.getPack_id(), cashfreepack.getIn_app_product_id());
                        tPartyAnalytics.cashfreeSkipclick(cashfreepack.getPack_id(), cashfreepack.getIn_app_product_id());
                    }
                   closeCashFreePaymentPopUp();
                }
            });
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * The fade-out only runs when the panel is actually on screen. currentPack and cashfreepack
     * are cleared in every case, so any billing callback after this point sees a null pack.
     */
    private void closeCashFreePaymentPopUp() {
        if (uill_paymentFailed != null && uill_paymentFailed.isShown()) {
            //setting animation to recharge layout
            fade_out = AnimationUtils.loadAnimation(this, R.anim.fade_out);
            uill_paymentFailed.setAnimation(fade_out);
            uill_paymentFailed.setVisibility(View.GONE);
        }
        currentPack = null;
        cashfreepack = null;
    }


    /**
     * Needs cashfreepack with a pack id; otherwise it does nothing. It logs analytics, closes the
     * bottom sheet if it is open, and opens the payment page in a browser.
     */
    private void openCashFreeWebView() {
        if (cashfreepack != null && cashfreepack.getPack_id() != null) {

            appEventAnalytics.cashfreePaynowclick(cashfreepack.getPack_id(), transactionId, cashfreepack.getIn_app_product_id());
            tPartyAnalytics.cashfreePaynowclick(cashfreepack.getPack_id(), transactionId, cashfreepack.getIn_app_product_id());

            if (mBottomSheetDialog != null && mBottomSheetDialog.isShowing()) {
                mBottomSheetDialog.dismiss();
            }

            String url = AppSharedPrefs.getInstance().getCashfreeUrl();
            // The stored address is replaced by a built-in one when it is null, empty, or the
            // literal text "null".
            if (url == null || url.isEmpty() || url.equalsIgnoreCase("null")) {
                url = "https://payments.example/cashfree/fetchData.php";
            }
            logManager.logsForDebugging(TAG, "url:" + url);
            String phone_num = AppSharedPrefs.getInstance().getMsisdnwithcountrycode();
            String encodededmobile =AppHelper.getInstance().convertStringtoBase64(phone_num);
            // Adds the same Base64 number sent in the transaction request, as the msisdn query
            // parameter.
            url = url +"?msisdn=" + encodededmobile;
            // Prefers the com.android.chrome package when installed; a failed start there is only
            // printed, with no retry through the generic intent.
            if (isAppInstalled("com.android.chrome")) {
                try {
                    Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    i.setPackage("com.android.chrome");
                    startActivity(i);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {

                Intent startIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                startActivity(startIntent);
            }
           // The panel is closed and both pack fields are cleared right after the browser opens.
           closeCashFreePaymentPopUp();

        }
    }

    /**
     * getApplicationInfo throws NameNotFoundException for an unknown package, which is turned into
     * false; any other result counts as installed.
     */
    public boolean isAppInstalled(String uri) {
        PackageManager pm = getPackageManager();
        try {
            pm.getApplicationInfo(uri, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
    @Override
    protected void onStart() {
        super.onStart();
        // onStart runs after onCreate, so this title must match the one chosen in uiInitialize.
        uitv_toolbartitle.setText(getString(isVip ? R.string.vip_pass : R.string.recharge));
    }

    /**
     * Sets currentPack and builds a new bottom sheet on every call. The Play option closes the
     * sheet after verifyBillingList; the cashfree option leaves it open until openCashFreeWebView
     * dismisses it.
     */
    public void initBottomPaymentOptions(Packs currentPack) {
        this.currentPack = currentPack;
        mBottomSheetDialog = new BottomSheetDialog(this);
        View sheetView = getLayoutInflater().inflate(R.layout.bottom_sheet_paymentoptions, null);
        LinearLayout ui_LLGoogle = (LinearLayout) sheetView.findViewById(R.id.fragment_history_bottom_sheet_google);
        LinearLayout ui_llcashfree = (LinearLayout) sheetView.findViewById(R.id.fragment_history_bottom_sheet_cashfree);

        ui_LLGoogle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Uses the field and not the parameter, so a later call that changes currentPack
                // before the tap affects which pack is bought.
                verifyBillingList(RechargeActivity.this.currentPack); // calling core google pay procedure
                mBottomSheetDialog.dismiss();
            }
        });

        ui_llcashfree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (RechargeActivity.this.currentPack != null) {
                    cashfreepack = RechargeActivity.this.currentPack;
                    // The cashfree option skips the SKU query and asks the server directly for a
                    // cashfree transaction; updateCashfreePack rewrites a subscription pack first.
                    callRequestTransactionId(cashfreepack,"cashfree");
                }
            }
        });

        mBottomSheetDialog.setContentView(sheetView);

        // The sheet is shown only while the activity is not finishing, as with the progress
        // dialog.
        if (!isFinishing()) {
            mBottomSheetDialog.show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // For request code 100 the cashfree pack is cleared, the pay-now row hidden and the list
        // quietly reloaded with loadUi false. The reload shows no spinner, and a failure is only
        // logged.
        if (requestCode == 100) {
            cashfreepack = null;

            ui_llpaynow.setVisibility(View.GONE);
            callGetPacks(false);

        }

    }
}
