/*
 * Runs the app's home screen. It shows a voice list or a background list in one fragment
 * container, a navigation drawer, and overlay fragments for the recharge balance, impulse pack and
 * free trial offers. On creation and after a language change it posts an app-data request. The
 * reply fills the shared JustForLaughsData store, saves server configuration into AppSharedPrefs,
 * and decides which overlays to open. It also listens to MyLinphoneManager call states: it starts
 * a 30-second invite timer on an outgoing call and hangs up through stopEcho on errors, pauses or
 * timeout. Before opening the contact screen it checks runtime permissions. The static instance
 * lets fragments and helpers call back into the activity. updateLanguage must run before any use
 * of the view fields, because it inflates the layout and binds them.
 */
package com.apps.just4laughs.activities;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.app.ActivityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import com.apps.just4laughs.R;
import com.apps.just4laughs.adapter.HomeTabsPagerAdapter;
import com.apps.just4laughs.adapter.NavigationDrawerAdapter;
import com.apps.just4laughs.database.JustForLaughsData;
import com.apps.just4laughs.events.AppEventAnalytics;
import com.apps.just4laughs.events.TPartyAnalytics;
import com.apps.just4laughs.fcm.RefreshFcmToken;
import com.apps.just4laughs.fragment.BackgroundFragment;
import com.apps.just4laughs.fragment.FreeTrialFragment;
import com.apps.just4laughs.fragment.ImpulseFragment;
import com.apps.just4laughs.fragment.RechargeBalanceFragment;
import com.apps.just4laughs.fragment.VoiceFragment;
import com.apps.just4laughs.helper.ContactManager;
import com.apps.just4laughs.helper.UserAccountConfiguration;
import com.apps.just4laughs.linphone.MyCallStateChangeListener;
import com.apps.just4laughs.linphone.MyLinphoneManager;
import com.apps.just4laughs.models.Ambiences;
import com.apps.just4laughs.models.Appconfigurations;
import com.apps.just4laughs.models.DrawerItem;
import com.apps.just4laughs.models.Emoticon;
import com.apps.just4laughs.models.Packs;
import com.apps.just4laughs.models.ReferAppMessages;
import com.apps.just4laughs.models.Voices;
import com.apps.just4laughs.receiver.NetworkChangeReceiver;
import com.apps.just4laughs.utils.ApiClient;
import com.apps.just4laughs.utils.ApiInterface;
import com.apps.just4laughs.utils.AppHelper;
import com.apps.just4laughs.utils.AppSharedPrefs;
import com.apps.just4laughs.utils.CustomViewPager;
import com.apps.just4laughs.utils.DebugLogManager;
import com.apps.just4laughs.utils.MyAppContext;
import com.apps.just4laughs.utils.ProgressDialogCustom;
import com.apps.just4laughs.utils.RuntimePermissionsHelper;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.tabs.TabLayout;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import observer.HomeCallback;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class HomeActivity extends AppCompatActivity implements MyCallStateChangeListener, HomeCallback {
    /**
     * Set in onCreate and never cleared here, so getInstance returns the most recently created
     * HomeActivity, or null before the first onCreate.
     */
    private static HomeActivity instance=null;
    private String TAG = "HomeActivity::";
    private JustForLaughsData justForLaughsData;

    private Gson gson;
    private List<Voices> voiceList;
    private List<Ambiences> backgroundList;
    private AppEventAnalytics appEventAnalytics;
    private TPartyAnalytics tPartyAnalytics;
    private DebugLogManager logManager;

    public static HomeActivity getInstance() {
        return instance;
    }

    private void setInstance(HomeActivity instance) {
        HomeActivity.instance = instance;
    }

    private DrawerLayout uiDl_drawer;
    private NavigationView uiNv_navigation;
    private CoordinatorLayout uiCl_referearn;
    private TextView uiTv_navheadertitle;
    private TextView uiTv_navheaderuserno;
    private TextView uiTv_version, uiTv_privacypolicy, uiTv_termcondition;


    private RelativeLayout ui_rlRecharge, ui_rlVipPass,ui_rlPlaywin;

    NetworkChangeReceiver networkChangedReceiver = new NetworkChangeReceiver();
    private Toolbar uiToolbar;
    private TextView uitv_toolbartitle,uitv_tendingstitle;
    private ImageView uiToolbarBack;
    private TabLayout uiTl_tab;
    private CustomViewPager uiVp_viewPager;
    private ProgressDialogCustom progressDialogCustom;

    private int width = 0;
    private int height = 0;
    private int mWidthPixels = 0;
    private int mHeightPixels = 0;
    private ListView uiLv_navdrawer;
    private NavigationDrawerAdapter mAdapter;
    private ArrayList<DrawerItem> mDataList;
    private ListView mNavList;
    private Timer inviteTimer;
    /**
     * Milliseconds an outgoing call may stay unanswered before startInviteTimer's task hangs up,
     * so 30000 means 30 seconds.
     */
    private int inviteTimeout = 30000;
    public int mBottomAdapterPosition = -1;
    private AppCompatButton uiBtn_voiceFragment,uiBtn_backgroundFragment;
    private LinearLayout contactusLayout;
    private Snackbar snackBar;
    public FirebaseAnalytics mFirebaseAnalytics;
    private static final int PERMISSION_REQUEST_CODE = 223;
    private static final int CODE_SETTINGS_PERMISSION = 332;
    /**
     * Every permission in this array must be granted before checkForAllPermission lets the user
     * reach the contact screen on Android M and later.
     */
    private static String[] PERMISSIONS_ALL = RuntimePermissionsHelper.STR_ARRAY_ALL_NEEDED_PERMISSIONS;
    /**
     * Copied from the first freeTrial entry of the app-data reply and passed into the
     * FreeTrialFragment constructor when that screen opens.
     */
    private boolean skipAllowed = false;
    /**
     * These references let the app-data reply test visibility and let the remove methods find the
     * fragment they added earlier.
     */
    RechargeBalanceFragment rechargeBalanceFragment;
    ImpulseFragment impulseFragment;
    BackgroundFragment backgroundFragment;
    VoiceFragment voiceFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered first so that fragments created below can reach this activity through
        // getInstance.
        setInstance(this);
        progressDialogCustom = new ProgressDialogCustom(this);
        gson = new Gson();
        logManager = DebugLogManager.getInstance();
        appEventAnalytics = AppEventAnalytics.getInstance();
        tPartyAnalytics = TPartyAnalytics.getInstance();
        MyAppContext.setInstance("HomeActivity",this);
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(MyAppContext.getInstance());
        // The receiver is registered here and unregistered in onDestroy, so the two calls stay
        // paired over the activity's life.
        registerNetworkChangedBroadcast();
        justForLaughsData =JustForLaughsData.instance();
        // updateLanguage sets this layout again after changing the locale, and that second
        // inflation is the one whose views get bound.
        setContentView(R.layout.activity_home);
        setDisplayMetrics();
        initData();
        // uiInitialize runs inside updateLanguage and assigns the button fields, so the selection
        // calls that follow would fail on null views if this call came later.
        updateLanguage();
        uiBtn_voiceFragment.setSelected(true);
        uiBtn_backgroundFragment.setSelected(false);
        // Replaces the VoiceFragment that updateLanguage just loaded, and the voice tab's selected
        // state matches it.
        loadFragment(new VoiceFragment());
        // The configuration cached from an earlier reply is applied before any network call, so a
        // pending recharge-balance prompt shows at once even when the device is offline.
        if(AppSharedPrefs.getInstance().getAppConfiguration()!=null && !AppSharedPrefs.getInstance().getAppConfiguration().isEmpty()){
            Appconfigurations appconfigurations = new Gson().fromJson(AppSharedPrefs.getInstance().getAppConfiguration(), Appconfigurations.class);
            logManager.logsForDebugging(TAG, "bg shortcode::" + appconfigurations.getBg_short_code());
            logManager.logsForDebugging(TAG, "prank shortcode::" + appconfigurations.getPrank_short_code());
            if (appconfigurations.getShowRechargeBalance()){
                openRechargeBalanceScreen();
            }
        }
        // The app-data request and the push-token registration run only when the device reports a
        // connection. Without one, onStart retries the request only after a language change.
        if(AppHelper.getInstance().isInternetOn()){
            callAppData();
           String refreshToken= FirebaseInstanceId.getInstance().getToken();
           RefreshFcmToken.getInstance().callPushRegisterApi(refreshToken);
        }
        AppHelper.getInstance().copyAssets();
    }

    /**
     * Replaces whatever occupies fragment_container, then detaches and re-attaches the new
     * fragment in the same transaction, which makes its view get created again within the commit.
     */
    private void loadFragment(Fragment fragment) {
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.fragment_container, fragment);
        fragmentTransaction.detach(fragment);
        fragmentTransaction.attach(fragment);
        fragmentTransaction.commit();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Holds the lock from the most recent keepScreenOn call, and that lock is the one
     * keepScreenOff checks and releases.
     */
    PowerManager.WakeLock wl;
    PowerManager pm;
    /**
     * Acquires a full wake lock with no timeout, so it stays held until keepScreenOff releases it.
     * If the power service is unavailable, nothing is acquired.
     */
    public void keepScreenOn() {
        pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        if (pm != null) {
            wl = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK, TAG);
            wl.acquire();
        }
    }

    public void keepScreenOff() {
        if (wl != null && wl.isHeld()) {
            wl.release();
        }
    }
    @Override
    protected void onResume() {
        super.onResume();
        // Set again on return from another screen, so in-app push bars are drawn on this one.
        MyAppContext.setInstance("HomeActivity",this);

         // The SIP library is initialised only when the manager reports its service as not ready,
         // so returning to this screen does not initialise it a second time.
         if (!MyLinphoneManager.getInstance().isServiceReady()) {
            logManager.logsForDebugging(TAG, "Linphone Service is ready");
            MyLinphoneManager.getInstance().initializeSipLibrary(MyAppContext.getInstance());
        }else{
             logManager.logsForDebugging(TAG, "Linphone Service is already ready");
         }

        String versionName = AppHelper.getInstance().getAppVersionName();
        // The version label is refreshed on every resume, so it prefixes the current version name
        // with "v_".
        uiTv_version.setText("v_" + versionName);
        logManager.logsForDebugging(TAG, "Locale.getDefault().getCountry()::: "+Locale.getDefault().getCountry().length());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterBroadcastReceiver();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Runs any committed but still queued fragment transactions now, before the activity
        // pauses.
        getSupportFragmentManager().executePendingTransactions();
    }

    /**
     * Takes 20% of the screen width and 60% of the screen height in integer arithmetic. For a
     * 1080x1920 screen that gives 1080*20/100 = 216 and 1920*60/100 = 1152, which are stored in
     * width and height.
     */
    private void setDisplayMetrics() {
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        int mHeightPixels = metrics.heightPixels;
        int mWidthPixels = metrics.widthPixels;

        width = (mWidthPixels * 20) / 100;
        height = (mHeightPixels * 60) / 100;

        logManager.logsForDebugging(TAG, "width:" + width + "-- height:" + height);
    }

    /**
     * Builds a two-page adapter, voices first and backgrounds second, and flushes pending
     * transactions before attaching it to the pager. An IllegalStateException from the fragment
     * manager is caught and only printed.
     */
    private void setupViewPager(ViewPager uiVp_viewPager) {
        try {
            HomeTabsPagerAdapter adapter = new HomeTabsPagerAdapter(getSupportFragmentManager());
            adapter.addFrag(new VoiceFragment(), getResources().getString(R.string.voices_title));
            adapter.addFrag(new BackgroundFragment(), getResources().getString(R.string.background_title));
            getSupportFragmentManager().executePendingTransactions();
            uiVp_viewPager.setAdapter(adapter);
        }catch (IllegalStateException e){
            e.printStackTrace();
        }

    }

    /**
     * Asks an existing VoiceFragment to refresh its list from the shared data. When no
     * VoiceFragment exists yet, nothing happens.
     */
    private void initData() {
        if (VoiceFragment.getInstance() != null)
        {
            VoiceFragment.getInstance().updateVoiceList();
        }

    }

    @Override
    protected void onStart() {
        super.onStart();
        // The language flag is cleared only when an app-data reply carries a non-empty voice list.
        // Until then, every onStart re-requests data and rebuilds the UI in the new language.
        if(AppHelper.getInstance().isLanguageChange){
            if(AppHelper.getInstance().isInternetOn()){
                callAppData();
            }
            updateLanguage();

        }

    }

    /**
     * Sets the saved language as the process default locale and the resources' locale, then
     * inflates the layout again so every string resource resolves in that language. Because of
     * this, all view references are bound again afterwards.
     */
    private void updateLanguage() {
        Resources res = getResources();
        String lang ="";
        lang = AppHelper.getInstance().getAppLanguageCode();
        DebugLogManager.getInstance().logsForDebugging(TAG,"langCode::"+lang);
        // The language code comes straight from AppHelper. Whatever string it returns becomes the
        // Locale's language part with no checking here.
        Locale myLocale = new Locale(lang);
        Locale.setDefault(myLocale);
        Configuration config = new Configuration();
        config.locale = myLocale;
        res.updateConfiguration(config, res.getDisplayMetrics());

        // Inflating again throws away the old view tree, so uiInitialize must follow to bind
        // fields, listeners and drawer items to the new views.
        setContentView(R.layout.activity_home);
        uiInitialize();

        uiBtn_voiceFragment.setSelected(true);
        uiBtn_backgroundFragment.setSelected(false);
        loadFragment(new VoiceFragment());
    }



    /**
     * Binds every view field from the current layout and then fills the header, drawer list, click
     * listeners and screen size. It must run after each setContentView, or the fields keep
     * pointing at detached views.
     */
    private void uiInitialize() {
        uiToolbar = findViewById(R.id.loginToolbar);
        uitv_toolbartitle = uiToolbar.findViewById(R.id.toolbarTitle);
        uitv_toolbartitle.setText(getString(R.string.app_name));
        uiToolbarBack = uiToolbar.findViewById(R.id.toolbarBackImg);
        uiToolbarBack.setImageDrawable(getDrawable(R.drawable.menu_button));
        uiDl_drawer =  findViewById(R.id.activity_homeDl_drawer);
        uiNv_navigation =  findViewById(R.id.activity_home_navView);
        uiLv_navdrawer =  findViewById(R.id.list_menu_items);
        uiCl_referearn =  findViewById(R.id.refer_coordinatorLayout);
        uiTv_version =  findViewById(R.id.version_textview);
        ui_rlRecharge = findViewById(R.id.activity_home_rlRecharge);
        ui_rlVipPass = findViewById(R.id.activity_home_rlVip);
        ui_rlPlaywin = findViewById(R.id.activity_home_rlPlaywin);
        uitv_tendingstitle = findViewById(R.id.activity_hometv_trendings);
        uiTv_privacypolicy = findViewById(R.id.drawer_ppolicy);
        uiTv_termcondition = findViewById(R.id.drawer_tnc);
        View viewHeader = findViewById(R.id.nav_layout);
        uiTv_navheadertitle = viewHeader.findViewById(R.id.user_name);
        uiTv_navheaderuserno = viewHeader.findViewById(R.id.user_no);
        uiTv_navheadertitle.setText(getResources().getString(R.string.app_name));
        uiBtn_voiceFragment = findViewById(R.id.activity_homebtn_voiceFragment);
        uiBtn_backgroundFragment = findViewById(R.id.activity_homebtn_backgroundFragment);
        mNavList = findViewById(R.id.list_menu_items);
        contactusLayout = findViewById(R.id.contactusLayout);
        // This runs on every uiInitialize, so each language rebuild calls addCallStateListener
        // with this activity again.
        MyLinphoneManager.getInstance().addCallStateListener(this);
        setNavigationHeader();
        checkNavigationDrawerItems();
        setClickListeners();
        setRealDeviceSizeInPixels();
        getScreenInches();
    }

    /**
     * Computes the diagonal in inches from the real pixel size that setRealDeviceSizeInPixels
     * fills in, so it must run after that method. For 1080x1920 at 420 dpi on both axes:
     * (1080/420)^2 ≈ 6.61 and (1920/420)^2 ≈ 20.90, and sqrt(27.51) ≈ 5.25 inches. The result is
     * only logged.
     */
    private void getScreenInches() {
        DisplayMetrics dm=new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        double x = Math.pow(mWidthPixels/dm.xdpi,2);
        double y = Math.pow(mHeightPixels/dm.ydpi,2);
        double screenInches = Math.sqrt(x+y);
        logManager.logsForDebugging("debug", "Screen inches : " + screenInches);
    }

    /**
     * Starts from the display metrics, then tries reflection to get the full panel size including
     * system bars. A failed reflective call is swallowed, and the metrics values remain.
     */
    private void setRealDeviceSizeInPixels() {

        Display display = getWindowManager().getDefaultDisplay();

        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);
        mWidthPixels = metrics.widthPixels;
        mHeightPixels = metrics.heightPixels;

        // includes window decorations (statusbar bar/menu bar)
        if (Build.VERSION.SDK_INT >= 14 && Build.VERSION.SDK_INT < 17) {
            try {
                // getRawWidth and getRawHeight are looked up by name, because they are reached
                // only through reflection on API 14 to 16.
                mWidthPixels = (Integer) Display.class.getMethod("getRawWidth").invoke(display);
                mHeightPixels = (Integer) Display.class.getMethod("getRawHeight").invoke(display);
            } catch (Exception e) {
            }
        }

        // includes window decorations (statusbar bar/menu bar)
        if (Build.VERSION.SDK_INT >= 17) {
            try {
                Point realSize = new Point();
                // getRealSize fills realSize in place, and its x and y then replace the metrics
                // size.
                Display.class.getMethod("getRealSize", Point.class).invoke(display, realSize);
                mWidthPixels = realSize.x;
                mHeightPixels = realSize.y;
            } catch (Exception e) {
            }
        }
    }

    /**
     * Toggles the drawer: it opens when closed and closes when open. The toolbar's menu image
     * triggers it.
     */
    private void validateDrawer() {
        if (!uiDl_drawer.isDrawerOpen(uiNv_navigation)) {
            uiDl_drawer.openDrawer(uiNv_navigation);
        } else {
            uiDl_drawer.closeDrawer(uiNv_navigation);
        }
    }

    public void closeDrawer(){
        // Guarded because other screens can call this public method before uiInitialize has bound
        // the drawer.
        if(uiDl_drawer != null) {
            uiDl_drawer.closeDrawers();
        }
    }

    /**
     * Builds the app-data request body from the stored user id, calling code, current language
     * code and device info, then sends it.
     */
    public void callAppData() {
        JsonObject object = new JsonObject();
        object.addProperty("userId", AppSharedPrefs.getInstance().getUserId());
        object.addProperty("calling_code", AppSharedPrefs.getInstance().getCallingCode());
        object.addProperty("requested_language",AppHelper.getInstance().getAppLanguageCode());
        object.addProperty("device_log", AppHelper.getInstance().getDeviceInfo());
        hitAppData(object);
    }

    private void hitAppData(JsonObject object) {
        ApiInterface apiInterface = ApiClient.getClient().create(ApiInterface.class);
        Call<JsonObject> voiceListCall = apiInterface.requestAppData(object);
        logManager.logsForDebugging(TAG, "appDataApi: - Request " + object.toString());
        // Before the request goes out, the memory figure sent to analytics is the cached AppHelper
        // value when it is non-empty. Otherwise it is measured now.
        if(!AppHelper.getInstance().availablememory.isEmpty()){
            appEventAnalytics.checkAvailableMemory(AppHelper.getInstance().availablememory);
        }else {
            appEventAnalytics.checkAvailableMemory(AppHelper.getInstance().getAvailableInternalMemorySize());
        }
        voiceListCall.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(@NonNull Call<JsonObject> call, @NonNull Response<JsonObject> response) {
                logManager.logsForDebugging(TAG, "appDataApi: - Response Code" + response.code());
                JsonObject jsonObject = response.body();
                if (response != null && jsonObject != null) {
                    logManager.logsForDebugging(TAG, "appDataApi: - Response " + response.body().toString());
                }
                // status stays empty when the body is null or has no status field, and an empty
                // status falls through to the failure branch below.
                String status = "";
                if (jsonObject != null && jsonObject.has("status")) {
                    status = jsonObject.get("status").getAsString();
                }
                // Only a "success" status populates data. The status "remove" shows the
                // device-removal dialog, and any other status, including an empty one, is logged
                // as an app_data_failed event.
                if (status.equalsIgnoreCase("success")) {
                    mFirebaseAnalytics.logEvent("app_data_success", null);
                    if (jsonObject != null && jsonObject.has("appData") && jsonObject != null) {
                        JsonObject appDataObj = jsonObject.getAsJsonObject("appData");
                        if (appDataObj != null) {
                            if (appDataObj.has("calloVoices")) {
                                JsonArray voicesArray = appDataObj.get("calloVoices").getAsJsonArray();
                                if (voicesArray != null && voicesArray.size()>0) {
                                    // Each voice is stored one at a time, and the VoiceFragment
                                    // list is refreshed after each entry, not once at the end.
                                    for (int i = 0; i < voicesArray.size(); i++) {
                                        Voices voice = gson.fromJson(voicesArray.get(i).toString(), Voices.class);
                                        justForLaughsData.setVoices(voice);
                                        if (VoiceFragment.getInstance() != null)
                                        {
                                            VoiceFragment.getInstance().updateVoiceList();
                                        }
                                        // Clearing the flag here means only a reply with at least
                                        // one voice marks the language change as handled. An empty
                                        // or missing calloVoices array leaves onStart to retry.
                                        AppHelper.getInstance().isLanguageChange=false;
                                    }
                                }
                            }

                            if (appDataObj.has("calloAmbiences")) {
                                JsonArray bgArray = appDataObj.get("calloAmbiences").getAsJsonArray();
                                if (bgArray != null &&  bgArray.size()>0) {
                                    // Each ambience is parsed and stored, and an existing
                                    // BackgroundFragment is refreshed after every entry.
                                    for (int i = 0; i < bgArray.size(); i++) {
                                        Ambiences bg = gson.fromJson(bgArray.get(i).toString(), Ambiences.class);
                                        justForLaughsData.setAmbiences(bg);
                                        if(BackgroundFragment.getInstance()!=null){
                                            BackgroundFragment.getInstance().updateBackgroundList();
                                        }
                                    }
                                }
                            }

                            if (appDataObj.has("calloVoiceEmoticons")) {
                                JsonArray emoticonArray = appDataObj.get("calloVoiceEmoticons").getAsJsonArray();
                                // This array has no size check because a zero-length array just
                                // skips the loop. Each emoticon is stored in the shared data.
                                for (int i = 0; i < emoticonArray.size(); i++) {
                                    Emoticon emoticon = gson.fromJson(emoticonArray.get(i).toString(), Emoticon.class);
                                    justForLaughsData.setEmoticon(emoticon);
                                }
                            }

                            if (appDataObj.has("app_configurations")) {
                                JsonObject configurationObj = appDataObj.get("app_configurations").getAsJsonObject();
                                Appconfigurations appconfigurations = gson.fromJson(configurationObj.toString(), Appconfigurations.class);
                                // The configuration is parsed into Appconfigurations and
                                // serialised again before saving, and onCreate reads this saved
                                // copy on the next launch.
                                AppSharedPrefs.getInstance().setAppConfiguration(new Gson().toJson(appconfigurations));
                                // An impulse offer is never stacked on top of a visible
                                // recharge-balance overlay.
                                if(rechargeBalanceFragment == null || !rechargeBalanceFragment.isVisible() ) {
                                    if (configurationObj.has("showImpulseBuy") && configurationObj.get("showImpulseBuy").getAsBoolean()) {
                                        // The impulsePack array is read from the top-level reply,
                                        // not from appData, and only its first element becomes the
                                        // saved pack.
                                        if (jsonObject.has("impulsePack") && jsonObject.get("impulsePack") != null) {
                                            JsonArray impulsePack = jsonObject.get("impulsePack").getAsJsonArray();
                                            if (impulsePack.size() > 0) {
                                                JsonObject impulsePackObj = impulsePack.get(0).getAsJsonObject();
                                                logManager.logsForDebugging(TAG, "impulsePackObj: - Response " + impulsePackObj.toString());
                                                Packs singlePack = gson.fromJson(impulsePackObj.toString(), Packs.class);
                                                AppSharedPrefs.getInstance().setImpulsePack(new Gson().toJson(singlePack));
                                                openSinglePackScreen();
                                            }
                                        }
                                    }
                                }

                                if (configurationObj.has("showRechargeBalance") ) {
                                    boolean showBalance = configurationObj.get("showRechargeBalance").getAsBoolean();
                                    DebugLogManager.getInstance().logsForDebugging(TAG,"showRechargeBalance::"+showBalance);
                                    // The recharge-balance overlay opens only if
                                    // showRechargeBalance is true and no recharge fragment is
                                    // visible. This also holds when onCreate already opened one
                                    // from the cached configuration.
                                    if(rechargeBalanceFragment == null || !rechargeBalanceFragment.isVisible() ) {
                                        if (showBalance){
                                            openRechargeBalanceScreen();
                                        }
                                    }

                                }

                                // As with the impulse pack, freeTrial sits at the top level of the
                                // reply and only its first entry counts. The skipAllowed field in
                                // that entry is read directly and must be present.
                                if(configurationObj.has("showFreeTrial") && configurationObj.get("showFreeTrial").getAsBoolean()) {
                                    if (jsonObject.has("freeTrial") && jsonObject.get("freeTrial") != null) {
                                        JsonArray freeTrialakt = jsonObject.get("freeTrial").getAsJsonArray();
                                        if (freeTrialakt.size() > 0) {
                                            JsonObject freeTrialObj = freeTrialakt.get(0).getAsJsonObject();
                                            skipAllowed = freeTrialObj.get("skipAllowed").getAsBoolean();
                                            Packs singlePack = gson.fromJson(freeTrialObj.toString(), Packs.class);
                                            AppSharedPrefs.getInstance().setFreeTrialPack(new Gson().toJson(singlePack));
                                            openFreeTrialScreen();
                                        }
                                    }
                                }


                                if (configurationObj.has("cashfreeURL")) {
                                    // The URL is saved only when it is a non-empty string, so an
                                    // empty value keeps the URL stored earlier.
                                    if (configurationObj.get("cashfreeURL").getAsString() != null && !configurationObj.get("cashfreeURL").getAsString().isEmpty()) {
                                        AppSharedPrefs.getInstance().setCashfreeUrl(configurationObj.get("cashfreeURL").getAsString());
                                    }

                                }

                                if (configurationObj.has("trendingURL")) {
                                    if (configurationObj.get("trendingURL").getAsString() != null && !configurationObj.get("trendingURL").getAsString().isEmpty()) {
                                        AppSharedPrefs.getInstance().setTrendingUrl(configurationObj.get("trendingURL").getAsString());
                                    }
                                }

                                if (configurationObj.has("trendingtitle")) {
                                    if (configurationObj.get("trendingtitle").getAsString() != null && !configurationObj.get("trendingtitle").getAsString().isEmpty()) {
                                        // Besides being saved, a non-empty title is shown at once
                                        // in the trendings label.
                                        AppSharedPrefs.getInstance().setTrendingTitle(configurationObj.get("trendingtitle").getAsString());
                                        uitv_tendingstitle.setText(AppSharedPrefs.getInstance().getTrendingTitle());
                                    }
                                }
                            }

                            if (appDataObj.has("refer_app_messages")) {
                                JsonObject referAppObj = appDataObj.get("refer_app_messages").getAsJsonObject();
                                ReferAppMessages referAppMessages = gson.fromJson(referAppObj.toString(), ReferAppMessages.class);
                                // The refer messages are parsed and serialised again before
                                // saving, so the stored string follows the ReferAppMessages
                                // fields.
                                AppSharedPrefs.getInstance().setReferAppMessages(new Gson().toJson(referAppMessages));
                            }
                        }

                    }
                } else if(status.equalsIgnoreCase("remove")){
                    AppHelper.getInstance().showRemoveDeviceDialog(getString(R.string.device_remove),HomeActivity.this);

                }
                else {
                    mFirebaseAnalytics.logEvent("app_data_failed", null);
                    String errorMsg = "";
                    // The failure detail prefers "message" over "reason". With neither field, or
                    // with no body, an empty string is reported to both analytics sinks.
                    if (response != null && jsonObject != null) {
                        if (jsonObject.has("message")) {
                            errorMsg = jsonObject.get("message").getAsString();
                        } else if (jsonObject.has("reason")) {
                            errorMsg = jsonObject.get("reason").getAsString();
                        }
                    }
                    appEventAnalytics.apiFailure("requestAppData: ", errorMsg);
                    tPartyAnalytics.apiFailure("requestAppData: ",errorMsg);
                }
            }

            @Override
            public void onFailure(@NonNull Call<JsonObject> call, @NonNull Throwable t) {
                // A transport failure such as no connection or a timeout is reported with the
                // throwable's message, under the same event name as a failed status.
                mFirebaseAnalytics.logEvent("app_data_failed", null);
                appEventAnalytics.apiFailure("requestAppData: ",t.getMessage());
                tPartyAnalytics.apiFailure("requestAppData: ", t.getMessage());
            }
        });
    }

    /**
     * Returns early while the impulse fragment is still added, so repeated replies do not stack
     * copies. The fragment goes on the back stack, which is why removeImpulseFragment also pops
     * it.
     */
    private void openSinglePackScreen() {
        if (impulseFragment != null && impulseFragment.isAdded()) {
            return;
        }
        impulseFragment = new ImpulseFragment();
        // commitAllowingStateLoss lets this run from a network callback even after the activity
        // has saved its state. The cost is that the transaction can be lost if the activity is
        // recreated.
        getSupportFragmentManager().beginTransaction()
                .add(R.id.activity_homecontainer, impulseFragment, null)
                .addToBackStack(null)
                .attach(impulseFragment)
                .commitAllowingStateLoss();

    }

    /**
     * Removes the fragment and also pops the back-stack entry that openSinglePackScreen pushed, so
     * a later Back press does not replay the add.
     */
    public void removeImpulseFragment() {
        if (impulseFragment != null) {
            FragmentManager mgr = getSupportFragmentManager();
            FragmentTransaction trans = mgr.beginTransaction();
            trans.remove(impulseFragment);
            trans.commitAllowingStateLoss();
            mgr.popBackStack();
        }
    }

    /**
     * The field is reassigned to a new fragment on every call, so the later visibility checks and
     * removeRechargeFragment refer to the newest overlay.
     */
    public void openRechargeBalanceScreen() {
        rechargeBalanceFragment = new RechargeBalanceFragment();
        if (rechargeBalanceFragment.isAdded()) {
            return;
        }

        getSupportFragmentManager().beginTransaction()
                .add(R.id.activity_homecontainer, rechargeBalanceFragment, null)
                .addToBackStack(null)
                .attach(rechargeBalanceFragment)
                .commitAllowingStateLoss();
    }

    /**
     * Pops the back-stack entry created in openRechargeBalanceScreen along with removing the
     * fragment. When the field is null, nothing is done.
     */
    public void removeRechargeFragment() {
        if (rechargeBalanceFragment != null) {
            FragmentManager mgr = getSupportFragmentManager();
            FragmentTransaction trans = mgr.beginTransaction();
            trans.remove(rechargeBalanceFragment);
            trans.commitAllowingStateLoss();
            mgr.popBackStack();
        }
    }

    FreeTrialFragment freeTrialFragment;
    private void openFreeTrialScreen() {
        // skipAllowed is captured when the fragment is created. A later response, while this one
        // is shown, keeps it rather than adding another.
        if (freeTrialFragment != null && freeTrialFragment.isAdded()) {
            return;
        }
        freeTrialFragment = new FreeTrialFragment(skipAllowed);
        // Added over activity_homecontainer with a back-stack entry. onBackPressed treats this
        // fragment as blocking while it is visible.
        getSupportFragmentManager().beginTransaction()
                .add(R.id.activity_homecontainer, freeTrialFragment, null)
                .addToBackStack(null)
                .attach(freeTrialFragment)
                .commitAllowingStateLoss();
    }
    /**
     * Removes the free-trial overlay and pops its back-stack entry. Nothing happens if it was
     * never opened.
     */
    public void removeFreeTrialFragment() {
        if (freeTrialFragment != null) {
            FragmentManager mgr = getSupportFragmentManager();
            FragmentTransaction trans = mgr.beginTransaction();
            trans.remove(freeTrialFragment);
            trans.commitAllowingStateLoss();
            mgr.popBackStack();
        }
    }
    /**
     * Binds click handlers to the views found in uiInitialize. It runs again after every layout
     * inflation, because the new views have no listeners.
     */
    private void setClickListeners() {

        uiTv_privacypolicy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeDrawer();
                openprivacypolicy_activity();
            }
        });

        uiTv_termcondition.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeDrawer();
                opentnc_activity();
            }
        });

        ui_rlRecharge.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeDrawer();
                // false opens the recharge screen in normal mode, and the VIP pass row passes true
                // through the same isVip extra.
                openRechargeScreen(false);
            }
        });
        ui_rlVipPass.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeDrawer();
                appEventAnalytics.vipPassClick();
                tPartyAnalytics.vipPassClick();
                openRechargeScreen(true);
            }
        });

        ui_rlPlaywin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeDrawer();
                appEventAnalytics.gamesClick();
                tPartyAnalytics.gamesClick();
                openPlayWinWebActivity();
            }
        });

        uiToolbarBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                validateDrawer();
            }
        });

        contactusLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeDrawer();
                Intent intent = new Intent(HomeActivity.this, ContactUsActivity.class);
                startActivity(intent);

            }
        });

        uiBtn_voiceFragment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                uiBtn_voiceFragment.setSelected(true);
                uiBtn_backgroundFragment.setSelected(false);
                // Each tab press builds a new fragment instance instead of reusing one, so the
                // list view is built again from the shared data.
                loadFragment(new VoiceFragment());
            }
        });

        uiBtn_backgroundFragment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                uiBtn_voiceFragment.setSelected(false);
                uiBtn_backgroundFragment.setSelected(true);
                loadFragment(new BackgroundFragment());
            }
        });

    }
    /**
     * Closes any open sound-test panel first, then starts RechargeActivity with the isVip extra
     * set from the argument.
     */
    public void openRechargeScreen(boolean isvip){
        closeBottomPopupifopened();
        Intent rechargeIntent = new Intent(HomeActivity.this, RechargeActivity.class);
        rechargeIntent.putExtra("isVip", isvip);
        startActivity(rechargeIntent);
    }

    /**
     * The voice panel takes priority. The background panel is closed only when no voice is
     * selected or no VoiceFragment exists, so at most one panel is closed per call.
     */
    public void closeBottomPopupifopened() {
        if(VoiceFragment.getInstance()!=null && AppHelper.getInstance().selectedVoice !=null){
            VoiceFragment.getInstance().closeBottomSoundTestView();
            logManager.logsForDebugging(TAG, "onStop::" );
        }else if(BackgroundFragment.getInstance()!=null && AppHelper.getInstance().selectedbgsound !=null){
            BackgroundFragment.getInstance().closeBottomSoundTestView();
            logManager.logsForDebugging(TAG, "onStop::" );
        }
    }
    public void openPlayWinWebActivity(){
        closeBottomPopupifopened();
        startActivity(new Intent(HomeActivity.this,PlayWinWebActivity.class));
    }


    /**
     * Calls registerUser only when a calling code is stored. The header number uses the calling
     * code when present and falls back to the country code otherwise, so calling code "91" and
     * number "12345" show as "91-12345".
     */
    private void setNavigationHeader() {
        UserAccountConfiguration accountConfiguration;
        if (AppSharedPrefs.getInstance().getCallingCode() != null && !AppSharedPrefs.getInstance().getCallingCode().equalsIgnoreCase("")) {
            accountConfiguration = new UserAccountConfiguration(this);
            accountConfiguration.registerUser();
        }

        if (AppSharedPrefs.getInstance().getUserMsisdn() != null) {
            String text = "";
            if (AppSharedPrefs.getInstance().getCallingCode() != null && !AppSharedPrefs.getInstance().getCallingCode().equalsIgnoreCase("")) {
                text = AppSharedPrefs.getInstance().getCallingCode() + "-" + AppSharedPrefs.getInstance().getUserMsisdn();
            } else {
                text = AppSharedPrefs.getInstance().getCountryCode() + "-" + AppSharedPrefs.getInstance().getUserMsisdn();
            }
            uiTv_navheaderuserno.setVisibility(View.VISIBLE);
            uiTv_navheaderuserno.setText(text);
        }
    }


    /**
     * Rebuilds the four drawer entries from string resources each time, so their labels follow the
     * locale that updateLanguage has just applied.
     */
    public void checkNavigationDrawerItems() {

        mDataList = new ArrayList<>();
                mDataList.add(new DrawerItem(getResources().getString(R.string.aboutus), R.drawable.aboutus_menu_icon));
                mDataList.add(new DrawerItem(getResources().getString(R.string.faq), R.drawable.help_faq_menu_icon));
                mDataList.add(new DrawerItem(getResources().getString(R.string.invite_friends),R.drawable.share_menu_icon));
                mDataList.add(new DrawerItem(getResources().getString(R.string.select_lang), R.drawable.language_menu_icon));



        // set up the drawer's list view with items
        mAdapter = new NavigationDrawerAdapter(this, R.layout.layout_navdraweritems, mDataList);
        mNavList.setAdapter(mAdapter);
    }




    /**
     * Shares the app message as plain text through a system chooser whose title comes from
     * share_chooser_text.
     */
    public void shareAppLink() {
        String shareMessage = getResources().getString(R.string.share_app_message);
        Intent i = new Intent(Intent.ACTION_SEND);
        i.setType("text/plain");
        i.putExtra(Intent.EXTRA_TEXT, shareMessage);
        i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivity(Intent.createChooser(i, getResources().getString(R.string.share_chooser_text)));
    }



    @Override
    public void onMessageReceived(String text) {


    }


    @Override
    public void onUpdatePagerAtPos(int pagerAtPos) {
        logManager.logsForDebugging(TAG, "onUpdatePagerAtPos :::::" + pagerAtPos);
    }

    @Override
    public void onCallStateChanged(MyLinphoneManager.CallState newCallState, String message) {
        logManager.logsForDebugging(TAG, "onCallStateChanged : message :  " + message + " Call State : " + newCallState.toString());
        callStateChanged(newCallState, message);
    }

    /**
     * Maps each call state to an action. An outgoing init arms the invite timer, a connect cancels
     * it and turns on the speaker, and pausing, errors and call end all hang up through stopEcho.
     */
    public void callStateChanged(final MyLinphoneManager.CallState newCallState, final String message) {
        logManager.logsForDebugging(TAG, "Current Call State Changed : " + newCallState.toString() + " message : " + message);
        switch (newCallState) {
            case CallOutgoingInit:
                startInviteTimer();
                break;
            case CallConnected:
                stopInviteTimer();
                // Uses VoiceFragment.getInstance without a null check, so this case depends on a
                // VoiceFragment having been created.
                VoiceFragment.getInstance().changeEchoState(false);
                MyLinphoneManager.getInstance().enableSpeaker(true);
                break;
            case CallStreamsRunning:
                MyLinphoneManager.getInstance().enableSpeaker(true);
                break;
            case CallPausing:
                stopEcho();
                break;
            case CallPaused:
                stopEcho();
                break;
            case CallResuming:
                MyLinphoneManager.getInstance().enableSpeaker(true);
                break;
            case CallError:
                logManager.logsForDebugging(TAG, "finishing call : callocallerror");
                // The error text goes to Firebase under the call_error event and to the server
                // through submitCallError before the call is hung up.
                Bundle callError = new Bundle();
                callError.putString("message", message);
                mFirebaseAnalytics.logEvent("call_error", callError);
                submitCallError(message);
                stopEcho();
                VoiceFragment.getInstance().resetBottomTestView();
                break;
            case CallReleased:
                logManager.logsForDebugging(TAG, "callStateChanged()--finishing call : CallOCallReleased");
                break;
            case CallEnd:
                logManager.logsForDebugging(TAG, "finishing call : callocallend");
                stopEcho();
                // The bottom test view is reset on the UI thread because call-state callbacks are
                // not assumed to arrive on it.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        VoiceFragment.getInstance().resetBottomTestView();
                    }
                });
                break;
        }
    }

    /**
     * Posts the user id, error message and calling code. The reply is ignored, and only a
     * transport failure is reported to analytics.
     */
    private void submitCallError(String message) {
        JsonObject object = new JsonObject();
        object.addProperty("uid", AppSharedPrefs.getInstance().getUserId());
        object.addProperty("message", message);
        object.addProperty("calling_code", AppSharedPrefs.getInstance().getCallingCode());
        hitSubmitCallErrorApi(object);
    }

    private void hitSubmitCallErrorApi(JsonObject object) {
        ApiInterface apiInterface = ApiClient.getClient().create(ApiInterface.class);
        Call<JsonObject> hitSubmitCallError = apiInterface.submitCallError(object);
        logManager.logsForDebugging(TAG, "submitCallErrorApi: - Request " + object.toString());
        hitSubmitCallError.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(@NonNull Call<JsonObject> call, @NonNull Response<JsonObject> response) {
            }

            @Override
            public void onFailure(@NonNull Call<JsonObject> call, @NonNull Throwable t) {
                appEventAnalytics.apiFailure("submitCallErrorApi: ",t.getMessage());
            }
        });
    }

    /**
     * Any earlier timer is cancelled first, so at most one invite timer is pending. The task runs
     * on the Timer's own background thread and hands the hang-up to the UI thread.
     */
    private void startInviteTimer() {
        logManager.logsForDebugging(TAG, "start invite timer");
        stopInviteTimer();
        inviteTimer = new Timer();
        // If no connect state arrives within inviteTimeout milliseconds, the task hangs up. Any
        // CallConnected or later disconnect cancels it first.
        inviteTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                logManager.logsForDebugging(TAG, "invite timer expired");
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        stopEcho();
                    }
                });
            }
        }, inviteTimeout);
    }

    /**
     * Clears the echo flag in AppHelper and then hangs up every call. It is the common exit for
     * timeouts, errors, pauses and call end.
     */
    public void stopEcho() {
        logManager.logsForDebugging(TAG, "stopEcho()-STOPPED");
        AppHelper.getInstance().setEcho(false);
        disconnectCall();
    }

    /**
     * The invite timer is cancelled before hanging up, so a late timer cannot fire a second
     * hang-up.
     */
    public void disconnectCall() {
        stopInviteTimer();
        MyLinphoneManager.getInstance().hangUpAllCall();
    }

    /**
     * Setting the field to null after cancel lets startInviteTimer and this method both be called
     * repeatedly without trouble.
     */
    public void stopInviteTimer() {
        logManager.logsForDebugging(TAG, "stopInviteTimer()");
        if (inviteTimer != null) {
            inviteTimer.cancel();
            inviteTimer = null;
        }
    }


    /**
     * Opens the contact picker for whichever sound is selected, checking voice before background,
     * and logs the choice with its name. If neither is selected, nothing opens.
     */
    public void openContactScreen(){
        if(AppHelper.getInstance().selectedVoice !=null){
            if(VoiceFragment.getInstance()!= null){
                VoiceFragment.getInstance().setBottomVisiblityGone();
            }
            Intent iContact = new Intent(HomeActivity.this, ContactActivity.class);
            appEventAnalytics.homeCallClick("voice",AppHelper.getInstance().selectedVoice.getName());
            startActivity(iContact);
        }else if(AppHelper.getInstance().selectedbgsound !=null){
            if(BackgroundFragment.getInstance()!= null){
                BackgroundFragment.getInstance().setBottomVisiblityGone();
            }
            Intent iContact = new Intent(HomeActivity.this, ContactActivity.class);
            appEventAnalytics.homeCallClick("bg",AppHelper.getInstance().selectedbgsound.getName());
            startActivity(iContact);
        }
    }

    /**
     * Stops any running echo call and makes the tabs clickable again first. On M and later it
     * collects only the missing permissions and requests just those. Below M, permissions are
     * granted at install, so it goes straight to reading contacts.
     */
    public void checkForAllPermission() {
        if (AppHelper.getInstance().isEcho()) {
            stopEcho();
        }
        getInstance().enableTabCLick();


        boolean allow = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            List<String> permissionsList = new ArrayList<>();
            for (String permission : PERMISSIONS_ALL) {
                if (ActivityCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                    allow = false;
                    permissionsList.add(permission);
                }
            }
            if (allow) {
                // All permissions are already granted here, so this path reads contacts and opens
                // the contact screen.
                handleSettingsPermission(allow);
            } else {
                ActivityCompat.requestPermissions(this, permissionsList.toArray(new String[permissionsList.size()]), PERMISSION_REQUEST_CODE);
            }
        } else {
            readContacts();
            openContactScreen();
        }

    }
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == PERMISSION_REQUEST_CODE) {
            // Starting from the array length means an empty result, which happens when the request
            // is interrupted, counts as denied and leads to the settings snackbar.
            boolean allow = grantResults.length > 0;
            for (int i = 0; i < grantResults.length; i++) {
                if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                    allow = false;
                    break;
                }
            }
            if (allow) {
                readContacts();
                openContactScreen();
            } else {
                handleSettingsPermission(allow);
            }
        }
    }
    /**
     * With permission allowed, it reads contacts and opens the contact screen. With permission
     * denied, it shows the snackbar that leads to the app settings. Both actions run only on M and
     * later.
     */
    private void handleSettingsPermission(boolean allow) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (allow) {
                readContacts();
                openContactScreen();
            } else {
                openSnackbar();
            }
        }
    }

    /**
     * Runs on AsyncTask's shared background executor. It reads contacts only when ContactManager's
     * list is empty, so repeated calls do not read again.
     */
    private void readContacts() {
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                logManager.logsForDebugging(TAG, "Read contact from home");
                if (ContactManager.getInstance().getAllContact().size() == 0) {
                    ContactManager.getInstance().readContacts();
                }

            }
        });
    }

    private void openSnackbar() {
        // The snackbar stays until the user acts. Its action opens this app's system details page,
        // identified by a "package:" URI built from the package name.
        snackBar = Snackbar.make(findViewById(android.R.id.content), getResources().getString(R.string.enable_settings), Snackbar.LENGTH_INDEFINITE)
                .setActionTextColor(getResources().getColor(R.color.colorWhite))
                .setAction(getResources().getString(R.string.enable), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent();
                        intent.setAction(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        intent.addCategory(Intent.CATEGORY_DEFAULT);
                        intent.setData(Uri.parse("package:" + getPackageName()));
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                        intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                        startActivityForResult(intent, CODE_SETTINGS_PERMISSION);
                    }
                });
        snackBar.show();
    }

    private void opentnc_activity() {
        startActivity(new Intent(HomeActivity.this, TncwebActivity.class));
    }

    private void openprivacypolicy_activity() {
        startActivity(new Intent(HomeActivity.this, PrivacyPolicyWebActivity.class));
    }

    @Override
    public void onBackPressed() {
        // While the free-trial overlay is visible, Back finishes the whole task instead of popping
        // the overlay, so the trial cannot be dismissed with Back.
        if(freeTrialFragment!=null && freeTrialFragment.isVisible()){
            finishAffinity();
        }else {
            super.onBackPressed();
        }
    }

    public void showProgressDialog(){
        if(progressDialogCustom!=null){
            logManager.logsForDebugging(TAG, "showProgressDialog()");
            progressDialogCustom.show();
        }
    }
    /**
     * checkForAllPermission calls this through getInstance to restore taps that disableTabCLick
     * switched off.
     */
    public void enableTabCLick(){
        uiBtn_voiceFragment.setClickable(true);
        uiBtn_backgroundFragment.setClickable(true);
    }
    public void disableTabCLick(){
        uiBtn_voiceFragment.setClickable(false);
        uiBtn_backgroundFragment.setClickable(false);
    }
    public void dismiss(){
        if(progressDialogCustom!=null){
            progressDialogCustom.dismiss();
        }
    }

    /**
     * Pairs with registerNetworkChangedBroadcast in onCreate, and onDestroy calls it once per
     * activity instance.
     */
    private void unregisterBroadcastReceiver() {
        unregisterReceiver(networkChangedReceiver);
    }

    private void registerNetworkChangedBroadcast() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(networkChangedReceiver, intentFilter);
    }
}
