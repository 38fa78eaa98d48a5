/*
 * Drives the one-time-code step of sign-in: it shows where the code was sent and counts down 30
 * seconds before offering a resend. It can request the code again by SMS or voice call, and it
 * submits the typed code to the account-init service. A successful reply stores the user id and
 * the app data it carries, marks the user registered, and opens HomeActivity. updateLanguage
 * rebuilds the layout on every start and every language pick, rerunning uiInitialize so all view
 * fields and listeners are replaced. The countdown timer, progress dialog and analytics objects
 * persist across those rebuilds. Both network calls are asynchronous Retrofit calls whose
 * callbacks dismiss the progress dialog before reading the reply.
 */
package com.apps.just4laughs.activities;

import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.PopupMenu;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.apps.just4laughs.R;
import com.apps.just4laughs.database.JustForLaughsData;
import com.apps.just4laughs.events.AppEventAnalytics;
import com.apps.just4laughs.events.TPartyAnalytics;
import com.apps.just4laughs.helper.ContactManager;
import com.apps.just4laughs.helper.UserAccountConfiguration;
import com.apps.just4laughs.models.Ambiences;
import com.apps.just4laughs.models.Appconfigurations;
import com.apps.just4laughs.models.Emoticon;
import com.apps.just4laughs.models.RechargeBalanceAlert;
import com.apps.just4laughs.models.ReferAppMessages;
import com.apps.just4laughs.models.Voices;
import com.apps.just4laughs.utils.ApiClient;
import com.apps.just4laughs.utils.ApiInterface;
import com.apps.just4laughs.utils.AppHelper;
import com.apps.just4laughs.utils.AppSharedPrefs;
import com.apps.just4laughs.utils.DebugLogManager;
import com.apps.just4laughs.utils.MyAppContext;
import com.apps.just4laughs.utils.ProgressDialogCustom;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Implements PopupMenu.OnMenuItemClickListener so the language popup built in showPopup reports
 * the chosen language back to onMenuItemClick.
 */
public class OtpActivity extends AppCompatActivity implements PopupMenu.OnMenuItemClickListener {


    private AppCompatButton uibtnverify, uibtnotponcall;
    private TextView uitv_otpsentto, uitv_otptnc, uitv_resendotp, uitv_toolbartitle;
    private EditText uiet_otp;
    private ImageView uiToolbarBack, uiToolbarLanguageMenu;
    private String TAG = "OtpActivity::";
    private Toolbar uiToolbar;
    private DebugLogManager logManager;
    private TextView uitvcalltimer;
    private String msisdn;
    private ProgressDialogCustom progressDialogCustom;
    /**
     * Holds the single countdown in use. startCallTimer cancels the previous one before replacing
     * it, and onDestroy cancels it so onTick and onFinish stop updating views once the activity is
     * gone.
     */
    private CountDownTimer callOTPtimer;
    private PopupMenu popupMenu;
    private CoordinatorLayout mCoordinatorLayout;
    /**
     * Looked up by name through reflection in showPopup: the first names a PopupMenu field, the
     * second a method called on that field's value.
     */
    private static String POPUP_CONSTANT = "mPopup";
    private static String POPUP_FORCE_SHOW_ICON = "setForceShowIcon";
    private AppEventAnalytics appEventAnalytics;
    private TPartyAnalytics tPartyAnalytics;
    private FirebaseAnalytics mFirebaseAnalytics;
    private Snackbar snackBar;
    /**
     * Shared store that the account-init reply fills with voices, ambiences and emoticons.
     */
    private JustForLaughsData justForLaughsData;
    private Gson gson;
    /**
     * Points at the same R.id.coordinatorLayout view as mCoordinatorLayout; uiInitialize hides it
     * through this reference.
     */
    CoordinatorLayout coordinatorLayout;
    private View otp_topview;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_otp);
        logManager = DebugLogManager.getInstance();
        appEventAnalytics = AppEventAnalytics.getInstance();
        tPartyAnalytics = TPartyAnalytics.getInstance();
        progressDialogCustom = new ProgressDialogCustom(this);
        MyAppContext.setInstance("OtpActivity", this);
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(MyAppContext.getInstance());
        justForLaughsData = JustForLaughsData.instance();
        gson = new Gson();
        uiInitialize();
    }

    /**
     * Binds every view from the layout that is currently set, so it must run right after
     * setContentView. The screen starts with the voice-call button hidden, Verify dimmed with no
     * listener, and the coordinator hidden. popupMenu is built only on the first call, because the
     * null check holds from then on.
     */
    private void uiInitialize() {
        uiToolbar = (Toolbar) findViewById(R.id.otpToolbar);
        mCoordinatorLayout = findViewById(R.id.coordinatorLayout);
        uitv_otpsentto = (TextView) findViewById(R.id.activity_otp_tvsent_to_no);
        uitv_toolbartitle = (TextView) uiToolbar.findViewById(R.id.toolbarTitle);
        uitv_toolbartitle.setText(getString(R.string.login));
        uiToolbar.inflateMenu(R.menu.lang_option_menu);
        uiToolbarBack = (ImageView) uiToolbar.findViewById(R.id.toolbarBackImg);
        uiet_otp = (EditText) findViewById(R.id.activity_otpEt_code);
        uibtnverify = (AppCompatButton) findViewById(R.id.activity_otp_btnverify);
        uibtnotponcall = (AppCompatButton) findViewById(R.id.activity_otp_callotp);
        uibtnotponcall.setVisibility(View.GONE);
        // Verify starts with no click listener; only enableVerifybtn attaches one.
        uibtnverify.setOnClickListener(null);
        uitvcalltimer = (TextView) findViewById(R.id.activity_otp_callotptimer);
        otp_topview = findViewById(R.id.otp_topview);
        uitv_resendotp = (TextView) findViewById(R.id.activity_otp_resendotp);
        coordinatorLayout = findViewById(R.id.coordinatorLayout);
        coordinatorLayout.setVisibility(View.GONE);
        // The stored number is passed as the format argument of the otp_sent_to string.
        uitv_otpsentto.setText(getString(R.string.otp_sent_to, AppSharedPrefs.getInstance().getUserMsisdn()));

        uitv_otptnc = (TextView) findViewById(R.id.activityotptv_tnc);
        uitv_otptnc.setMovementMethod(LinkMovementMethod.getInstance());
        ArrayList<String> otherOptions = new ArrayList<>();
        Gson gson = new Gson();
        Type customClassType;
        customClassType = new TypeToken<ArrayList<String>>() {
        }.getType();
        // Other options are stored as a JSON array of strings, such as ["voiceOTP"]. A null result
        // or an empty list leaves the voice-call button hidden.
        otherOptions = gson.fromJson(AppSharedPrefs.getInstance().getOtherOptions(), customClassType);
        if (otherOptions != null && otherOptions.size() > 0) {
            for (int i = 0; i < otherOptions.size(); i++) {
                // One matching entry is enough; the loop keeps going, but later matches only set
                // VISIBLE again.
                if (otherOptions.get(i).equals("voiceOTP")) {
                    uibtnotponcall.setVisibility(View.VISIBLE);
                }
            }
        }
        // Verify is dimmed here even when text is present; updateLanguage puts the typed code back
        // afterwards, which fires the TextWatcher and re-enables Verify if needed.
        disableVerifybtn();
        uiToolbarLanguageMenu = (ImageView) uiToolbar.findViewById(R.id.toolbarActionImg);
        // Listeners are attached after disableVerifybtn has already run, so the watcher does not
        // handle the initial empty state.
        setClickListeners();
        if (popupMenu == null) {
            popupMenu = new PopupMenu(this, uiToolbarLanguageMenu);
            popupMenu.getMenuInflater().inflate(R.menu.language_menu, popupMenu.getMenu());
        }
    }

    /**
     * Shows the otp_snackbar layout in an indefinite Snackbar on mCoordinatorLayout, which
     * showResendView has just made visible. The close icon undoes this: it shows otp_topview again
     * and hides the coordinator.
     */
    private void showTopAlert() {
        //Create the Snackbar
        final Snackbar snackbar = Snackbar.make(mCoordinatorLayout, "", Snackbar.LENGTH_INDEFINITE);
        // Get the Snackbar's layout view
        Snackbar.SnackbarLayout layout = (Snackbar.SnackbarLayout) snackbar.getView();

        // Inflate our custom view
        View snackView = LayoutInflater.from(this).inflate(R.layout.otp_snackbar, null);

        // With the padding removed, the custom view fills the Snackbar; index 0 places it first
        // among the Snackbar layout's children.
        layout.setPadding(0, 0, 0, 0);
        layout.addView(snackView, 0);
        View snackclosebtn = snackView.findViewById(R.id.iv_close);
        //set close listener
        snackclosebtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                otp_topview.setVisibility(View.VISIBLE);
                snackbar.dismiss();
                mCoordinatorLayout.setVisibility(View.GONE);
            }
        });
        // Show the Snackbar
        snackbar.show();
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (AppHelper.getInstance().getUserState().equals(AppHelper.User_State.REGISTERED)) {
            openHomeScreen();
        }
        // Rebuilds the whole layout in the stored language, so every view field and listener is
        // replaced on each start; the typed code is carried over.
        updateLanguage();
        // startCallTimer first cancels any countdown left over from an earlier start.
        startCallTimer();
    }


    public boolean onMenuItemSelect(MenuItem item) {
        showPopup(findViewById(item.getItemId()));
        return true;
    }

    /**
     * Builds a new popup anchored at v on every call, separate from the popupMenu field. If any
     * reflective step throws, for example because the field or method is absent, the exception is
     * printed and the popup is shown without icons.
     */
    public void showPopup(View v) {
        PopupMenu popupMenu = new PopupMenu(this, v);
        try {
            // Force the popup to show menu icons via its internal helper
            for (Field field : popupMenu.getClass().getDeclaredFields()) {
                if (field.getName().equals(POPUP_CONSTANT)) {
                    field.setAccessible(true);
                    Object menuPopupHelper = field.get(popupMenu);
                    Class<?> classPopupHelper = Class.forName(menuPopupHelper.getClass().getName());
                    Method setForceIcons = classPopupHelper.getMethod(POPUP_FORCE_SHOW_ICON, boolean.class);
                    setForceIcons.invoke(menuPopupHelper, true);
                    // Stops after the first field with the matching name.
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        popupMenu.getMenuInflater().inflate(R.menu.language_menu, popupMenu.getMenu()); //using pre-defined menu resource and passing popupMenu.getMenu() to function is necessary for working menu of PopupMenu
        // Selections from this popup are handled by onMenuItemClick.
        popupMenu.setOnMenuItemClickListener(this);
        popupMenu.show();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflates the same lang_option_menu resource that uiInitialize puts on the toolbar.
        getMenuInflater().inflate(R.menu.lang_option_menu, menu);
        return true;
    }

    /**
     * Attaches listeners to the views of the current layout. Because uiInitialize calls this after
     * every rebuild, the listeners always sit on the fresh views.
     */
    private void setClickListeners() {

        uiet_otp.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {

                if (editable.toString().length() > 3) {
                    // Any text of 4 or more characters enables Verify; enableVerifybtn runs again
                    // on each further edit, re-attaching the listener and logging the verify event
                    // (without the code).
                    enableVerifybtn();
                } else {
                    // Going back to three or fewer characters, for example deleting "1234" down to
                    // "123", dims Verify and removes its listener again.
                    disableVerifybtn();
                }

            }
        });

        uiToolbarBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishing the activity leads to onDestroy, which cancels the countdown.
                OtpActivity.this.finish();
            }
        });

        uibtnotponcall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The vendor is saved before callGetOtp copies it into the request's otpVendor
                // field. It stays "voiceOTP" for later resend and account-init requests, since
                // nothing here resets it.
                AppSharedPrefs.getInstance().setOtpVendor("voiceOTP");
                if (AppHelper.getInstance().isInternetOn()) {
                    callGetOtp();
                    // The restart depends on a countdown already existing; onStart creates one
                    // before the user can tap, so this normally resets the wait to 30 seconds.
                    if (callOTPtimer != null) {
                        cancelOTPTimer();
                        startCallTimer();
                    }

                } else {
                    AppHelper.getInstance().showAlertDialog(OtpActivity.this,
                            getString(R.string.no_internet_connection));
                }
            }
        });
        uitv_resendotp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Swapping the resend label for the countdown text before the request keeps the
                // label from being tapped again until onFinish shows it.
                uitvcalltimer.setVisibility(View.VISIBLE);
                uitv_resendotp.setVisibility(View.GONE);
                appEventAnalytics.resendOtp();
                tPartyAnalytics.resendOtp();
                if (AppHelper.getInstance().isInternetOn()) {
                    callGetOtp();
                    startCallTimer();
                } else {
                    AppHelper.getInstance().showAlertDialog(OtpActivity.this,
                            getString(R.string.no_internet_connection));
                }
            }
        });
    }


    /**
     * Dims Verify to 30% and drops its click listener so taps do nothing. The button itself is not
     * disabled.
     */
    private void disableVerifybtn() {
        uibtnverify.setAlpha(0.3f);
        uibtnverify.setOnClickListener(null);
    }


    /**
     * Counts 30,000 ms in 1,000 ms ticks, using whole seconds from integer division. Example:
     * 12,400 ms left gives sec 12 and " (00:12)"; 7,900 ms left gives sec 7 and " (00:07)".
     */
    private void startCallTimer() {
        cancelOTPTimer();
        callOTPtimer = new CountDownTimer(30000, 1000) {
            public void onTick(long millisUntilFinished) {
                long sec = (millisUntilFinished / 1000);
                // Values below 10 get a leading zero so the display keeps two digits.
                if (sec >= 10) {
                    uitvcalltimer.setText(" (00:" + sec + ")");
                } else {
                    uitvcalltimer.setText(" (00:0" + sec + ")");
                }
            }

            // When the wait ends, the resend label and the top alert take the countdown's place.
            public void onFinish() {
                showResendView();
                showTopAlert();

            }

        }.start();

    }

    /**
     * The null check covers calls made before any timer has been created, such as the first
     * startCallTimer.
     */
    private void cancelOTPTimer() {
        if (callOTPtimer != null) {
            callOTPtimer.cancel();
        }
    }

    /**
     * Also called from Verify's click handler, so submitting a code ends the wait and offers a
     * resend straight away.
     */
    private void showResendView() {
        uitv_resendotp.setVisibility(View.VISIBLE);
        uitvcalltimer.setVisibility(View.GONE);
        mCoordinatorLayout.setVisibility(View.VISIBLE);
        otp_topview.setVisibility(View.GONE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops ticks that would otherwise keep writing to the views of a destroyed activity.
        cancelOTPTimer();
    }

    /**
     * setMsisdnwithcountrycode runs before the stored number is read. The number is Base64-encoded
     * by AppHelper; cc_code, device_name and the saved otpVendor go as they are. The dialog shown
     * here is dismissed in either Retrofit callback.
     */
    private void callGetOtp() {
        showProgressDialog();
        JsonObject getOtpRequest = new JsonObject();
        AppSharedPrefs.getInstance().setMsisdnwithcountrycode();
        String msisdn = AppSharedPrefs.getInstance().getUserMsisdn();
        getOtpRequest.addProperty("msisdn", AppHelper.getInstance().convertStringtoBase64(msisdn));
        getOtpRequest.addProperty("cc_code", AppSharedPrefs.getInstance().getCallingCode());
        getOtpRequest.addProperty("device_name", AppHelper.getInstance().getDeviceInfo());
        getOtpRequest.addProperty("otpVendor", AppSharedPrefs.getInstance().getOtpVendor());
        hitGetOtpApi(getOtpRequest);
    }

    /**
     * Builds a Retrofit service for each call and logs the request; the reply is handled in the
     * callbacks below.
     */
    private void hitGetOtpApi(JsonObject getOtpRequest) {
        final Call<JsonObject> otpResponse = ApiClient.getClient().create(ApiInterface.class).getOtp(getOtpRequest);
        logManager.logsForDebugging(TAG, "getOtpApi: - Request " + getOtpRequest.toString());
        otpResponse.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                // The dialog is dismissed first, so it closes whatever the outcome.
                dismiss();
                logManager.logsForDebugging(TAG, "getOtpApi: - Response Code" + response.code());
                JsonObject fullResponse = response.body();
                if ((response != null) && (fullResponse != null)) {
                    logManager.logsForDebugging(TAG, "getOtpApi: - Response " + response.body().toString());
                }
                // status defaults to an empty string, so a missing body or a missing status counts
                // as failure. For example, an error status with a null body leaves status as ""
                // and shows the generic error.
                String status = "";
                if (fullResponse != null && fullResponse.has("status")) {
                    status = fullResponse.get("status").getAsString();
                }
                // On success this only logs an event; the screen does not change while the user
                // waits for the code.
                if (status.equalsIgnoreCase("success")) {
                    mFirebaseAnalytics.logEvent("getotp_success", null);
                } else {
                    String reason = getString(R.string.error_generic);
                    // A reason sent by the server replaces the generic message.
                    if (fullResponse != null && fullResponse.has("reason")) {
                        reason = fullResponse.get("reason").getAsString();
                    }
                    AppHelper.getInstance().showAlertDialog(OtpActivity.this, reason);
                    mFirebaseAnalytics.logEvent("getotp_failed", null);
                    appEventAnalytics.apiFailure("getOtp: ", reason);
                    tPartyAnalytics.apiFailure("getOtp: ", reason);
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                // Transport and parsing failures end up here. The user sees the generic error,
                // while the throwable's message goes to both analytics sinks.
                dismiss();
                appEventAnalytics.apiFailure("getOtp : ", t.getMessage());
                tPartyAnalytics.apiFailure("getOtp : ", t.getMessage());
                mFirebaseAnalytics.logEvent("getotp_failed", null);
                AppHelper.getInstance().showAlertDialog(OtpActivity.this, getString(R.string.error_generic));
            }
        });
    }

    /**
     * Runs on every edit once the text has four or more characters. Each run hides the keyboard,
     * sets full opacity and replaces the previous click listener with a new one.
     */
    private void enableVerifybtn() {
        AppHelper.getInstance().hideKeyboard(this);
        uibtnverify.setAlpha(1.0f);
        // The one-time code is a secret: the event goes out without it.
        appEventAnalytics.verifyOtpClick(null);
        tPartyAnalytics.verifyOtpClick(null);
        uibtnverify.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AppHelper.getInstance().isInternetOn()) {
                    // The countdown is cancelled and the resend view shown before account init is
                    // called, so a rejected code can be requested again without waiting.
                    cancelOTPTimer();
                    showResendView();
                    callAccountInitOtp();
                } else {
                    AppHelper.getInstance().showAlertDialog(OtpActivity.this,
                            getString(R.string.no_internet_connection));
                }
            }
        });
    }

    /**
     * Strips every "+" from the calling code, for example "+44" becomes "44", whereas getOtp sends
     * cc_code unchanged. This request uses the stored number with country code, Base64-encoded,
     * and sends the typed code exactly as entered.
     */
    private void callAccountInitOtp() {
        String callingCode = AppSharedPrefs.getInstance().getCallingCode();
        String cCode = callingCode;
        if (callingCode.contains("+")) {
            cCode = callingCode.replace("+", "");
        }
        String msisdnWithCountryCode = AppSharedPrefs.getInstance().getMsisdnwithcountrycode();
        String msisdn = AppHelper.getInstance().convertStringtoBase64(msisdnWithCountryCode);
        showProgressDialog();
        JsonObject accountInitRequest = new JsonObject();
        accountInitRequest.addProperty("msisdn", msisdn);
        accountInitRequest.addProperty("calling_code", cCode);
        accountInitRequest.addProperty("device_name", AppHelper.getInstance().getDeviceInfo());
        accountInitRequest.addProperty("otpVendor", AppSharedPrefs.getInstance().getOtpVendor());
        accountInitRequest.addProperty("otp", uiet_otp.getText().toString());
        hitAccountInitOtpApi(accountInitRequest);
    }

    /**
     * Creates the account-init call, logs a copy of the request, and handles the reply
     * asynchronously.
     */
    private void hitAccountInitOtpApi(final JsonObject accountInitRequest) {
        final Call<JsonObject> accountInit = ApiClient.getClient().create(ApiInterface.class).accountInit(accountInitRequest);
        // Keep the OTP out of the debug log
        JsonObject loggedRequest = accountInitRequest.deepCopy();
        loggedRequest.remove("otp");
        logManager.logsForDebugging(TAG, "accountInitApi: - Request " + loggedRequest.toString());
        accountInit.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {

                // The try covers the whole handler. A field of an unexpected JSON type, which
                // makes getAsString or getAsJsonArray throw, is printed and ends the handler; the
                // dialog has already been dismissed by then.
                try {
                    dismiss();
                    // Any non-2xx reply goes to the else branch with the generic message; the
                    // error body is not read.
                    if (response.isSuccessful()) {
                        logManager.logsForDebugging(TAG, "accountInitApi: - Response Code" + response.code());
                        JsonObject fullResponse = response.body();
                        if ((response != null) && (fullResponse != null)) {
                            logManager.logsForDebugging(TAG, "accountInitApi: - Response " + response.body().toString());
                            // The user id is stored before status is checked, so it is saved even
                            // when status is not "success".
                            if (fullResponse.has("userId")) {
                                String userID = fullResponse.get("userId").getAsString();
                                if (userID != null) {
                                    AppSharedPrefs.getInstance().setUserId(userID);
                                }
                            }
                            //Get app data parameters
                            if (fullResponse.has("appData")) {
                                // appData is also processed before status. Each element of the
                                // three arrays is parsed and passed to its setter one at a time;
                                // for example, three voices lead to three setVoices calls.
                                JsonObject appData = fullResponse.getAsJsonObject("appData");
                                JsonArray jsonArray;
                                if (appData != null) {
                                    if (appData.has("calloVoices")) {
                                        jsonArray = appData.get("calloVoices").getAsJsonArray();
                                        for (int i = 0; i < jsonArray.size(); i++) {
                                            Voices voices = gson.fromJson(jsonArray.get(i).toString(), Voices.class);
                                            justForLaughsData.setVoices(voices);
                                        }
                                    }
                                    if (appData.has("calloAmbiences")) {
                                        jsonArray = appData.get("calloAmbiences").getAsJsonArray();
                                        for (int i = 0; i < jsonArray.size(); i++) {
                                            Ambiences ambiences = gson.fromJson(jsonArray.get(i).toString(), Ambiences.class);
                                            justForLaughsData.setAmbiences(ambiences);
                                        }
                                    }
                                    if (appData.has("calloVoiceEmoticons")) {
                                        jsonArray = appData.get("calloVoiceEmoticons").getAsJsonArray();
                                        for (int i = 0; i < jsonArray.size(); i++) {
                                            Emoticon emotions = gson.fromJson(jsonArray.get(i).toString(), Emoticon.class);
                                            justForLaughsData.setEmoticon(emotions);
                                        }
                                    }
                                    //App Configuration
                                    if (appData.has("app_configurations")) {
                                        JsonObject appConfiguration = appData.get("app_configurations").getAsJsonObject();
                                        Appconfigurations appconfigurations = gson.fromJson(appConfiguration.toString(), Appconfigurations.class);
                                        // Re-serializing the parsed Appconfigurations model means
                                        // only the fields the model maps are stored.
                                        AppSharedPrefs.getInstance().setAppConfiguration(new Gson().toJson(appconfigurations));

                                        // The recharge alert is stored only when the configuration
                                        // contains the showRechargeBalance key, whatever its
                                        // value; the boolean itself is only logged.
                                        if (appConfiguration.has("showRechargeBalance")) {
                                            boolean showRechargeBalanceAlert = appConfiguration.get("showRechargeBalance").getAsBoolean();
                                            DebugLogManager.getInstance().logsForDebugging(TAG, "showRechargeBalance::" + showRechargeBalanceAlert);
                                            if (appData.has("rechargeBalanceAlert")) {
                                                if (appData.get("rechargeBalanceAlert") != null) {

                                                    JsonObject rechargeBalanceAlert = appData.get("rechargeBalanceAlert").getAsJsonObject();
                                                    if (rechargeBalanceAlert != null) {
                                                        RechargeBalanceAlert rechargeBalanceAlert1 = gson.fromJson(rechargeBalanceAlert.toString(), RechargeBalanceAlert.class);
                                                        AppSharedPrefs.getInstance().setRechargeAlert(new Gson().toJson(rechargeBalanceAlert1));

                                                    }
                                                }
                                            }
                                        }
                                    }
                                    if (appData.has("refer_app_messages")) {
                                        JsonObject referAppMessagesObj = appData.get("refer_app_messages").getAsJsonObject();
                                        ReferAppMessages referAppMessages = gson.fromJson(referAppMessagesObj.toString(), ReferAppMessages.class);
                                        AppSharedPrefs.getInstance().setReferAppMessages(new Gson().toJson(referAppMessages));
                                    }
                                }
                            }
                            String status = "";
                            if (fullResponse.has("status")) {
                                status = fullResponse.get("status").getAsString();
                            }
                            if (status.equalsIgnoreCase("success")) {
                                mFirebaseAnalytics.logEvent("account_init_success", null);
                                // REGISTERED is set before home opens, so onStart sends the user
                                // straight home if this activity starts again.
                                AppHelper.getInstance().setUserState(AppHelper.User_State.REGISTERED);
                                UserAccountConfiguration userAccountConfiguration = new UserAccountConfiguration(OtpActivity.this);
                                userAccountConfiguration.registerUser();
                                openHomeScreen();
                            } else {
                                mFirebaseAnalytics.logEvent("account_init_failed", null);
                                if (fullResponse.has("reason")) {
                                    String reason = fullResponse.get("reason").getAsString();
                                    AppHelper.getInstance().showAlertDialog(OtpActivity.this, reason);
                                } else {
                                    AppHelper.getInstance().showAlertDialog(OtpActivity.this, getString(R.string.error_generic));
                                }
                            }
                        }
                    } else {
                        mFirebaseAnalytics.logEvent("account_init_failed", null);
                        AppHelper.getInstance().showAlertDialog(OtpActivity.this, getString(R.string.error_generic));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                // Transport failure: the dialog closes, both analytics sinks get the throwable's
                // message, and the user sees the generic error.
                dismiss();
                mFirebaseAnalytics.logEvent("account_init_failed", null);
                appEventAnalytics.apiFailure("accountInit : ", t.getMessage());
                tPartyAnalytics.apiFailure("accountInit : ", t.getMessage());
                AppHelper.getInstance().showAlertDialog(OtpActivity.this, getString(R.string.error_generic));
            }
        });
    }

    /**
     * finishAffinity closes this activity and the ones below it in the same task affinity, so Back
     * from home does not return here. onStart also calls this for users who are already
     * registered.
     */
    public void openHomeScreen() {
        Intent intent_home = new Intent(OtpActivity.this, HomeActivity.class);
        startActivity(intent_home);
        finishAffinity();
    }

    /**
     * Skips showing the dialog while the activity is finishing; dismiss applies the same check.
     */
    public void showProgressDialog() {
        if ((!isFinishing()) && progressDialogCustom != null) {
            logManager.logsForDebugging(TAG, "showProgressDialog()");
            progressDialogCustom.show();
        }
    }

    /**
     * Called first in every network callback; does nothing once the activity is finishing.
     */
    public void dismiss() {
        if (!isFinishing()) {
            if (progressDialogCustom != null) {
                progressDialogCustom.dismiss();
            }
        }
    }

    private void readContacts() {
        Runnable r = new Runnable() {
            @Override
            public void run() {
                logManager.logsForDebugging(TAG, "Read contact from OTP");
                if (ContactManager.getInstance().getAllContact().size() == 0) {

                    ContactManager.getInstance().readContacts();

                }

            }
        };
        AsyncTask.execute(r);
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // The title "english" is matched without regard to case; every other item sets "hi".
        // updateLanguage then rebuilds the screen in the new language.
        if (item.getTitle().toString().equalsIgnoreCase("english")) {
            AppSharedPrefs.getInstance().setlanguage("en");
        } else {
            AppSharedPrefs.getInstance().setlanguage("hi");
        }
        updateLanguage();

        return false;
    }

    /**
     * Reads the stored language code through AppHelper, sets it as the default Locale and the
     * resources' locale, and then re-inflates the layout. The typed code is captured before
     * setContentView, because uiInitialize binds uiet_otp to a new, empty field.
     */
    private void updateLanguage() {
        Resources res = getResources();
        String langCode = AppHelper.getInstance().getAppLanguageCode();
        DebugLogManager.getInstance().logsForDebugging(TAG, "langCode::" + langCode);
        // For example, a stored code "hi" becomes new Locale("hi").
        Locale locale = new Locale(langCode);
        Locale.setDefault(locale);
        Configuration conf = new Configuration();
        conf.locale = locale;
        res.updateConfiguration(conf, res.getDisplayMetrics());
        String typedCode = uiet_otp.getText().toString();
        setContentView(R.layout.activity_otp);
        uiInitialize();
        // Restoring the text fires the new TextWatcher. For example, with "1234" typed, Verify is
        // re-enabled, which also hides the keyboard and logs the verify event again.
        uiet_otp.setText(typedCode);
    }

    //Show custom view snack bar
    private void showCustomViewSnackbar() {
        //Create the Snackbar
        final Snackbar snackbar = Snackbar.make(mCoordinatorLayout, "", Snackbar.LENGTH_INDEFINITE);
        // Get the Snackbar's layout view
        Snackbar.SnackbarLayout layout = (Snackbar.SnackbarLayout) snackbar.getView();
        layout.setLayoutParams(new CoordinatorLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        layout.setPadding(0, 0, 0, 0);
        layout.setBackgroundColor(getResources().getColor(R.color.colorDarkGraytext));

        // Inflate our custom view
        View snackView = this.getLayoutInflater().inflate(R.layout.otp_snackbar, null);
        //cross button for snack bar
        View snackclosebtn = snackView.findViewById(R.id.iv_close);
        //set close listener
        snackclosebtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                otp_topview.setVisibility(View.VISIBLE);
                snackbar.dismiss();
                mCoordinatorLayout.setVisibility(View.GONE);
            }
        });

        View referclose = snackView.findViewById(R.id.ll_referclose);

        referclose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                otp_topview.setVisibility(View.VISIBLE);
                snackbar.dismiss();
                mCoordinatorLayout.setVisibility(View.GONE);
            }
        });

        // Add the view to the Snackbar's layout
        layout.addView(snackView, 0);

        snackbar.show();
    }
}
