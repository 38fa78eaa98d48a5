/*
 * Drives the phone-number login screen. On creation it asks the server for an app-flow
 * configuration when online, starts the SIP library if its service is not ready, and binds the
 * views. The app-flow response saves the OTP vendor and any extra options in AppSharedPrefs. The
 * verify button is enabled once the typed number is longer than six characters. Pressing it
 * requests an OTP with the saved vendor, or, if no vendor is saved yet, first re-runs the app-flow
 * call with showDialog set so that response chains into the OTP request. A successful OTP response
 * opens OtpActivity, and picking a language in the popup menu resets the locale and rebuilds the
 * layout.
 */
package com.apps.just4laughs.activities;

import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.PopupMenu;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.apps.just4laughs.R;
import com.apps.just4laughs.adapter.CountryFlagsAdapter;
import com.apps.just4laughs.dialogs.DialogLanguageSelection;
import com.apps.just4laughs.events.AppEventAnalytics;
import com.apps.just4laughs.events.TPartyAnalytics;
import com.apps.just4laughs.linphone.MyLinphoneManager;
import com.apps.just4laughs.models.Country;
import com.apps.just4laughs.utils.ApiClient;
import com.apps.just4laughs.utils.ApiInterface;
import com.apps.just4laughs.utils.AppHelper;
import com.apps.just4laughs.utils.AppSharedPrefs;
import com.apps.just4laughs.utils.DebugLogManager;
import com.apps.just4laughs.utils.MyAppContext;
import com.apps.just4laughs.utils.ProgressDialogCustom;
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

public class LoginActivity extends AppCompatActivity implements PopupMenu.OnMenuItemClickListener {
    /**
     * msisdn is refreshed on every edit of the number field and later sent base64-encoded;
     * countryCode holds the selected country's calling code with its "+" removed.
     */
    private String msisdn, countryCode;
    private String TAG = "LoginActivity::";
    private FirebaseAnalytics mFirebaseAnalytics;
    private AppEventAnalytics appEventAnalytics;
    private TPartyAnalytics tPartyAnalytics;
    private AppCompatButton uibtnverify, uibtnotponcall;
    private TextView uitv_ccode, uitvtnc,uitvcalltimer;
    private EditText uiet_number;
    private Spinner country_flags_spinner;
    private LinearLayout uillspinnerLayout;
    private CheckBox uiCbtnc;
    private ConstraintLayout uilltnc;

    private PopupMenu popupMenu;
    private ImageView uiToolbarBack, uiToolbarLanguageMenu;
    private TextView uitv_toolbartitle;
    private Toolbar uiToolbar;
    /**
     * Set true only when verify is pressed before any OTP vendor is saved; it makes callAppFlow
     * show the progress dialog and makes the app-flow response go on to callRequestOtp.
     */
    private boolean showDialog = false;
    private DebugLogManager logManager;
    private ProgressDialogCustom progressDialogCustom;
    /**
     * Names that showPopup looks up by reflection: the PopupMenu field holding its helper, and the
     * helper method that forces icons to show.
     */
    private static String POPUP_CONSTANT = "mPopup";
    private static String POPUP_FORCE_SHOW_ICON = "setForceShowIcon";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        logManager = DebugLogManager.getInstance();
        progressDialogCustom = new ProgressDialogCustom(this);
        // Registered under "LoginActivity" before the analytics setup, since FirebaseAnalytics is
        // obtained from MyAppContext.getInstance() on the next line.
        MyAppContext.setInstance("LoginActivity", this);
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(MyAppContext.getInstance());
        appEventAnalytics = AppEventAnalytics.getInstance();
        tPartyAnalytics = TPartyAnalytics.getInstance();

        // When offline only an alert is shown and nothing retries; the OTP vendor then stays empty
        // until the verify button calls callAppFlow itself.
        if (AppHelper.getInstance().isInternetOn()) {
            callAppFlow();
        } else {
            AppHelper.getInstance().showAlertDialog(LoginActivity.this, getString(R.string.no_internet_connection));
        }
        // check() runs before uiInitialize(), so SIP setup starts before any view is bound.
        check();
        uiInitialize();

    }

    @Override
    protected void onStart() {
        super.onStart();
        // The flag lives on the AppHelper singleton, so the language dialog appears once per
        // AppHelper instance, not on every onStart; the flag is set only when show() is actually
        // called.
        if (!AppHelper.getInstance().isLanguagePopUpShownOnce) {
            DialogLanguageSelection dialogLanguageSelection = new DialogLanguageSelection(LoginActivity.this);
            if (!dialogLanguageSelection.isShowing()) {
                dialogLanguageSelection.show();
                AppHelper.getInstance().isLanguagePopUpShownOnce = true;
            }
        }
    }

    /**
     * Applies the saved language code to the default Locale and this activity's resources, then
     * re-inflates the layout. setContentView replaces every view, so uiInitialize must run again
     * to rebind the fields and listeners.
     */
    public void updateLanguage() {
        Resources resources = getResources();
        String langCode = AppHelper.getInstance().getAppLanguageCode();
        DebugLogManager.getInstance().logsForDebugging(TAG, "langCode::" + langCode);
        Locale locale = new Locale(langCode);
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        resources.updateConfiguration(config, resources.getDisplayMetrics());
        setContentView(R.layout.activity_login);
        uiInitialize();
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {

        // Only a title equal to "english", ignoring case, selects "en"; every other title selects
        // "hi". Returning false leaves the click unconsumed.
        if(item.getTitle().toString().equalsIgnoreCase("english")){
            AppSharedPrefs.getInstance().setlanguage("en");
        }else{
            AppSharedPrefs.getInstance().setlanguage("hi");
        }

        updateLanguage();

        return false;
    }

    /**
     * Anchors the language popup to whatever view has the same id as the menu item.
     */
    public boolean onMenuItemSelect(MenuItem menuItem) {
        showPopup(findViewById(menuItem.getItemId()));
        return true;
    }

    /**
     * The reflective block calls setForceShowIcon(true) on the popup's internal helper so menu
     * icons are drawn. If the field or method is missing, the exception is caught and printed, and
     * the popup still opens without icons.
     */
    public void showPopup(View v) {
        PopupMenu popup = new PopupMenu(this, v);
        try {
            // Force the popup helper to show menu icons via reflection
            Field[] fields = popup.getClass().getDeclaredFields();
            for (Field field : fields) {
                if (POPUP_CONSTANT.equals(field.getName())) {
                    field.setAccessible(true);
                    Object menuPopupHelper = field.get(popup);
                    Class<?> classPopupHelper = Class.forName(menuPopupHelper.getClass().getName());
                    Method setForceIcons = classPopupHelper.getMethod(POPUP_FORCE_SHOW_ICON, boolean.class);
                    setForceIcons.invoke(menuPopupHelper, true);
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Choices from this menu go to onMenuItemClick, which saves the language and calls
        // updateLanguage.
        popup.getMenuInflater().inflate(R.menu.language_menu, popup.getMenu());
        popup.setOnMenuItemClickListener(this);
        popup.show();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.lang_option_menu, menu);
        return true;
    }

    /**
     * Binds views and installs listeners. It runs from onCreate and again from updateLanguage
     * after each re-inflation, so every step here must tolerate being repeated.
     */
    private void uiInitialize() {
        uiToolbar = findViewById(R.id.loginToolbar);
        uitv_toolbartitle = (TextView) uiToolbar.findViewById(R.id.toolbarTitle);
        uitv_toolbartitle.setText(getString(R.string.login));
        uiToolbar.inflateMenu(R.menu.lang_option_menu);
        uiToolbarBack = (ImageView) uiToolbar.findViewById(R.id.toolbarBackImg);

        // The country list is captured by the spinner listener below, which indexes it by the
        // selected position, so it must stay in the same order as the adapter's data.
        ArrayList<Country> countryList = AppHelper.getInstance().getCountries("countries.json");
        country_flags_spinner = findViewById(R.id.flags_spinner);
        uillspinnerLayout = findViewById(R.id.spinnerLayout);
        uiet_number = findViewById(R.id.activity_loginEt_phoneNumber);
        uitv_ccode = findViewById(R.id.activity_loginTv_countryCode);
        uibtnverify = findViewById(R.id.activity_login_btnverify);
        uibtnotponcall = findViewById(R.id.activity_login_callotp);
        uitvcalltimer = findViewById(R.id.activity_login_callotptimer);

        uilltnc = findViewById(R.id.activity_loginlltnc);
        uiCbtnc = findViewById(R.id.activity_logincbtnc);
        uitvtnc = findViewById(R.id.activitylogintv_tnc);
        uitvtnc.setMovementMethod(LinkMovementMethod.getInstance());


        // The saved calling code comes without "+"; the lookup below adds it back, so, for
        // example, "44" is looked up as "+44".
        String country_calling_code = AppHelper.getInstance().getCountryCodeWithoutPlus();

        Log.i(TAG, "set country_calling_code : " + country_calling_code);


        CountryFlagsAdapter adapter
                = new CountryFlagsAdapter(LoginActivity.this,
                R.layout.country_spinner_row, countryList);

        country_flags_spinner.setAdapter(adapter);


        String name = AppHelper.getInstance().getCountryNamebycode
                .get("+" + country_calling_code);

        Log.i(TAG, "set name : " + country_calling_code);

        // The loop does not break, so if several entries share the name, the last match is
        // selected. If no name was found, nothing matches and the spinner keeps its default
        // position.
        for (int i = 0; i < countryList.size(); i++) {
            if (countryList.get(i).getCountry_name().equalsIgnoreCase(name)) {
                country_flags_spinner.setSelection(i);
            }
        }

        logManager.logsForDebugging(TAG, "Selected Code : " + name);

        // Each selection shows the code with its "+" and saves it without, e.g. "+44" is saved as
        // "44". That saved value is what isNumberValid and callRequestOtp read back.
        country_flags_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                AppHelper.getInstance().hideSoftKeyboard(LoginActivity.this);
                uitv_ccode.setText(countryList.get(position).getCountry_code());
                countryCode = countryList.get(position).getCountry_code();
                if (countryCode.contains("+")) {
                    countryCode = countryCode.replace("+", "");
                }
                AppSharedPrefs.getInstance().setCallingCode(countryCode);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        //disable verify button initially
        uibtnverify.setOnClickListener(null);

        uiToolbarLanguageMenu = (ImageView) uiToolbar.findViewById(R.id.toolbarActionImg);
        setClickListeners();

        // The null check means the popup is built only on the first call, so after a language
        // change it stays tied to the toolbar icon from the first layout.
        if (popupMenu == null) {
            popupMenu = new PopupMenu(LoginActivity.this, uiToolbarLanguageMenu);
            popupMenu.getMenuInflater().inflate(R.menu.language_menu, popupMenu.getMenu());

        }

    }

    private void setClickListeners() {
        uiToolbarBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Tapping anywhere on the wrapper layout hides the keyboard and opens the spinner's
        // dropdown.
        uillspinnerLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppHelper.getInstance().hideSoftKeyboard(LoginActivity.this);
                country_flags_spinner.performClick();
            }
        });
        uiet_number.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Seven characters is the minimum that enables verify. The count includes any
                // character typed, such as a leading "+", which isNumberValid rejects later.
                if (s.toString().length() > 6) {
                    enableVerifybtn();
                } else {
                    disableVerifybtn();
                }
                // Because msisdn is updated on every change, it always matches the field when
                // verify is pressed.
                msisdn = uiet_number.getText().toString();
            }
        });
    }




    private void openTncWebPage() {
           startActivity(new Intent(this, TncwebActivity.class));

    }

    /**
     * Builds the app-init request from the primary MCC/MNC and the saved country code. The
     * progress dialog appears only when verify triggered this call; the call from onCreate runs
     * without a dialog.
     */
    private void callAppFlow() {
        JsonObject appFlowReq = new JsonObject();

        appFlowReq.addProperty("mcc", AppHelper.getInstance().getPrimaryMcc());
        appFlowReq.addProperty("mnc", AppHelper.getInstance().getPrimaryMnc());
        appFlowReq.addProperty("calling_code", AppSharedPrefs.getInstance().getCountryCode());

        if (showDialog == true)
            showProgressDialog();

        hitAppFlowApi(appFlowReq);
    }

    private void hitAppFlowApi(JsonObject appFlowReq) {
        ApiInterface apiService = ApiClient.getClient().create(ApiInterface.class);
        Call<JsonObject> appFlowApi = apiService.appInit(appFlowReq);

        logManager.logsForDebugging(TAG, "appFlowApi: - Request " + appFlowReq.toString());

        // The dialog is dismissed first in both callbacks, whatever the outcome.
        appFlowApi.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                dismiss();
                logManager.logsForDebugging(TAG, "appFlowApi: - Response Code" + response.code());
                JsonObject res = response.body();
                if (response == null || res == null) {
                    appEventAnalytics.apiFailure("appFlow: ", "status failure");
                    tPartyAnalytics.apiFailure("appFlow: ", "status failure");
                    return;
                }

                logManager.logsForDebugging(TAG, "appFlowApi: - Response " + response.body().toString());
                // A missing status becomes "", which falls through to the failure branch.
                String status = res.has("status") ? res.get("status").getAsString() : "";
                if (status.equalsIgnoreCase("success")) {
                    if (res.has("otpVendor")) {
                        String vendor = res.get("otpVendor").getAsString();
                        AppSharedPrefs.getInstance().setOtpVendor(vendor);
                        // Only a call started by verify goes on to request the OTP. Clearing the
                        // flag afterwards stops later app-flow responses from doing the same. If
                        // the success response has no otpVendor, the flag stays set.
                        if (showDialog == true) {
                            callRequestOtp();
                            showDialog = false;
                        }
                    }
                    if (res.has("otherOptions")) {
                        JsonArray otherOptionsarray = res.get("otherOptions").getAsJsonArray();
                        ArrayList<String> otherOptions = new ArrayList<>();
                        Type listType = new TypeToken<ArrayList<String>>() {
                        }.getType();
                        // Options are saved, re-serialized as a JSON string, only when the array
                        // has entries; an empty array leaves previously saved options unchanged.
                        if (otherOptionsarray.size() > 0) {
                            otherOptions = new Gson().fromJson(res.get("otherOptions").toString(), listType);
                            AppSharedPrefs.getInstance().setOtherOptions(new Gson().toJson(otherOptions));
                        }
                    }

                } else {
                    appEventAnalytics.apiFailure("appFlow: ", "status failure");
                    tPartyAnalytics.apiFailure("appFlow: ", "status failure");
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                dismiss();
                // Clearing the flag on failure means the next verify press starts the app-flow
                // call again from scratch.
                showDialog = false;
                appEventAnalytics.apiFailure("appFlow: ", t.getMessage());
                tPartyAnalytics.apiFailure("appFlow: ", t.getMessage());
                // The alert is skipped when the activity is already finishing.
                if (!isFinishing())
                    AppHelper.getInstance().showAlertDialog(LoginActivity.this, getString(R.string.error_generic));
            }
        });
    }

    /**
     * While disabled the button is dimmed to 0.3 alpha and has no listener, so taps do nothing.
     */
    private void disableVerifybtn() {
        uibtnverify.setAlpha((float) 0.3);
        uibtnverify.setOnClickListener(null);
    }

    /**
     * A new listener is attached on each text change that keeps the length above six.
     */
    private void enableVerifybtn() {
        uibtnverify.setAlpha((float) 1);
        uibtnverify.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppHelper.getInstance().hideKeyboard(LoginActivity.this);
                appEventAnalytics.sendOtp();
                tPartyAnalytics.sendOtp();
                // isNumberValid shows its own alert on failure; this toast adds to it. No request
                // is made.
                if (!isNumberValid()) {
                    Toast.makeText(LoginActivity.this, getResources().getString(R.string.invalid_num), Toast.LENGTH_SHORT).show();
                    return;
                }
                if (AppHelper.getInstance().isInternetOn()) {
                    // An empty saved vendor means no app-flow call has succeeded yet. The vendor
                    // is fetched first, with showDialog set so the response chains into the OTP
                    // request; otherwise the OTP is requested directly.
                    if (AppSharedPrefs.getInstance().getOtpVendor().isEmpty()) {
                        showDialog = true;
                        callAppFlow();
                    } else
                        callRequestOtp();
                } else {
                    AppHelper.getInstance().showAlertDialog(LoginActivity.this, getString(R.string.no_internet_connection));
                }
            }
        });

    }

    /**
     * Rejects a number starting with "+". It also rejects a number that starts with the saved
     * calling code and is longer than ten characters: with code "44", "447911123456" (12
     * characters) fails while "7911123456" passes. With no saved code, only the "+" check applies.
     */
    private boolean isNumberValid() {
        String phnNum = uiet_number.getText().toString();
        String ccode = AppSharedPrefs.getInstance().getCallingCode();
        if (phnNum.startsWith("+")) {
            AppHelper.getInstance().showAlertDialog(this, getString(R.string.number_invalid_plus));
            return false;
        }
        if (ccode != null && !ccode.isEmpty() && phnNum.startsWith(ccode) && phnNum.length() > 10) {
                AppHelper.getInstance().showAlertDialog(this, getString(R.string.number_invalid_plus));
                return false;
        }
        return true;
    }
    /**
     * Both dialog helpers do nothing if the dialog was never created.
     */
    public void showProgressDialog() {
        if(progressDialogCustom != null) {
            logManager.logsForDebugging(TAG, "showProgressDialog()");
            progressDialogCustom.show();
        }
    }

    public void dismiss() {
        if (progressDialogCustom != null) {
            progressDialogCustom.dismiss();
        }
    }

    /**
     * Starts the SIP library through MyLinphoneManager only when its service reports not ready.
     * The background task only writes a log line.
     */
    public void check() {
        DebugLogManager.getInstance().logsForDebugging(TAG, "initialize SIP lib");
        if (!MyLinphoneManager.getInstance().isServiceReady()) {
            DebugLogManager.getInstance().logsForDebugging(TAG, "Service is ready");
            MyLinphoneManager.getInstance().initializeSipLibrary(LoginActivity.this);
        }
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                DebugLogManager.getInstance().logsForDebugging(TAG, "Read contact");
            }
        });
    }

    /**
     * Saves the raw number before setMsisdnwithcountrycode is called, then sends it base64-encoded
     * along with the saved calling code, device info and OTP vendor.
     */
    private void callRequestOtp() {
        showProgressDialog();
        JsonObject json = new JsonObject();
        AppSharedPrefs.getInstance().setUserMsisdn(msisdn);
        AppSharedPrefs.getInstance().setMsisdnwithcountrycode();

        json.addProperty("msisdn",
                AppHelper.getInstance().convertStringtoBase64(msisdn));

        json.addProperty("cc_code", AppSharedPrefs.getInstance().getCallingCode());
        json.addProperty("device_name", AppHelper.getInstance().getDeviceInfo());
        json.addProperty("otpVendor", AppSharedPrefs.getInstance().getOtpVendor());

        hitRequestOtpApi(json);
    }

    private void hitRequestOtpApi(JsonObject json) {
        ApiInterface apiService = ApiClient.getClient().create(ApiInterface.class);
        Call<JsonObject> getOtpCall = apiService.getOtp(json);

        logManager.logsForDebugging(TAG, "getOTPApi: - Request " + json.toString());

        getOtpCall.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                dismiss();
                logManager.logsForDebugging(TAG, "getOTPApi: - Response Code" + response.code());
                JsonObject res = response.body();
                // A null body just returns after the dismiss above, with no alert and no analytics
                // event.
                if (response == null || res == null)
                    return;

                logManager.logsForDebugging(TAG, "getOTPApi: - Response " + response.body().toString());
                String status = res.has("status") ? res.get("status").getAsString() : "";
                // On success, a vendor returned by the server replaces the saved one before the
                // OTP screen opens.
                if (status.equalsIgnoreCase("success")) {
                    if (res.has("otpVendor")) {
                        String vendor = res.get("otpVendor").getAsString();
                        AppSharedPrefs.getInstance().setOtpVendor(vendor);
                    }
                    mFirebaseAnalytics.logEvent("getotp_success", null);
                    openOTPScreen();
                } else {
                    // Failure shows the server's "reason" when present, otherwise the generic
                    // error string, and reports the same text to both analytics trackers.
                    String reason = getString(R.string.error_generic);
                    if (res.has("reason"))
                        reason = res.get("reason").getAsString();

                    AppHelper.getInstance().showAlertDialog(LoginActivity.this, reason);
                    mFirebaseAnalytics.logEvent("getotp_failed", null);
                    appEventAnalytics.apiFailure("getOtp: ", reason);
                    tPartyAnalytics.apiFailure("getOtp: ", reason);
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                mFirebaseAnalytics.logEvent("getotp_failed", null);
                appEventAnalytics.apiFailure("getOtp: ", t.getMessage());
                tPartyAnalytics.apiFailure("getOtp: ", t.getMessage());
                dismiss();
                AppHelper.getInstance().showAlertDialog(LoginActivity.this, getString(R.string.error_generic));
            }
        });
    }

    /**
     * LoginActivity is not finished here, so going back from the OTP screen returns to this form.
     */
    private void openOTPScreen() {
            startActivity(new Intent(this, OtpActivity.class));

    }
}
