/*
 * Shows a one-off offer pop-up for a single pack read as JSON from shared preferences, and takes
 * the user through buying it either with the Play Billing library or on a web payment page opened
 * in a browser. A buy tap either opens a sheet of payment options or goes straight to one route.
 * The Play route looks up the product's SkuDetails, asks the server for a transaction id, launches
 * the billing flow, and then onPurchasesUpdated consumes, acknowledges or directly reports the
 * purchase to SubscriptionManager. The server reply picks the next step, and its payment_type and
 * transactionId are kept in fields that the billing callbacks read later. When a Play purchase
 * fails, a payment-failed panel offers the web route, which works on the shared cashfreepack field
 * and is cleared when the panel closes or the view is destroyed.
 */
package com.apps.just4laughs.fragment;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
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
import com.apps.just4laughs.models.InfoLabel;
import com.apps.just4laughs.models.Packs;
import com.apps.just4laughs.models.PriceLabel;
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
 * Acts as its own PurchasesUpdatedListener: the BillingClient built in intializeBillingClient
 * delivers each purchase result started by launchBillingFlow to onPurchasesUpdated here.
 */
public class ImpulseFragment extends Fragment implements PurchasesUpdatedListener {

    private TextView uiTv_title, uiTv_packDiscounttitle, uiTv_creditsamt, uiTv_credamtsubtext,
            uiTv_packDiscount, uiTv_packPrice, uiBtn_buyNow, uiTv_packinfo;

    private ImageView uiIv_closepopup;
    /**
     * The offer being sold, parsed in onCreateView; Gson returns null for a null or empty JSON
     * string, and then the labels are left unfilled.
     */
    private Packs pack;
    private BillingClient billingClient;
    private ProgressDialogCustom progressDialogCustom;
    private AppEventAnalytics appEventAnalytics;
    private TPartyAnalytics tPartyAnalytics;
    /**
     * Both are filled from the server reply in hitRequestTransactionId and reused later:
     * transactionId goes into the billing flow, the acknowledgement payload and the
     * completePayment calls. A reply without these keys leaves the earlier values in place.
     */
    private String paymentType = "", transactionId = "";
    private SubscriptionManager subscriptionManager;
    private DebugLogManager logManager;
    private String TAG = ImpulseFragment.class.getSimpleName() + "::";
    /**
     * Calling code with spaces and a leading plus removed, compared with "91" to decide whether
     * the web payment route is opened.
     */
    private String countryCode="";
    private RelativeLayout rl_paymentfailed;
    private TextView ui_tvfailedpackprice, ui_tvfailedpackcredits, uitv_failedpackname, uitv_skip;
    private LinearLayout uitv_paywithothers;
    /**
     * Pack used by the web payment route; it is set from pack before that route starts and reset
     * to null by closeCashFreePaymentPopUp, and openCashFreeWebView is reached only while it holds
     * a pack with an id.
     */
    private Packs cashfreepack;
    /**
     * Product details from the latest SkuDetails query; it must be set before a server reply with
     * payment_type googlepay arrives, because hitRequestTransactionId passes it to
     * launchBillingFlow.
     */
    private SkuDetails clickedSku;
    private Animation fade_in, fade_out;
    /**
     * Kept as a field so openCashFreeWebView can dismiss the options sheet if it is still showing.
     */
    private BottomSheetDialog mBottomSheetDialog;

    /**
     * Set instance of this class
     */
    private void setInstance(ImpulseFragment instance) {
        ImpulseFragment.instance = instance;
    }

    /**
     * get instance of this class
     */
    public static ImpulseFragment getInstance() {
        return instance;
    }

    /**
     * Static reference published by setInstance on each onCreateView so other classes can reach
     * the visible pop-up through getInstance; nothing here sets it back to null.
     */
    private static ImpulseFragment instance = null;

    public ImpulseFragment() {
        // Required empty public constructor
    }

    /**
     * Registers the static instance, reads the pack and calling code and builds the billing client
     * before the views are bound, so the listeners wired in uiInitialize find those fields ready.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_impulse, container, false);

        // Asks the host activity's window, not the fragment's view, to blur what lies behind it.
        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_BLUR_BEHIND);
        setInstance(this);

        logManager = DebugLogManager.getInstance();
        appEventAnalytics = AppEventAnalytics.getInstance();
        tPartyAnalytics = TPartyAnalytics.getInstance();
        progressDialogCustom = new ProgressDialogCustom(getContext());
        // The pack arrives as JSON stored earlier in shared preferences; Gson maps it onto Packs
        // by field name.
        String jsonString = AppSharedPrefs.getInstance().getImpulsePack();

        Gson gson = new Gson();

        pack = gson.fromJson(jsonString, Packs.class);

        // The billing client is built before any purchase can start; its connection completes
        // asynchronously and the callbacks only log.
        intializeBillingClient();

        subscriptionManager = SubscriptionManager.getInstance();

        countryCode = AppSharedPrefs.getInstance().getCallingCode();
        // Normalises the calling code: for example, "+91 " becomes "+91" after whitespace removal
        // and "91" after the plus is stripped, so the later equalsIgnoreCase("91") checks match.
        countryCode = countryCode.replaceAll("\\s","");

        if(countryCode.startsWith("+")) {
            countryCode = countryCode.substring(1);
        }

        logManager.logsForDebugging(TAG, "countryCode::"+countryCode);


        uiInitialize(view);

        return view;
    }

    /**
     * Binds every view before wiring the listeners, then fills the labels from pack.
     */
    private void uiInitialize(View view) {

        uiTv_title = view.findViewById(R.id.frag_impulsetv_name);
        uiTv_packDiscount = view.findViewById(R.id.frag_impulsetv_discount);
        uiTv_packDiscounttitle = view.findViewById(R.id.frag_impulsetv_discountlbl);
        uiTv_packPrice = view.findViewById(R.id.frag_impulsetv_value);
        uiTv_creditsamt = view.findViewById(R.id.frag_impulsetv_creditsamt);
        uiBtn_buyNow = view.findViewById(R.id.frag_impulsetv_buynow);
        uiTv_credamtsubtext = view.findViewById(R.id.frag_impulsetv_creditsamtsubtext);
        uiIv_closepopup = view.findViewById(R.id.frag_impulse_closepopup);
        uiTv_packinfo = view.findViewById(R.id.frag_impulsetv_creditsinfo);
        rl_paymentfailed = view.findViewById(R.id.fragmentImpulse_rlpaymentfailed);
        uitv_paywithothers = view.findViewById(R.id.pay_with_othermethods);
        uitv_skip = view.findViewById(R.id.paymentfailedpopup_skip);
        uitv_failedpackname = view.findViewById(R.id.failed_packname);
        ui_tvfailedpackprice = view.findViewById(R.id.failed_packprice);
        ui_tvfailedpackcredits = view.findViewById(R.id.failed_packcredits);
        // The payment-failed panel starts hidden; showCashfreePaymentUi reveals it after a failed
        // or cancelled Play purchase.
        rl_paymentfailed.setVisibility(View.GONE);

        setClickListeners();

        // loadPackData reads many pack fields, so it runs only when a pack was parsed.
        if (pack != null) {
            loadPackData();
        }
    }

    private void setClickListeners() {

        uiIv_closepopup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Reports the close to analytics, with the per-pack events only when the pack has
                // an id, and asks HomeActivity to take the fragment down.
                HomeActivity.getInstance().mFirebaseAnalytics.logEvent("impulse_pop_up_closed", null);
                if (pack != null && pack.getPack_id() != null) {
                    appEventAnalytics.impulsePopupClosed(pack.getPack_id());
                    tPartyAnalytics.impulsePopupClosed(pack.getPack_id());
                }
                HomeActivity.getInstance().removeImpulseFragment();
            }
        });

        uiBtn_buyNow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                HomeActivity.getInstance().mFirebaseAnalytics.logEvent("impulse_pack_buy_clicked", null);
                // With more than one payment option the user picks from a bottom sheet. With
                // exactly one, its name picks the route, case-insensitively, and a name other than
                // "cashfree" or "googlepay" does nothing.
                if (AppHelper.getInstance().isInternetOn()) {

                    if (pack.getPaymentOptions().size() > 1) {
                        initBottomPaymentOptions();
                    } else {
                        if (pack.getPaymentOptions().get(0).equalsIgnoreCase("cashfree")) {
                            // The web route asks the server for a transaction id first; the
                            // reply's payment_type then decides whether the browser opens.
                            callRequestTransactionId(pack, "cashfree");
                        }
                        else if(pack.getPaymentOptions().get(0).equalsIgnoreCase("googlepay")){
                            // The Play route checks the product with the billing library before
                            // asking the server for a transaction id.
                            verifyBillingList();
                        }
                    }
                } else {
                    AppHelper.getInstance().showAlertDialog(getContext(), getString(R.string.no_internet_connection));
                }
            }
        });
    }

    /**
     * Builds a fresh sheet on each call. Choosing Play dismisses it at once, while choosing the
     * web route leaves it open until openCashFreeWebView dismisses it.
     */
    public void initBottomPaymentOptions() {

        mBottomSheetDialog = new BottomSheetDialog(getContext());
        final View sheetView = getLayoutInflater().inflate(R.layout.bottom_sheet_paymentoptions, null);

        LinearLayout uiPaymentGPay = sheetView.findViewById(R.id.fragment_history_bottom_sheet_google);
        LinearLayout uiPaymentCashfree = sheetView.findViewById(R.id.fragment_history_bottom_sheet_cashfree);

        uiPaymentGPay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                verifyBillingList();
                mBottomSheetDialog.dismiss();
            }
        });
        uiPaymentCashfree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (pack != null){
                    // Copying pack into cashfreepack is what lets openCashFreeWebView run once the
                    // server reply comes back.
                    cashfreepack=pack;
                    callRequestTransactionId(cashfreepack, "cashfree");
                }
            }
        });

        mBottomSheetDialog.setContentView(sheetView);
        // The sheet is shown only while the host activity is not finishing.
        if (!getActivity().isFinishing()) {
            mBottomSheetDialog.show();
        }

    }

    /**
     * Fills the offer card from pack; the price and info labels each come as an English and Hindi
     * pair.
     */
    private void loadPackData() {
        uiTv_title.setText(pack.getName());
        // The badge holds two parts separated by "::", so it must contain that separator. For
        // example, "20%::OFF" gives the discount text "20%" and the title "OFF".
        String[] items = pack.getBadge().split("::");
        String discountString = items[0];
        String discountTitle = items[1];
        uiTv_packDiscount.setText(discountString);
        uiTv_packDiscounttitle.setText(discountTitle);
        uiTv_creditsamt.setText(pack.getDescription());
        PriceLabel priceLabel = pack.getPrice_label();
        String priceString = priceLabel.getEn();
        // Hindi text is used only when the app language code is "hi"; any other language gets the
        // English label.
        if (AppHelper.getInstance().getAppLanguageCode().equalsIgnoreCase("hi")) {
            priceString = priceLabel.getHi();
        }
        uiTv_packPrice.setText(priceString);
        InfoLabel infoLabel = pack.getInfo_label();
        String infoString = infoLabel.getEn();
        if (AppHelper.getInstance().getAppLanguageCode().equalsIgnoreCase("hi")) {
            infoString = infoLabel.getHi();
        }
        uiTv_packinfo.setText(infoString);
    }

    /**
     * Queries the billing library for the pack's in-app product id: as a subscription when the
     * pack type is "subscription" in any case, and as a one-time product otherwise. A match stores
     * the first SkuDetails in clickedSku and requests a googlepay transaction id. An empty match
     * hides the progress dialog and only logs.
     */
    public void verifyBillingList(){

        // The progress dialog stays up across the query and the server call until
        // launchBillingFlow or an error path hides it.
        showProgressDialog();
        List<String> ids = new ArrayList<>();
        ids.add(pack.getIn_app_product_id());

        SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();

        if (pack.getPackType().equalsIgnoreCase("subscription")){

            params.setSkusList(ids)
                    .setType(BillingClient.SkuType.SUBS);
            ;

            billingClient.querySkuDetailsAsync(params.build(),
                    new SkuDetailsResponseListener() {
                        @Override
                        public void onSkuDetailsResponse(BillingResult billingResult,
                                                         List<SkuDetails> skuDetailsList) {
                            // Process the result.
                            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                                // Only one product id is queried, so an OK reply is matched
                                // against that single id.
                                if (skuDetailsList != null && skuDetailsList.size()>0) {
                                    for (int i = 0; i < skuDetailsList.size(); i++) {
                                        logManager.logsForDebugging(TAG, "verifyBillingList " + skuDetailsList.get(i).getTitle());
                                        clickedSku = skuDetailsList.get(0);
                                        callRequestTransactionId(pack, "googlepay");
                                    }
                                } else {
                                    dismiss();
                                    logManager.logsForDebugging(TAG,"No skuDetailslist found");
                                }
                            }
                            else {
                                // A failed subscription query is only logged; no other payment
                                // route is offered from here.
                                logManager.logsForDebugging(TAG, "verifyBillingList failed");
                            }
                        }
                    });


        }
      else{
            params.setSkusList(ids)
                    .setType(BillingClient.SkuType.INAPP);
            ;

            billingClient.querySkuDetailsAsync(params.build(),
                    new SkuDetailsResponseListener() {
                        @Override
                        public void onSkuDetailsResponse(BillingResult billingResult,
                                                         List<SkuDetails> skuDetailsList){
                            // Process the result.
                            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {

                                if (skuDetailsList != null && skuDetailsList.size()>0) {
                                    for (int i = 0; i < skuDetailsList.size(); i++) {
                                        logManager.logsForDebugging(TAG, "verifyBillingList " + skuDetailsList.get(i).getTitle());
                                        clickedSku = skuDetailsList.get(0);
                                        callRequestTransactionId(pack, "googlepay");
                                    }
                                } else {
                                    dismiss();
                                    logManager.logsForDebugging(TAG,"No skuDetailslist found");
                                }

                            }
                            else if (countryCode.equalsIgnoreCase("91")){
                                // Fall back to the web payment page for Indian numbers
                                cashfreepack=pack;
                                // For calling code 91, a failed one-time product query skips the
                                // server transaction request and opens the web page directly.
                                // Because cashfreepack was just set from pack, this check stops
                                // only a pack without an id.
                                if (cashfreepack != null && cashfreepack.getPack_id() != null) {
                                    openCashFreeWebView();
                                }
                                logManager.logsForDebugging(TAG, "verifyBillingList failed");
                            }
                        }
                    });

        }


    }

    private void launchBillingFlow(SkuDetails skuDetails) {


        BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                .setSkuDetails(skuDetails)
                .setObfuscatedAccountId(transactionId)
                .setObfuscatedProfileId(AppSharedPrefs.getInstance().getUserId())
                .build();
        BillingResult responseCode = billingClient.launchBillingFlow(getActivity(), billingFlowParams);
        logManager.logsForDebugging(TAG, "response : " + responseCode.getResponseCode() + " message : " + responseCode.getDebugMessage());
        // The progress dialog is hidden as soon as the Play screen is launched, since the user now
        // acts on that screen.
        dismiss();

    }

    /**
     * Builds the request body from stored user data and the given pack, with the msisdn sent
     * Base64-encoded, and hands it to hitRequestTransactionId. Without a connection it shows a
     * toast and sends nothing. The pack argument, not the pack field, supplies pack_id, pack_type
     * and inappid.
     */
    private void callRequestTransactionId(Packs pack, String paymentType) {

        if (AppHelper.getInstance().isInternetOn()) {
            String msisdnwithcountrycode = AppSharedPrefs.getInstance().getMsisdnwithcountrycode();
            String msisdn = AppHelper.getInstance().convertStringtoBase64(msisdnwithcountrycode);

            JsonObject gsonObject = new JsonObject();
            gsonObject.addProperty("msisdn", msisdn);
            gsonObject.addProperty("cc_code", AppSharedPrefs.getInstance().getCountryCode());
            gsonObject.addProperty("pack_id", pack.getPack_id());
            // The payment_type in the server reply, not this value, decides the next step in
            // hitRequestTransactionId.
            gsonObject.addProperty("payment_type", paymentType);
            gsonObject.addProperty("pack_type", pack.getPackType());
            gsonObject.addProperty("inappid", pack.getIn_app_product_id());
            gsonObject.addProperty("userid", AppSharedPrefs.getInstance().getUserId());

            hitRequestTransactionId(gsonObject);
        } else {
            Toast.makeText(getContext(), getContext().getResources().getString(R.string.no_internet_connection), Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Posts the body through Retrofit and acts on the reply's status: "success" stores
     * payment_type and transactionId and continues the purchase, "failed" shows the server's
     * reason if one is given, and "remove" shows the remove-device dialog. Other status values are
     * ignored.
     */
    private void hitRequestTransactionId(JsonObject gsonObject) {

        ApiInterface apiInterface = ApiClient.getClient().create(ApiInterface.class);

        Call<JsonObject> getSendOTP = apiInterface.initiateTransaction(gsonObject);
        logManager.logsForDebugging(TAG, "requestTransactonIdApi: - Request " + gsonObject.toString());
        getSendOTP.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                JsonObject apiResponse = response.body();

                if (response != null && apiResponse != null) {
                    logManager.logsForDebugging(TAG, "requestTransactonIdApi: - response " + apiResponse.toString());
                    // The reply must include a status string; the status comparisons below ignore
                    // case.
                    String status = apiResponse.get("status").getAsString();
                    if (status.equalsIgnoreCase("success")) {
                        if (apiResponse.has("payment_type")) {
                            paymentType = apiResponse.get("payment_type").getAsString();
                        }

                        if (apiResponse.has("transactionId")) {
                            transactionId = apiResponse.get("transactionId").getAsString();

                            logManager.logsForDebugging(TAG, "requestTransactonIdApi: - transactionId " + transactionId);

                        }

                        // A transaction id is required to continue; an empty one hides the
                        // progress dialog and shows a generic error.
                        if (transactionId != null && !transactionId.isEmpty() && !transactionId.equalsIgnoreCase("")) {

                            // payment_type googlepay launches the Play flow with clickedSku. Any
                            // other type opens the web page only for calling code 91 and only when
                            // cashfreepack holds a pack with an id; otherwise nothing more
                            // happens.
                            if (paymentType.equalsIgnoreCase("googlepay")){

                                launchBillingFlow(clickedSku);
                            }
                            else if(countryCode.equalsIgnoreCase("91")){
                                if (AppHelper.getInstance().isInternetOn()) {
                                    if (cashfreepack != null && cashfreepack.getPack_id() != null) {
                                        openCashFreeWebView();
                                    }
                                } else
                                    AppHelper.getInstance().showAlertDialog(getContext(), getString(R.string.no_internet_connection));
                            }
                        } else {
                            dismiss();
                            AppHelper.getInstance().showAlertDialog(getContext(), getString(R.string.error_generic));
                        }
                    } else if (status.equalsIgnoreCase("failed")) {
                        if (apiResponse.has("reason")) {
                            String reason = apiResponse.get("reason").getAsString();

                            if (reason != null && !reason.isEmpty()) {
                                AppHelper.getInstance().showAlertDialog(getContext(), reason);
                            }
                        }
                    } else if (status.equalsIgnoreCase("remove")) {
                        AppHelper.getInstance().showRemoveDeviceDialog(getString(R.string.device_remove), getContext());
                    }

                }

            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {

                // On a network or conversion failure, hides the progress dialog, sends the error
                // message to both analytics trackers and shows a generic error.
                dismiss();
                appEventAnalytics.apiFailure("requestTransactonIdApi: ", t.getMessage());
                tPartyAnalytics.apiFailure("requestTransactonIdApi: ", t.getMessage());
                logManager.logsForDebugging(TAG, "onFailure()::" + t.getMessage());
                AppHelper.getInstance().showAlertDialog(getContext(), getString(R.string.error_generic));
            }
        });
    }

    /**
     * enablePendingPurchases must be called before build in the billing library, and
     * setListener(this) routes purchase results to onPurchasesUpdated. Neither connection callback
     * retries; a disconnect is only logged.
     */
    private void intializeBillingClient() {

        billingClient = BillingClient.newBuilder(getContext())
                .enablePendingPurchases()
                .setListener(this)
                .build();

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

    /**
     * Hides the progress dialog; the success, error and billing paths all call it to end a waiting
     * state.
     */
    public void dismiss() {

        if (progressDialogCustom != null) {
            progressDialogCustom.dismiss();
        }

    }

    public void showProgressDialog() {

        if (progressDialogCustom != null) {
            logManager.logsForDebugging(TAG, "showProgressDialog()");
            progressDialogCustom.show();
        }

    }

    /**
     * Receives the outcome of launchBillingFlow. On OK with purchases, each purchase is finished
     * by pack type: "pack" is consumed so it can be bought again, "subscription" is acknowledged
     * if not yet acknowledged, and any other type is reported straight away. A successful finish
     * logs a buy event and calls completePayment with the result code as text. Cancel and any
     * other error log a failed buy, show the payment-failed panel and report the failure.
     */
    @Override
    public void onPurchasesUpdated(BillingResult billingResult, @Nullable List<Purchase> purchases) {

        dismiss();
        logManager.logsForDebugging(TAG, "successful purchase..." + billingResult.getResponseCode());
        progressDialogCustom.dismiss();
        logManager.logsForDebugging(TAG, "successful purchase..." + billingResult.getResponseCode());

        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null) {

            for (final Purchase purchase : purchases) {

                logManager.logsForDebugging(TAG, "onPurchasesUpdated() response: " + billingResult.getResponseCode());

                logManager.logsForDebugging(TAG, "successful purchase...");

                if (purchase != null) {
                    //if item is purchased
                    String purchasedSkuList = purchase.getSku();
                    logManager.logsForDebugging("dev", "Purchased SKU: " + purchasedSkuList);

                    // Type names are matched exactly here, so only the lowercase "pack" and
                    // "subscription" lead to consume and acknowledge.
                    if (pack != null && pack.getPackType() != null && pack.getPackType().equals("pack")) {

                        ConsumeParams consumeParams =
                                ConsumeParams.newBuilder()
                                        .setPurchaseToken(purchase.getPurchaseToken())
                                        .build();

                        // The success report is sent only after the consume call returns OK; a
                        // failed consume is only logged.
                        billingClient.consumeAsync(consumeParams, new ConsumeResponseListener() {
                            @Override
                            public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {

                                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK
                                        && purchase.getPurchaseToken() != null) {
                                    // Handle the success of the consume operation.
                                    if (pack != null && pack.getPack_id() != null && !pack.getPack_id().isEmpty()) {
                                        appEventAnalytics.buyImpulse(pack.getPack_id(), transactionId, true);
                                        tPartyAnalytics.buyImpulse(pack.getPack_id(), transactionId, true);
                                        subscriptionManager.completePayment(purchase, "" + billingResult.getResponseCode(), true, transactionId, pack);
                                    }

                                    logManager.logsForDebugging(TAG, "onPurchases Updated consumeAsync, purchases token removed: $purchaseToken");
                                } else {
                                    logManager.logsForDebugging(TAG, "onPurchases some troubles happened" + billingResult.getResponseCode());
                                }
                                // The pop-up is removed after consumption only when the current
                                // context from MyAppContext is a HomeActivity and not a
                                // RechargeActivity.
                                if (!(MyAppContext.getInstance() instanceof RechargeActivity) && MyAppContext.getInstance() instanceof HomeActivity)
                                    HomeActivity.getInstance().removeImpulseFragment();

                            }
                        });

                    } else if (pack != null && pack.getPackType() != null && pack.getPackType().equals("subscription")) {

                        // A subscription purchase that is already acknowledged is skipped with no
                        // report to SubscriptionManager.
                        if (!purchase.isAcknowledged()) {

                            AcknowledgePurchaseResponseListener ackPurchase = new AcknowledgePurchaseResponseListener() {
                                @Override
                                public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
                                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                                        logManager.logsForDebugging(TAG, "Purchase acknowledged :: " + billingResult.getResponseCode());

                                        if (pack != null && pack.getPack_id() != null && !pack.getPack_id().isEmpty()) {

                                            appEventAnalytics.buyImpulse(pack.getPack_id(), transactionId, true);
                                            tPartyAnalytics.buyImpulse(pack.getPack_id(), transactionId, true);
                                            subscriptionManager.completePayment(purchase, "" + billingResult.getResponseCode(), true, transactionId, pack);
                                        }

                                    }
                                    else {

                                        // A failed acknowledgement reports the purchase as
                                        // unsuccessful and offers the web route through the
                                        // payment-failed panel.
                                        AppHelper.getInstance().showAlertDialog(getContext(), getString(R.string.error_generic));
                                        if (pack != null && pack.getPack_id() != null && !pack.getPack_id().isEmpty()) {

                                            appEventAnalytics.buyImpulse(pack.getPack_id(), transactionId, false);
                                            tPartyAnalytics.buyImpulse(pack.getPack_id(), transactionId, false);
                                            subscriptionManager.completePayment(purchase, "" + billingResult.getResponseCode(), false, transactionId, pack);

                                        }
                                        showCashfreePaymentUi();
                                    }
                                }
                            };

                            logManager.logsForDebugging(TAG, "transaction Id :: " + transactionId);

                            if( pack.getPackType().equals("subscription")){
                                // The transactionId is attached as the developer payload, so the
                                // acknowledgement carries the server's transaction reference.
                                AcknowledgePurchaseParams params =
                                        AcknowledgePurchaseParams.newBuilder()
                                                .setPurchaseToken(purchase.getPurchaseToken())
                                                .setDeveloperPayload(transactionId)
                                                .build();
                                billingClient.acknowledgePurchase(params, ackPurchase);
                            }
                        }
                    }
                    else {

                        // Pack types other than pack and subscription get no consume or
                        // acknowledge step and are reported as successful directly.
                        if (pack != null && pack.getPack_id() != null && !pack.getPack_id().isEmpty()) {

                            appEventAnalytics.buyImpulse(pack.getPack_id(), transactionId, true);
                            tPartyAnalytics.buyImpulse(pack.getPack_id(), transactionId, true);
                            subscriptionManager.completePayment(purchase, "" + billingResult.getResponseCode(), true, transactionId, pack);

                        }
                        logManager.logsForDebugging(TAG, "Purchase acknowledged to server:: ");
                    }
                }
            }
        }
        else if(billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED){

            // A cancelled purchase is still sent to SubscriptionManager as unsuccessful, together
            // with the result code, and the web route is offered.
            appEventAnalytics.buyImpulse(pack.getPack_id(), transactionId, false);
            tPartyAnalytics.buyImpulse(pack.getPack_id(), transactionId, false);
            showCashfreePaymentUi();
            if (purchases != null){
                // Only the first purchase in the list is reported; with no list, null is passed.
                SubscriptionManager.getInstance().completePayment(purchases.get(0), "" + billingResult.getResponseCode(), false, transactionId, pack);
            } else {
                SubscriptionManager.getInstance().completePayment(null, "" + billingResult.getResponseCode(), false, transactionId, pack);
            }
            logManager.logsForDebugging(TAG, "onPurchasesUpdated() response: User cancelled" + billingResult.getResponseCode());
        }
        else {
            appEventAnalytics.buyImpulse(pack.getPack_id(), transactionId, false);
            tPartyAnalytics.buyImpulse(pack.getPack_id(), transactionId, false);
            showCashfreePaymentUi();
            if (purchases != null){
                SubscriptionManager.getInstance().completePayment(purchases.get(0), "" + billingResult.getResponseCode(), false, transactionId, pack);
            } else {
                SubscriptionManager.getInstance().completePayment(null, "" + billingResult.getResponseCode(), false, transactionId, pack);
            }
            logManager.logsForDebugging(TAG, "onPurchasesUpdated() response: other " + billingResult.getResponseCode());
        }
    }

    /**
     * Shows the payment-failed panel with the pack's name, price and credits and wires its two
     * buttons. For example, price 99 with currency INR shows "99 INR", and 50 credits shows "50
     * Credits".
     */
    private void showCashfreePaymentUi() {
        // cashfreepack becomes a second reference to the same Packs object as pack, so any change
        // made through it also changes pack.
        cashfreepack = pack;

        rl_paymentfailed.setVisibility(View.VISIBLE);
        fade_in = AnimationUtils.loadAnimation(getContext(), R.anim.fade_in);

        uitv_failedpackname.setText(cashfreepack.getName());

        String price = cashfreepack.getPrice() + " " + cashfreepack.getCurrency();
        String credits = cashfreepack.getCredits() + " Credits";

        ui_tvfailedpackprice.setText(price);
        ui_tvfailedpackcredits.setText(credits);

        rl_paymentfailed.setAnimation(fade_in);

        uitv_paywithothers.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (cashfreepack != null && cashfreepack.getPack_id() != null) {

                    // For the web route, a subscription is sent as a pack with a prefixed id; for
                    // example, id 12 becomes "cashfree_12". Since the type is switched to pack at
                    // the same moment, a second tap does not add the prefix again.
                    if (cashfreepack.getPackType().equalsIgnoreCase("subscription")) {
                        cashfreepack.setPackType("pack");

                        String packid = "cashfree" + "_" + cashfreepack.getPack_id();

                        cashfreepack.setPack_id(packid);
                    }
                }

                // The server reply then opens the web page through hitRequestTransactionId when
                // the calling code is 91.
                callRequestTransactionId(cashfreepack, "cashfree");
            }
        });

        uitv_skip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skip reports the choice and closes the panel; any exception from these calls is
                // printed and not passed on.
                try {

                    appEventAnalytics.cashfreeSkipclick(cashfreepack.getPack_id(), cashfreepack.getIn_app_product_id());
                    tPartyAnalytics.cashfreeSkipclick(cashfreepack.getPack_id(), cashfreepack.getIn_app_product_id());
                    closeCashFreePaymentPopUp();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Fades out and hides the panel only when it is on screen, and always clears cashfreepack, so
     * openCashFreeWebView is not reached again until a route sets it.
     */
    private void closeCashFreePaymentPopUp() {
        if (rl_paymentfailed != null) {
            if (rl_paymentfailed.isShown()) {
                fade_out = AnimationUtils.loadAnimation(getContext(), R.anim.fade_out);
                rl_paymentfailed.setAnimation(fade_out);
                rl_paymentfailed.setVisibility(View.GONE);
            }
        }
        cashfreepack = null;
    }

    /**
     * Logs the pay-now event, closes the options sheet if open, and opens the stored payment URL
     * with the Base64 msisdn appended as the query, so a stored URL u becomes u?msisdn= followed
     * by the encoded value. It then removes the pop-up through HomeActivity and closes the failed
     * panel.
     */
    private void openCashFreeWebView() {

        appEventAnalytics.cashfreePaynowclick(cashfreepack.getPack_id(), transactionId, cashfreepack.getIn_app_product_id());
        tPartyAnalytics.cashfreePaynowclick(cashfreepack.getPack_id(), transactionId, cashfreepack.getIn_app_product_id());

        String url = AppSharedPrefs.getInstance().getCashfreeUrl();

        if (mBottomSheetDialog != null && mBottomSheetDialog.isShowing()) {
            mBottomSheetDialog.dismiss();
        }

        // A missing URL, an empty one or the text "null" falls back to a built-in address.
        if (url == null || url.isEmpty() || url.equalsIgnoreCase("null")) {

            url = "https://www.payments.example/cashfree/fetchData.php";
        }

        logManager.logsForDebugging(TAG, "url:" + url);
        String msisdnwithcountrycode = AppSharedPrefs.getInstance().getMsisdnwithcountrycode();
        String msisdn = AppHelper.getInstance().convertStringtoBase64(msisdnwithcountrycode);
        url += "?msisdn=" + msisdn;

        try {
            // When the package com.android.chrome is installed, the intent is pinned to it;
            // otherwise the system picks any app that can view the URL.
            if (isAppInstalled("com.android.chrome")) {
                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                i.setPackage("com.android.chrome");
                startActivity(i);
            } else {
                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                startActivity(i);
            }

            // The pop-up is removed once the browser starts, since payment continues outside the
            // app.
            HomeActivity homeActivity = HomeActivity.getInstance();
            homeActivity.removeImpulseFragment();

                closeCashFreePaymentPopUp();


        } catch (Exception e) {
            // Any failure to start the browser or to remove the fragment ends in a short generic
            // error toast.
            Toast.makeText(getContext(), getContext().getString(R.string.error_generic), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * getApplicationInfo throws NameNotFoundException for a package that is not installed, which
     * becomes false.
     */
    public boolean isAppInstalled(String packageName) {
        try {
            getContext().getPackageManager().getApplicationInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Both lifecycle ends close the panel and clear cashfreepack. A second call changes nothing on
     * screen, because the panel is touched only while shown.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        closeCashFreePaymentPopUp();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        closeCashFreePaymentPopUp();
    }


}
