/*
 * Shows one trial offer pack, stored as JSON in shared preferences, and lets the user buy it
 * through Google Play Billing or through a web payment page opened in a browser. The buy paths
 * first ask the app server for a transaction id, and the server reply picks the path: it either
 * launches the Play billing flow with the SKU found earlier, or opens the payment page. The one
 * exception is the fallback that opens the page directly when the one-time product query fails.
 * Play results come back in onPurchasesUpdated, which consumes one-time packs, acknowledges
 * subscriptions and reports the outcome to analytics and SubscriptionManager. On failure it may
 * show a panel offering the web payment instead. The fields pack, clickedSku, transactionId and
 * cashfreepack carry state between these asynchronous steps.
 */
package com.apps.just4laughs.fragment;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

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
import com.apps.just4laughs.activities.HomeActivity;
import com.apps.just4laughs.activities.RechargeActivity;
import com.apps.just4laughs.events.AppEventAnalytics;
import com.apps.just4laughs.events.TPartyAnalytics;
import com.apps.just4laughs.helper.SubscriptionManager;
import com.apps.just4laughs.models.Packs;
import com.apps.just4laughs.utils.ApiClient;
import com.apps.just4laughs.utils.ApiInterface;
import com.apps.just4laughs.utils.AppHelper;
import com.apps.just4laughs.utils.AppSharedPrefs;
import com.apps.just4laughs.utils.DebugLogManager;
import com.apps.just4laughs.utils.MyAppContext;
import com.apps.just4laughs.utils.ProgressDialogCustom;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Registers itself as the billing client's purchase listener, so Play purchase results for this
 * client arrive in onPurchasesUpdated.
 */
public class FreeTrialFragment extends Fragment implements PurchasesUpdatedListener {


    /**
     * Static handle to the fragment whose view was most recently created; set in onCreateView and
     * exposed through getInstance, null until then.
     */
    private static FreeTrialFragment instance;
    private SubscriptionManager subscriptionManager;
    private DebugLogManager logManager;
    private AppEventAnalytics appEventAnalytics;
    private TPartyAnalytics tPartyAnalytics;
    private ProgressDialogCustom progressDialogCustom;
    private BillingClient billingClient;
    /**
     * SKU stored by verifyBillingList and read by launchBillingFlow, so it must be set before a
     * "googlepay" transaction reply arrives.
     */
    private SkuDetails clickedSku;
    private BottomSheetDialog mBottomSheetDialog;
    /**
     * Both are overwritten from the transaction-request reply; transactionId then goes into the
     * billing flow, the acknowledgement payload and every buyFreeTrial and completePayment call.
     */
    private String paymentType = "", transactionId = "";
    private TextView uiBtn_buyNow, uiTv_title, uiTv_packDiscount, uiTv_packDiscounttitle, uiTv_packPrice, uiTv_packinfo, uiTv_notnow, ui_tvfailedpackcredits, ui_tvfailedpackprice, uitv_failedpackname, uitv_skip;
    private RelativeLayout rl_paymentfailed;
    private LinearLayout uitv_paywithothers;
    private Animation fade_in, fade_out;
    /**
     * pack is the trial offer parsed in onCreateView; cashfreepack is pointed at the same object
     * before a web payment and set back to null when the failure panel closes.
     */
    private Packs cashfreepack, pack;
    /**
     * countryCode holds the calling code with whitespace and a leading plus removed; the
     * web-payment paths act only when it equals "91".
     */
    private String TAG = "FreeTrialFragment::", countryCode = "";
    /**
     * Decides whether the Not now link is shown; only the one-argument constructor sets it.
     */
    private boolean skipallowed = false;




    /**
     * Used when the framework recreates the fragment; skipallowed then stays false because the
     * flag is not kept in the fragment arguments.
     */
    public FreeTrialFragment() {
    }

    public FreeTrialFragment(boolean skip) {
        this.skipallowed = skip;
    }

    /**
     * Writes the static field through an instance, so the last fragment to create its view wins.
     */
    private void setInstance(FreeTrialFragment inst) {
        this.instance = inst;
    }

    public static FreeTrialFragment getInstance() {
        return instance;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_freetrial, container, false);
        setInstance(this);
        logManager = DebugLogManager.getInstance();
        appEventAnalytics = AppEventAnalytics.getInstance();
        tPartyAnalytics = TPartyAnalytics.getInstance();
        // The progress dialog is created before any billing or network call, because dismiss and
        // showProgressDialog only act on a non-null dialog.
        progressDialogCustom = new ProgressDialogCustom(getContext());
        // The pack is stored as JSON; Gson returns null for null or empty input, which leaves pack
        // null so loadPackData is skipped.
        pack = new Gson().fromJson(AppSharedPrefs.getInstance().getFreeTrialPack(), Packs.class);
        // The billing connection starts here, so the connection attempt is already under way
        // before the user can tap Buy.
        intializeBillingClient();
        subscriptionManager = SubscriptionManager.getInstance();
        countryCode = AppSharedPrefs.getInstance().getCallingCode();
        // For example, "+91 " becomes "+91" after whitespace removal and "91" once the plus is
        // dropped below.
        countryCode = countryCode.replaceAll("\\s", "");
        if (countryCode.startsWith("+")) {
            countryCode = countryCode.substring(1);
        }
        logManager.logsForDebugging(TAG, "countryCode::" + countryCode);
        // Views are bound only after pack and countryCode are ready, since loadPackData and the
        // click handlers read them.
        uiInitialize(rootView);
        return rootView;
    }

    private void uiInitialize(View rootView) {

        uiTv_title = (TextView) rootView.findViewById(R.id.frag_freetrialtv_name);
        uiTv_notnow = (TextView) rootView.findViewById(R.id.frag_freetrialtv_skip);
        uiTv_packDiscount = (TextView) rootView.findViewById(R.id.frag_freetrialtv_discount);
        uiTv_packDiscounttitle = (TextView) rootView.findViewById(R.id.frag_freetrialtv_discountlbl);
        uiTv_packPrice = (TextView) rootView.findViewById(R.id.frag_freetrialtv_value);
        uiBtn_buyNow = (TextView) rootView.findViewById(R.id.frag_freetrialtv_buynow);
        uiTv_packinfo = (TextView) rootView.findViewById(R.id.frag_freetrialtv_creditsinfo);
        rl_paymentfailed = (RelativeLayout) rootView.findViewById(R.id.fragmentfreetrial_rlpaymentfailed);
        uitv_paywithothers = (LinearLayout) rootView.findViewById(R.id.pay_with_othermethods);
        uitv_skip = (TextView) rootView.findViewById(R.id.paymentfailedpopup_skip);
        uitv_failedpackname = (TextView) rootView.findViewById(R.id.failed_packname);
        ui_tvfailedpackprice = (TextView) rootView.findViewById(R.id.failed_packprice);
        ui_tvfailedpackcredits = (TextView) rootView.findViewById(R.id.failed_packcredits);

        // The payment-failed panel starts hidden; only showCashfreePaymentUi makes it visible.
        rl_paymentfailed.setVisibility(View.GONE);


        if (skipallowed)
            uiTv_notnow.setVisibility(View.VISIBLE);
        else
            uiTv_notnow.setVisibility(View.GONE);

        setClickListeners();


        // With no stored pack the labels keep their layout defaults.
        if (pack != null)
            loadPackData();


    }

    /**
     * Wires the two main buttons: Not now closes the offer, and Buy chooses a payment path from
     * the pack's options.
     */
    private void setClickListeners() {

        uiTv_notnow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The Firebase event goes through HomeActivity's analytics instance, so
                // HomeActivity must be alive when this is tapped.
                HomeActivity.getInstance().mFirebaseAnalytics.logEvent("impulse_pop_up_closed",null);

                // Pack events are sent only when a pack with an id exists; the close itself
                // happens either way.
                if (pack != null && pack.getPack_id() != null) {
                    appEventAnalytics.impulsePopupClosed(pack.getPack_id());
                    tPartyAnalytics.impulsePopupClosed(pack.getPack_id());
                }


                HomeActivity.getInstance().removeFreeTrialFragment();
            }
        });

        uiBtn_buyNow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The click is logged before the connectivity check, so offline taps are counted
                // too.
                HomeActivity.getInstance().mFirebaseAnalytics.logEvent("impulse_pack_buy_clicked",null);
                if (AppHelper.getInstance().isInternetOn()) {
                    // pack and its option list must be non-null here. More than one option opens
                    // the chooser sheet. With exactly one, its name picks the path, and a single
                    // option that is neither "cashfree" nor "googlepay" does nothing.
                    if (pack.getPaymentOptions().size() > 1) {
                        initBottomPaymentOptions();
                    } else if (pack.getPaymentOptions().get(0).equalsIgnoreCase("cashfree")) {
                        callRequestTransactionId(pack, "cashfree");
                    } else if (pack.getPaymentOptions().get(0).equalsIgnoreCase("googlepay")) {
                        // Play path: the SKU is looked up first, and the transaction request
                        // follows from the query callback.
                        verifyBillingList();
                    }
                } else {
                    AppHelper.getInstance().showAlertDialog(getContext(), getString(R.string.no_internet_connection));
                }

            }
        });

    }


    /**
     * Builds and shows a bottom sheet with a Play choice and a web-payment choice for the current
     * pack.
     */
    public void initBottomPaymentOptions() {

        mBottomSheetDialog = new BottomSheetDialog(getContext());

        View view = getLayoutInflater().inflate(R.layout.bottom_sheet_paymentoptions, null);

        LinearLayout google = (LinearLayout) view.findViewById(R.id.fragment_history_bottom_sheet_google);
        LinearLayout cashfree = (LinearLayout) view.findViewById(R.id.fragment_history_bottom_sheet_cashfree);

        google.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The sheet is dismissed right away for Play. The web-payment choice leaves it
                // open until openCashFreeWebView dismisses it.
                verifyBillingList();
                mBottomSheetDialog.dismiss();
            }
        });

        cashfree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (pack != null) {
                    // cashfreepack must be set before the request, because openCashFreeWebView
                    // reads it once the server reply arrives.
                    cashfreepack = pack;
                    callRequestTransactionId(cashfreepack, "cashfree");
                }
            }
        });

        mBottomSheetDialog.setContentView(view);
        // Showing is skipped while the activity is finishing, since a dialog window cannot be
        // attached then.
        if (!getActivity().isFinishing()) {
        mBottomSheetDialog.show();
    }
    }


    private void loadPackData() {

        uiTv_title.setText(pack.getName());

        // The badge holds a discount and its title joined by "::"; for example "40%::OFF" gives
        // "40%" and "OFF". The separator must be present for badges[1] to exist.
        String badges[] = pack.getBadge().split("::");
        String Discount = badges[0];
        String DiscountTitle = badges[1];

        uiTv_packDiscount.setText(Discount);
        uiTv_packDiscounttitle.setText(DiscountTitle);

        // Only the English text of each localized label is shown.
        String price_label = pack.getPrice_label().getEn();
        uiTv_packPrice.setText(price_label);


        String info = pack.getInfo_label().getEn();
        uiTv_packinfo.setText(info);


    }

    /**
     * Shows the progress dialog and queries Play for the pack's single product id. On success it
     * stores the SKU and requests a "googlepay" transaction, whose reply launches the billing
     * flow.
     */
    public void verifyBillingList() {

        showProgressDialog();
        List<String> skuList = new ArrayList<>();
        skuList.add(pack.getIn_app_product_id());

        SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();


        // The pack type picks the SKU type; any value other than "subscription" is queried as a
        // one-time product.
        if (pack.getPackType().equalsIgnoreCase("subscription")) {

            params.setSkusList(skuList).setType(BillingClient.SkuType.SUBS);
            billingClient.querySkuDetailsAsync(params.build(),
                    new SkuDetailsResponseListener() {
                        @Override
                        public void onSkuDetailsResponse(BillingResult billingResult,
                                                         List<SkuDetails> skuDetailsList) {
                            // Response code 0 is BillingResponseCode.OK.
                            if (billingResult.getResponseCode() == 0) {
                                if (skuDetailsList != null && skuDetailsList.size() > 0) {
                                    for (int u = 0; u < skuDetailsList.size(); u++) {
                                        logManager.logsForDebugging(TAG, "verifyBillingList " + skuDetailsList.get(u).getTitle());
                                        // clickedSku always takes the first entry, whatever the
                                        // loop index is.
                                        clickedSku = skuDetailsList.get(0);
                                        callRequestTransactionId(pack, "googlepay");

                                    }
                                } else {
                                    // An empty result closes the progress dialog and ends the
                                    // attempt without a message.
                                    dismiss();
                                    logManager.logsForDebugging(TAG, "No skuDetailslist found");
                                }
                            } else {

                                // A failed subscription query is only logged.
                                logManager.logsForDebugging(TAG, "verifyBillingList failed");
                            }
                        }
                    }
            );

        } else {

            params.setSkusList(skuList).setType(BillingClient.SkuType.INAPP);
            billingClient.querySkuDetailsAsync(params.build(),
                    new SkuDetailsResponseListener() {
                        @Override
                        public void onSkuDetailsResponse(BillingResult billingResult,
                                                         List<SkuDetails> skuDetailsList) {
                            if (billingResult.getResponseCode() == 0) {
                                if (skuDetailsList != null && skuDetailsList.size() > 0) {
                                    for (int u = 0; u < skuDetailsList.size(); u++) {
                                        logManager.logsForDebugging(TAG, "verifyBillingList " + skuDetailsList.get(u).getTitle());
                                        clickedSku = skuDetailsList.get(0);
                                        callRequestTransactionId(pack, "googlepay");

                                    }
                                } else {
                                    dismiss();
                                    logManager.logsForDebugging(TAG, "No skuDetailslist found");
                                }
                            } else {

                                // Only the one-time branch falls back when the query fails. With
                                // calling code "91" it opens the web payment page directly, with
                                // no transaction request first; for other codes nothing more
                                // happens.
                                if (countryCode.equalsIgnoreCase("91")) {
                                    cashfreepack = pack;
                                    openCashFreeWebView();
                                    logManager.logsForDebugging(TAG, "verifyBillingList failed");
                                }

                            }
                        }
                    }
            );
        }

    }

    private void launchBillingFlow(SkuDetails skuToOrder) {
        BillingFlowParams billingFlowParams = BillingFlowParams
                .newBuilder()
                .setSkuDetails(skuToOrder)
                .setObfuscatedAccountId(transactionId)
                .setObfuscatedProfileId(AppSharedPrefs.getInstance().getUserId())
                .build();

        BillingResult result = billingClient.launchBillingFlow(getActivity(), billingFlowParams);
        logManager.logsForDebugging(TAG, "response : " + result.getResponseCode() + " message : " + result.getDebugMessage());
        // The progress dialog closes once the purchase screen has been requested; the outcome
        // arrives later in onPurchasesUpdated.
        dismiss();
    }


    /**
     * Builds the transaction request body. paymentType is the path the client asks for, but the
     * server reply decides the path actually taken.
     */
    private void callRequestTransactionId(Packs pack, String paymentType) {

        String msisdn = AppSharedPrefs.getInstance().getMsisdnwithcountrycode();
        // The msisdn with its country code is sent Base64-encoded through the app helper.
        String encodednmsisdn = AppHelper.getInstance().convertStringtoBase64(msisdn);
        if (AppHelper.getInstance().isInternetOn()) {

            JsonObject paramObject = new JsonObject();
            paramObject.addProperty("msisdn", encodednmsisdn);
            // cc_code comes from getCountryCode, which is separate from the normalized calling
            // code held in countryCode.
            paramObject.addProperty("cc_code", AppSharedPrefs.getInstance().getCountryCode());
            paramObject.addProperty("pack_id", pack.getPack_id());
            paramObject.addProperty("payment_type", paymentType);
            paramObject.addProperty("pack_type", pack.getPackType());
            paramObject.addProperty("inappid", pack.getIn_app_product_id());
            paramObject.addProperty("userid", AppSharedPrefs.getInstance().getUserId());
            hitRequestTransactionId(paramObject);

        } else {
            // Offline requests stop here with a toast, and no server call is made.
            Toast.makeText(getContext(), getContext().getResources().getString(R.string.no_internet_connection), Toast.LENGTH_SHORT).show();

        }
    }

    /**
     * Posts the request and, on reply, stores paymentType and transactionId, then either launches
     * Play billing or opens the web page. Failure and device-removal statuses show dialogs
     * instead.
     */
    private void hitRequestTransactionId(JsonObject paramObject) {

        ApiInterface apiInterface = ApiClient.getClient().create(ApiInterface.class);
        Call<JsonObject> resultCall = apiInterface.initiateTransaction(paramObject);
        logManager.logsForDebugging(TAG, "requestTransactonIdApi: - Request " + paramObject.toString());

        resultCall.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                // Retrofit leaves the body null for unsuccessful HTTP codes, so such replies fall
                // through with no action.
                JsonObject responseObject = response.body();
                if (response != null && responseObject != null) {

                    logManager.logsForDebugging(TAG, "requestTransactonIdApi: - response " + responseObject.toString());
                    // Three status values are handled here: "success", "failed" and "remove". Any
                    // other value does nothing.
                    String status = responseObject.get("status").getAsString();

                    if (status.equalsIgnoreCase("success")) {
                        // If the reply omits payment_type, the earlier value stays; it starts as
                        // "", which leads to the web branch below.
                        if (responseObject.has("payment_type"))
                            paymentType = responseObject.get("payment_type").getAsString();

                        if (responseObject.has("transactionId")) {
                            transactionId = responseObject.get("transactionId").getAsString();
                            logManager.logsForDebugging(TAG, "requestTransactonIdApi: - transactionId " + transactionId);
                        }

                        // An empty id stops with a generic error. If the reply omits
                        // transactionId, the id from an earlier request remains and passes this
                        // check.
                        if (transactionId == null || transactionId.isEmpty() || transactionId.equalsIgnoreCase("")) {
                            dismiss();
                            AppHelper.getInstance().showAlertDialog(getContext(), getString(R.string.error_generic));
                        } else {
                            // "googlepay" relies on clickedSku from verifyBillingList. Any other
                            // type goes to the web page, and only for calling code "91".
                            if (paymentType.equalsIgnoreCase("googlepay")) {
                                launchBillingFlow(clickedSku);
                            } else {
                                if (countryCode.equalsIgnoreCase("91")) {
                                    if (AppHelper.getInstance().isInternetOn()) {
                                        openCashFreeWebView();
                                    } else {
                                        AppHelper.getInstance().showAlertDialog(getContext(), getString(R.string.no_internet_connection));
                                    }
                                }
                            }
                        }
                    } else if (status.equalsIgnoreCase("failed")) {

                        // A "failed" reply shows the server's reason when one is given; without
                        // one, nothing is shown.
                        if (responseObject.has("reason")) {
                            String failedmsg = responseObject.get("reason").getAsString();
                            if (failedmsg != null && !failedmsg.isEmpty())
                                AppHelper.getInstance().showAlertDialog(getContext(), failedmsg);

                        }
                    } else if (status.equalsIgnoreCase("remove")) {
                        // A "remove" status shows the device-removal dialog from the app helper.
                        AppHelper.getInstance().showRemoveDeviceDialog(getString(R.string.device_remove), getContext());
                    }
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                // A network or parsing failure closes progress, reports the message to both
                // analytics sinks and shows a generic error.
                dismiss();
                appEventAnalytics.apiFailure("requestTransactonIdApi: ", t.getMessage());
                tPartyAnalytics.apiFailure("requestTransactonIdApi: ", t.getMessage());
                logManager.logsForDebugging(TAG, "onFailure()::" + t.getMessage());
                AppHelper.getInstance().showAlertDialog(getContext(), getString(R.string.error_generic));
            }
        });
    }

    /**
     * Builds the billing client with this fragment as purchase listener. This billing library
     * requires pending purchases to be enabled before build.
     */
    private void intializeBillingClient() {

        //BillingClient
        billingClient = BillingClient.newBuilder(getContext())
                .enablePendingPurchases()
                .setListener(this)
                .build();
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                // Success is only logged; queries do not wait for this callback.
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {

                    logManager.logsForDebugging(TAG, "onBillingSetupFinished()");
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                // No reconnect is attempted here, so later calls use the client as it stands.
                logManager.logsForDebugging(TAG, "onBillingServiceDisconnected()");


            }
        });
    }

    /**
     * The null check covers calls made before onCreateView has created the dialog.
     */
    public void dismiss() {
        if (progressDialogCustom != null)
            progressDialogCustom.dismiss();
    }

    /**
     * Logs and shows the progress dialog only when it exists.
     */
    public void showProgressDialog() {

        if (progressDialogCustom != null) {
            logManager.logsForDebugging(TAG, "showProgressDialog()");
            progressDialogCustom.show();
        }
    }

    /**
     * Handles every Play purchase result for this client. On OK, each purchase is settled by pack
     * type. On user cancel or any other code, failure is reported, the web-payment panel is
     * offered and completePayment is called with success false.
     */
    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {

        dismiss();
        logManager.logsForDebugging(TAG, "successful purchase..." + billingResult.getResponseCode());

        progressDialogCustom.dismiss();
        logManager.logsForDebugging(TAG, "successful purchase..." + billingResult.getResponseCode());
        // Success needs both an OK code and a non-null purchase list.
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null) {
            for (Purchase purchase : purchases) {
                logManager.logsForDebugging(TAG, "onPurchasesUpdated() response: " + billingResult.getResponseCode());
                logManager.logsForDebugging(TAG, "successful purchase...");

                if (purchase != null) {
                    final String sku = purchase.getSku();

                    logManager.logsForDebugging("dev", "Purchased SKU: " + sku);

                    // One-time packs (type "pack") are consumed so they can be bought again, and
                    // the payment is reported only after consumption succeeds.
                    if (pack != null && pack.getPackType() != null && pack.getPackType().equals("pack")) {
                        ConsumeParams consumeParams = ConsumeParams.newBuilder()
                                .setPurchaseToken(purchase.getPurchaseToken())
                                .build();

                        billingClient.consumeAsync(consumeParams, new ConsumeResponseListener() {
                            @Override
                            public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
                                // The purchase is reported as successful only when consumption
                                // returns OK and the purchase has a token.
                                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchase.getPurchaseToken() != null) {
                                    if (pack != null && pack.getPack_id() != null && !pack.getPack_id().isEmpty()) {

                                        appEventAnalytics.buyFreeTrial(pack.getPack_id(), transactionId, true);
                                        tPartyAnalytics.buyFreeTrial(pack.getPack_id(), transactionId, true);
                                        subscriptionManager.completePayment(purchase, billingResult.getResponseCode() + "", true, transactionId, pack);
                                    }


                                    logManager.logsForDebugging(TAG, "onPurchases Updated consumeAsync, purchases token removed: $purchaseToken");

                                } else {

                                    logManager.logsForDebugging(TAG, "onPurchases some troubles happened" + billingResult.getResponseCode());
                                }

                                // The fragment is removed only when the current app context is
                                // HomeActivity and not RechargeActivity.
                                if (!(MyAppContext.getInstance() instanceof RechargeActivity) && MyAppContext.getInstance() instanceof HomeActivity) {
                                    HomeActivity.getInstance().removeFreeTrialFragment();
                                }

                            }
                        });
                        // Reporting for this purchase happens in the consume callback, not in this
                        // loop.
                        continue;
                    } else if (pack != null && pack.getPackType() != null && pack.getPackType().equals("subscription")) {
                        // Subscriptions are acknowledged once; an already acknowledged purchase is
                        // skipped without any report.
                        if (purchase.isAcknowledged() == false) {

                            AcknowledgePurchaseResponseListener acknowledgePurchaseResponseListener = new AcknowledgePurchaseResponseListener() {
                                @Override
                                public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
                                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {

                                        logManager.logsForDebugging(TAG, "Purchase acknowledged :: " + billingResult.getResponseCode());
                                        if (pack != null && pack.getPack_id() != null && !pack.getPack_id().isEmpty()) {

                                            appEventAnalytics.buyFreeTrial(pack.getPack_id(), transactionId, true);
                                            tPartyAnalytics.buyFreeTrial(pack.getPack_id(), transactionId, true);
                                            subscriptionManager.completePayment(purchase, billingResult.getResponseCode() + "", true, transactionId, pack);
                                        }
                                        // After a successful acknowledgement the fragment is
                                        // removed through HomeActivity.
                                        HomeActivity.getInstance().removeFreeTrialFragment();
                                    } else {
                                        // A failed acknowledgement shows an error, reports the
                                        // payment as failed and offers the web-payment panel.
                                        AppHelper.getInstance().showAlertDialog(getContext(), getString(R.string.error_generic));

                                        if (pack != null && pack.getPack_id() != null && !pack.getPack_id().isEmpty()) {

                                            appEventAnalytics.buyFreeTrial(pack.getPack_id(), transactionId, false);
                                            tPartyAnalytics.buyFreeTrial(pack.getPack_id(), transactionId, false);
                                            subscriptionManager.completePayment(purchase, billingResult.getResponseCode() + "", false, transactionId, pack);
                                        }
                                        showCashfreePaymentUi();
                                    }
                                }
                            };
                            logManager.logsForDebugging(TAG, "transaction Id :: " + transactionId);

                            // Always true at this point, because the enclosing branch already
                            // checked for "subscription".
                            if (pack.getPackType().equals("subscription")) {
                                AcknowledgePurchaseParams acknowledgePurchaseParams =
                                        AcknowledgePurchaseParams.newBuilder()
                                                .setPurchaseToken(purchase.getPurchaseToken())
                                                .setDeveloperPayload(transactionId)
                                                .build();
                                billingClient.acknowledgePurchase(acknowledgePurchaseParams, acknowledgePurchaseResponseListener);

                            }


                        }
                        continue;

                    } else if (pack != null && pack.getPack_id() != null && !pack.getPack_id().isEmpty()) {
                        appEventAnalytics.buyFreeTrial(pack.getPack_id(), transactionId, true);
                        tPartyAnalytics.buyFreeTrial(pack.getPack_id(), transactionId, true);
                        subscriptionManager.completePayment(purchase, billingResult.getResponseCode() + "", true, transactionId, pack);
                    }
                    logManager.logsForDebugging(TAG, "Purchase acknowledged to server:: ");

                }
            }
        } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
            // pack must be non-null here. The cancel is reported as a failed buy, and
            // completePayment receives the first purchase when a list exists, or null otherwise.
            appEventAnalytics.buyFreeTrial(pack.getPack_id(), transactionId, false);
            tPartyAnalytics.buyFreeTrial(pack.getPack_id(), transactionId, false);
            showCashfreePaymentUi();
            // Handle an error caused by a user cancelling the purchase flow.
            if (purchases != null)
                SubscriptionManager.getInstance().completePayment(purchases.get(0), billingResult.getResponseCode() + "", false, transactionId, pack);
            else
                SubscriptionManager.getInstance().completePayment(null, billingResult.getResponseCode() + "", false, transactionId, pack);

            logManager.logsForDebugging(TAG, "onPurchasesUpdated() response: User cancelled" + billingResult.getResponseCode());
        } else {
            // Same handling as a cancel, for every other response code.
            appEventAnalytics.buyFreeTrial(pack.getPack_id(), transactionId, false);
            tPartyAnalytics.buyFreeTrial(pack.getPack_id(), transactionId, false);
            showCashfreePaymentUi();
            // Handle any other error codes.
            if (purchases != null)
                SubscriptionManager.getInstance().completePayment(purchases.get(0), billingResult.getResponseCode() + "", false, transactionId, pack);
            else
                SubscriptionManager.getInstance().completePayment(null, billingResult.getResponseCode() + "", false, transactionId, pack);

            logManager.logsForDebugging(TAG, "onPurchasesUpdated() response: other " + billingResult.getResponseCode());

        }

    }

    /**
     * Acts only for calling code "91". It fills the failure panel with the pack's name, price and
     * credits, fades it in and wires its two buttons.
     */
    private void showCashfreePaymentUi() {
        if (countryCode.equalsIgnoreCase("91")) {
            cashfreepack = pack;

            rl_paymentfailed.setVisibility(View.VISIBLE);
            fade_in = AnimationUtils.loadAnimation(getContext(), R.anim.fade_in);
            uitv_failedpackname.setText(cashfreepack.getName());
            // For example, price 99 with currency "INR" shows "99 INR", and credits 50 shows "50
            // Credits".
            String packprice = cashfreepack.getPrice() + " " + cashfreepack.getCurrency();
            String packcredits = cashfreepack.getCredits() + " Credits";
            ui_tvfailedpackprice.setText(packprice);
            ui_tvfailedpackcredits.setText(packcredits);

            rl_paymentfailed.setAnimation(fade_in);


            uitv_paywithothers.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (cashfreepack != null) {
                        // A subscription pack is turned into a one-time "pack" with a prefixed id,
                        // for example "12" becoming "cashfree_12". cashfreepack is the same object
                        // as pack, so pack changes too.
                        if (cashfreepack.getPackType().equalsIgnoreCase("subscription")) {
                            cashfreepack.setPackType("pack");
                            String prepack = "cashfree_" + cashfreepack.getPack_id();
                            cashfreepack.setPack_id(prepack);
                        }
                    }
                    // Requests a "cashfree" transaction with the possibly converted pack; the
                    // reply then opens the web page.
                    callRequestTransactionId(cashfreepack, "cashfree");
                }
            });
            uitv_skip.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Skip reports the pack id and product id, then hides the panel.
                    appEventAnalytics.cashfreeSkipclick(cashfreepack.getPack_id(), cashfreepack.getIn_app_product_id());
                    tPartyAnalytics.cashfreeSkipclick(cashfreepack.getPack_id(), cashfreepack.getIn_app_product_id());
                    closeCashFreePaymentPopUp();
                }
            });
        }
    }

    /**
     * Fades the panel out only if it is showing. cashfreepack is always cleared, so anything that
     * needs it must read it before this runs.
     */
    private void closeCashFreePaymentPopUp() {
        if (rl_paymentfailed != null)
            if (rl_paymentfailed.isShown()) {
                fade_out = AnimationUtils.loadAnimation(getContext(), R.anim.fade_out);

                rl_paymentfailed.setAnimation(fade_out);
                rl_paymentfailed.setVisibility(View.GONE);
            }

        cashfreepack = null;


    }

    /**
     * cashfreepack must be set before this call. It logs the pay-now event, closes the chooser
     * sheet, builds the payment URL with the encoded msisdn and opens it in a browser.
     */
    private void openCashFreeWebView() {
        appEventAnalytics.cashfreePaynowclick(cashfreepack.getPack_id(), transactionId, cashfreepack.getIn_app_product_id());
        tPartyAnalytics.cashfreePaynowclick(cashfreepack.getPack_id(), transactionId, cashfreepack.getIn_app_product_id());
        String url = AppSharedPrefs.getInstance().getCashfreeUrl();

        if (this.mBottomSheetDialog != null && mBottomSheetDialog.isShowing())
            mBottomSheetDialog.dismiss();
        // A fixed fallback URL is used when the stored value is null, empty or the text "null".
        if (url == null || url.isEmpty() || url.equalsIgnoreCase("null"))
            url = "https://payments.example/cashfree/fetchData.php";

        logManager.logsForDebugging(TAG, "url:" + url);

        String msisdn = AppSharedPrefs.getInstance().getMsisdnwithcountrycode();
        String encodednmsisdn = AppHelper.getInstance().convertStringtoBase64(msisdn);
        // The stored URL gets "?msisdn=" and the Base64 msisdn appended.
        url = url + "?msisdn=" + encodednmsisdn;
        try {

            // The named browser package is preferred when installed; otherwise any app handling
            // ACTION_VIEW for the URL is used.
            if (isAppInstalled("com.android.chrome")) {
                // Open the page in google chrome browser, if google chrome browser is installed on the device
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                intent.setPackage("com.android.chrome");
                startActivity(intent);
            } else {
                // Open the page in default browser of the device, if google chrome browser is not present

                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            }

            // Removal and panel close happen only after startActivity returns. If no app handles
            // the intent, the exception leads to a toast and the fragment stays.
            HomeActivity.getInstance().removeFreeTrialFragment();
            closeCashFreePaymentPopUp();
        } catch (Exception e) {
            Toast.makeText(getContext(), getContext().getString(R.string.error_generic), Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * getApplicationInfo throws NameNotFoundException for a package that is not installed, which
     * maps to false.
     */
    public boolean isAppInstalled(String packagename) {
        try {
            getContext().getPackageManager().getApplicationInfo(packagename, 0);
            return true;
        } catch (PackageManager.NameNotFoundException erro) {
            return false;
        }

    }

    /**
     * Closes the failure panel and clears cashfreepack when the fragment is destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        closeCashFreePaymentPopUp();
    }

    /**
     * Also runs when only the view is torn down, so the panel never outlives its view.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        closeCashFreePaymentPopUp();
    }

}
