/*
 * Hosts the home screen: a navigation drawer, a two-tab pager of voice and background fragments,
 * and the handling of SIP call states. onCreate builds helpers, views and tabs in a fixed order.
 * When the device is online it then requests app data from the server. The response fills the
 * shared JustForLaughsData store, saves configuration in AppSharedPrefs and may open an
 * impulse-pack fragment. The activity adds itself as a call-state listener on MyLinphoneManager.
 * An outgoing call starts a 30-second invite timer. An error, a pause, the end of a call or the
 * timer firing all go through stopEcho, which clears the echo flag, cancels the timer and calls
 * hangUpAllCall. A static instance lets other code reach the activity created last.
 */
package com.apps.just4laughs.activities;

import android.Manifest;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Point;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;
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
import com.apps.just4laughs.fragment.ImpulseFragment;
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
import com.apps.just4laughs.utils.DebugLogManager;
import com.apps.just4laughs.utils.MyAppContext;
import com.apps.just4laughs.utils.ProgressDialogCustom;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import observer.HomeCallback;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class HomeActivityNew extends AppCompatActivity implements MyCallStateChangeListener, HomeCallback {

    /**
     * Used both as the log tag and as the wake-lock tag in keepScreenOn.
     */
    private String TAG = "HomeActivityNew::";

    private RelativeLayout ui_rlRecharge, ui_rlVipPass, ui_rlPlaywin;

    private ProgressDialogCustom progressDialogCustom;

    /**
     * Static reference set in onCreate; getInstance returns null until the first onCreate runs,
     * and afterwards the activity created most recently.
     */
    private static HomeActivityNew instance;

    private CoordinatorLayout uiCl_referearn;

    private TextView uiTv_version;

    private ImageView uiToolbarBack;

    private TextView uitv_toolbartitle;

    private DrawerLayout uiDl_drawer;

    private NavigationView uiNv_navigation;

    private TabLayout uiTl_tab;

    private TextView uiTv_navheadertitle, uiTv_navheaderuserno, uitv_tendingstitle;


    private ViewPager uiVp_viewPager;

    private ListView mNavList;

    private List<Ambiences> backgroundList;

    private List<Voices> voiceList;

    private Gson gson;

    private DebugLogManager logManager;

    private AppEventAnalytics appEventAnalytics;

    private TPartyAnalytics tPartyAnalytics;

    public FirebaseAnalytics mFirebaseAnalytics;

    private JustForLaughsData justForLaughsData;

    private Timer inviteTimer;

    /**
     * Invite timeout in milliseconds: a call still not connected 30000 ms (30 s) after
     * CallOutgoingInit is hung up by the timer task.
     */
    private int inviteTimeout = 30000;

    private ArrayList<DrawerItem> mDataList;

    private NavigationDrawerAdapter mAdapter;

    private Toolbar uiToolbar;

    private LinearLayout contactusLayout;

    private ListView uiLv_navdrawer;

    /**
     * Set by setDisplayMetrics to 20% of the screen width and 60% of the screen height, in pixels.
     */
    private int width = 0, height = 0;

    /**
     * Set by setRealDeviceSizeInPixels and read by getScreenInches, so the first must run before
     * the second.
     */
    private int mWidthPixels = 0, mHeightPixels = 0;

    public int mBottomAdapterPosition = -1;

    BackgroundFragment backgroundFragment;

    VoiceFragment voiceFragment;

    ImpulseFragment impulseFragment;

    private void setInstance(HomeActivityNew instance) {
        HomeActivityNew.instance = instance;
    }

    public static HomeActivityNew getInstance() {
        return instance;
    }

    /**
     * Registered in onCreate for connectivity-change broadcasts and unregistered in onDestroy, so
     * the two calls stay paired over the activity's life.
     */
    NetworkChangeReceiver networkChangedReceiver = new NetworkChangeReceiver();

    private void registerNetworkChangedBroadcast() {
        IntentFilter intentFilter = new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE");
        registerReceiver(networkChangedReceiver, intentFilter);
    }

    private void unregisterBroadcastReceiver() {
        unregisterReceiver(networkChangedReceiver);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The instance is published first, so code reached from the steps below can already find
        // the activity through getInstance.
        setInstance(HomeActivityNew.this);
        progressDialogCustom = new ProgressDialogCustom(this);
        gson = new Gson();
        logManager = DebugLogManager.getInstance();
        appEventAnalytics = AppEventAnalytics.getInstance();
        tPartyAnalytics = TPartyAnalytics.getInstance();
        // The rest of onCreate and the Firebase setup below use this context, so it is set before
        // them.
        MyAppContext.setInstance("HomeActivityNew", HomeActivityNew.this);
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(MyAppContext.getInstance());
        registerNetworkChangedBroadcast();
        // The store must be assigned before initData reads voices from it.
        justForLaughsData = JustForLaughsData.instance();
        // setContentView must come before uiInitialize, which finds every view by id; the pager
        // and tab layout it assigns are then used by setupViewPager and setupWithViewPager.
        setContentView(R.layout.activity_home);
        setDisplayMetrics();
        initData();
        uiInitialize();
        setupViewPager(uiVp_viewPager);
        uiTl_tab.setupWithViewPager(uiVp_viewPager);


        // App data and push registration are requested only when online; the app-data response
        // writes into uitv_tendingstitle, which uiInitialize has already assigned by this point.
        if (AppHelper.getInstance().isInternetOn()) {
            callAppData();
            FirebaseInstanceId firebaseInstanceId = FirebaseInstanceId.getInstance();
            // The current FCM token is passed to RefreshFcmToken, which sends it to the
            // push-registration API.
            String token = firebaseInstanceId.getToken();
            RefreshFcmToken.getInstance().callPushRegisterApi(token);
        }
        AppHelper.getInstance().copyAssets();

    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    PowerManager.WakeLock wl;
    PowerManager pm;

    /**
     * Takes a full wake lock tagged with TAG; keepScreenOff releases it only if the lock stored in
     * wl is still held.
     */
    public void keepScreenOn() {
        pm = (PowerManager) getSystemService(POWER_SERVICE);
        if (pm != null) {
            wl = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK, TAG);
            wl.acquire();
        }
    }

    public void keepScreenOff() {
        // The isHeld check keeps a second keepScreenOff call, or a call made before any acquire,
        // from releasing a lock that is not held.
        if (wl != null && wl.isHeld()) {
            wl.release();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The SIP library is initialised whenever the manager reports that its service is not
        // ready; on later resumes it is left alone.
        if (!MyLinphoneManager.getInstance().isServiceReady()) {
            logManager.logsForDebugging(TAG, "Linphone Service is ready");
            MyLinphoneManager.getInstance().initializeSipLibrary(MyAppContext.getInstance());
        } else {
            logManager.logsForDebugging(TAG, "Linphone Service is already ready");
        }

        final String versionName = AppHelper.getInstance().getAppVersionName();
        uiTv_version.setText("v_" + versionName);

        // Contacts are read off the main thread and only when READ_CONTACTS is granted. The cache
        // is filled only when it is empty, so repeated resumes do not read the contacts again.
        if (isReadContactsAllowed()) {
            AsyncTask.execute(new Runnable() {
                @Override
                public void run() {
                    logManager.logsForDebugging(TAG, "Read contact from Home");
                    if (ContactManager.getInstance().getAllContact().size() == 0) {
                        ContactManager.getInstance().readContacts();
                    }
                }
            });
        }

    }


    /**
     * @return boolean
     * true if permission is already granted, else false.
     */
    public boolean isReadContactsAllowed() {
        return ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Integer arithmetic truncates. A 1080 x 1920 screen gives width (20 * 1080) / 100 = 216 and
     * height (60 * 1920) / 100 = 1152.
     */
    private void setDisplayMetrics() {
        Resources resources = this.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        int screenWidth = metrics.widthPixels;
        int screenHeight = metrics.heightPixels;
        width = (20 * screenWidth) / 100;
        height = (60 * screenHeight) / 100;
        logManager.logsForDebugging(TAG, "width:" + width + "-- height:" + height);
    }

    /***
     * Initialize layout components
     */
    private void uiInitialize() {

        // Every view is looked up here, before listeners, the nav header and the drawer items are
        // set on them, so the order of the steps below depends on these assignments.
        uiToolbar = (Toolbar) findViewById(R.id.loginToolbar);

        uitv_toolbartitle = (TextView) uiToolbar.findViewById(R.id.toolbarTitle);
        uitv_toolbartitle.setText(getString(R.string.app_name));

        uiToolbarBack = (ImageView) uiToolbar.findViewById(R.id.toolbarBackImg);
        // The toolbar's back image is reused as the menu button; its click handler in
        // setClickListeners toggles the drawer.
        uiToolbarBack.setImageDrawable(getDrawable(R.drawable.menu_button));

        uiDl_drawer = (DrawerLayout) findViewById(R.id.activity_homeDl_drawer);

        uiNv_navigation = (NavigationView) findViewById(R.id.activity_home_navView);

        uiLv_navdrawer = (ListView) findViewById(R.id.list_menu_items);

        uiCl_referearn = (CoordinatorLayout) findViewById(R.id.refer_coordinatorLayout);

        uiTv_version = (TextView) findViewById(R.id.version_textview);

        ui_rlRecharge = (RelativeLayout) findViewById(R.id.activity_home_rlRecharge);

        ui_rlVipPass = (RelativeLayout) findViewById(R.id.activity_home_rlVip);

        ui_rlPlaywin = (RelativeLayout) findViewById(R.id.activity_home_rlPlaywin);

        uitv_tendingstitle = (TextView) findViewById(R.id.activity_hometv_trendings);

        View navlayout = findViewById(R.id.nav_layout);

        uiTv_navheadertitle = (TextView) navlayout.findViewById(R.id.user_name);

        uiTv_navheaderuserno = (TextView) navlayout.findViewById(R.id.user_no);

        uiTv_navheadertitle.setText(getResources().getString(R.string.app_name));

        uiTl_tab = (TabLayout) findViewById(R.id.activity_homeTl_tab);

        uiVp_viewPager = (ViewPager) findViewById(R.id.activity_homeVp_viewPager);

        mNavList = (ListView) findViewById(R.id.list_menu_items);

        contactusLayout = (LinearLayout) findViewById(R.id.contactusLayout);

        MyLinphoneManager.getInstance();
        // Adds this activity as a listener, so MyLinphoneManager call-state changes arrive in
        // onCallStateChanged.
        MyLinphoneManager.addCallStateListener(this);

        setNavigationHeader();

        checkNavigationDrawerItems();
        setClickListeners();
        // setRealDeviceSizeInPixels must run before getScreenInches, which divides those pixel
        // counts; with the fields still 0 the computed size would be 0.
        setRealDeviceSizeInPixels();
        getScreenInches();

    }

    /**
     * Diagonal in inches from the real pixel size and the dpi. For 1080 x 1920 at 432 dpi on both
     * axes: 2.5 and about 4.44 inches, so sqrt(6.25 + 19.75) is about 5.1. The result is only
     * logged.
     */
    private void getScreenInches() {
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);

        // Compute screen size
        float screenWidth = mWidthPixels / dm.xdpi;
        float screenHeight = mHeightPixels / dm.ydpi;
        double size = Math.sqrt(Math.pow(screenWidth, 2) + Math.pow(screenHeight, 2));

        logManager.logsForDebugging("debug", "Screen inches : " + size);
    }

    private void setRealDeviceSizeInPixels() {

        // The values from getMetrics are kept as a fallback. The reflective calls below overwrite
        // them with the full display size, status and navigation bars included, and any exception
        // they throw is swallowed.
        Display mDisplay = getWindowManager().getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        mDisplay.getMetrics(metrics);

        mWidthPixels = metrics.widthPixels;
        mHeightPixels = metrics.heightPixels;

        // includes window decorations (statusbar bar/menu bar)
        if (android.os.Build.VERSION.SDK_INT >= 14
                && android.os.Build.VERSION.SDK_INT < 17)
            try {
                mWidthPixels = (Integer) Display.class
                        .getMethod("getRawWidth").invoke(mDisplay);
                mHeightPixels = (Integer) Display.class
                        .getMethod("getRawHeight").invoke(mDisplay);
            } catch (Exception ignored) {
            }

        // includes window decorations (statusbar bar/menu bar)
        if (Build.VERSION.SDK_INT >= 17)
            try {
                Point realSize = new Point();
                Display.class.getMethod("getRealSize", Point.class).invoke(
                        mDisplay, realSize);
                mWidthPixels = realSize.x;
                mHeightPixels = realSize.y;
            } catch (Exception ignored) {
            }
    }

    /**
     * opens the navigation drawer, or closes it if it is open
     */
    private void validateDrawer() {
        // Opens the drawer when it is closed and closes it when it is open.
        if (!uiDl_drawer.isDrawerOpen(uiNv_navigation)) {
            uiDl_drawer.openDrawer(uiNv_navigation);
        } else {
            uiDl_drawer.closeDrawer(uiNv_navigation);
        }

    }

    public void closeDrawer() {
        // The null check lets this be called before uiInitialize has assigned the drawer.
        if (uiDl_drawer != null) {
            uiDl_drawer.closeDrawers();
        }
    }

    /***
     * Calling App Data api to get voices, ambiences, emoticons and app configurations.
     */
    public void callAppData() {
        // The request carries the user id, the calling code, the app language and device
        // information, all taken from shared prefs and AppHelper.
        JsonObject param;
        param = new JsonObject();
        param.addProperty("userId", AppSharedPrefs.getInstance().getUserId());
        param.addProperty("calling_code", AppSharedPrefs.getInstance().getCallingCode());
        param.addProperty("requested_language", AppHelper.getInstance().getAppLanguageCode());
        param.addProperty("device_log", AppHelper.getInstance().getDeviceInfo());
        hitAppData(param);
    }

    private void hitAppData(JsonObject params) {
        Call<JsonObject> responseCall = ApiClient.getClient().create(ApiInterface.class).requestAppData(params);
        logManager.logsForDebugging(TAG, "appDataApi: - Request " + params.toString());

        // A cached available-memory string is reported when present; otherwise the internal memory
        // size is computed and reported, before the request is queued.
        if (!AppHelper.getInstance().availablememory.isEmpty()) {
            appEventAnalytics.checkAvailableMemory(AppHelper.getInstance().availablememory);
        } else {
            appEventAnalytics.checkAvailableMemory(AppHelper.getInstance().getAvailableInternalMemorySize());
        }

        // Retrofit's enqueue runs the request asynchronously and delivers onResponse or onFailure
        // through its callback.
        responseCall.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                logManager.logsForDebugging(TAG, "appDataApi: - Response Code" + response.code());
                String errormessage = "";
                JsonObject responseObj = response.body();
                if (response != null && responseObj != null) {
                    logManager.logsForDebugging(TAG, "appDataApi: - Response " + response.body().toString());
                }
                // status stays empty when there is no body or no status key. It then matches
                // neither "success" nor "remove", so the response is handled as a failure with an
                // empty error message.
                String status = "";
                if (responseObj != null && responseObj.has("status")) {
                    status = responseObj.get("status").getAsString();
                }
                if (status.equalsIgnoreCase("success")) {
                    mFirebaseAnalytics.logEvent("app_data_success", null);
                    // Each appData section is handled only when its key is present, and a missing
                    // section leaves the stored data from earlier runs as it was.
                    if (responseObj.has("appData")) {
                        JsonObject appData = responseObj.getAsJsonObject("appData");
                        if (appData != null) {

                            if (appData.has("calloVoices")) {
                                JsonArray callovoice = appData.get("calloVoices").getAsJsonArray();
                                if (callovoice != null && callovoice.size() > 0) {
                                    // Each voice is stored one at a time, and the voice fragment,
                                    // if it exists, is refreshed after every item. An array of 5
                                    // voices triggers 5 updateVoiceList calls.
                                    for (int i = 0; i < callovoice.size(); i++) {
                                        Voices voices = gson.fromJson(callovoice.get(i).toString(), Voices.class);
                                        justForLaughsData.setVoices(voices);
                                        if (VoiceFragment.getInstance() != null) {
                                            VoiceFragment.getInstance().updateVoiceList();
                                        }
                                    }
                                }

                            }

                            if (appData.has("calloAmbiences")) {
                                JsonArray calloambience = appData.get("calloAmbiences").getAsJsonArray();
                                if (calloambience != null && calloambience.size() > 0) {
                                    // Background ambiences follow the same pattern: each item is
                                    // stored and the background fragment, if present, is refreshed
                                    // once per item.
                                    for (int i = 0; i < calloambience.size(); i++) {
                                        Ambiences ambiences = gson.fromJson(calloambience.get(i).toString(), Ambiences.class);
                                        justForLaughsData.setAmbiences(ambiences);
                                        if (BackgroundFragment.getInstance() != null) {
                                            BackgroundFragment.getInstance().updateBackgroundList();
                                        }
                                    }
                                }

                            }

                            if (appData.has("calloVoiceEmoticons")) {
                                JsonArray callovoiceemoticons = appData.get("calloVoiceEmoticons").getAsJsonArray();
                                // Emoticons are only stored; no fragment is refreshed for them.
                                for (int i = 0; i < callovoiceemoticons.size(); i++) {
                                    Emoticon emoticon = gson.fromJson(callovoiceemoticons.get(i).toString(), Emoticon.class);
                                    justForLaughsData.setEmoticon(emoticon);
                                }
                            }

                            if (appData.has("app_configurations")) {
                                JsonObject app_configurations = appData.get("app_configurations").getAsJsonObject();
                                Appconfigurations appconfigurations = gson.fromJson(app_configurations.toString(), Appconfigurations.class);
                                // The configuration is parsed into Appconfigurations and saved
                                // back as JSON, so only fields that model maps are kept in prefs.
                                AppSharedPrefs.getInstance().setAppConfiguration(new Gson().toJson(appconfigurations));
                                // The impulse pack opens only when showImpulseBuy is true and an
                                // impulsePack array is present. Only its first element is parsed,
                                // saved and shown in the impulse fragment.
                                if (app_configurations.has("showImpulseBuy") && app_configurations.get("showImpulseBuy").getAsBoolean()) {
                                    if (appData.has("impulsePack") && appData.get("impulsePack") != null) {
                                        JsonArray impusejson = appData.get("impulsePack").getAsJsonArray();
                                        JsonObject packageObject = impusejson.get(0).getAsJsonObject();
                                        Packs packsImpuse = gson.fromJson(packageObject.toString(), Packs.class);
                                        AppSharedPrefs.getInstance().setImpulsePack(new Gson().toJson(packsImpuse));
                                        openSinglePackScreen();
                                    }
                                }

                                // The payment URL, the trending URL and the trending title are
                                // each saved only when present and non-empty, so an empty value
                                // keeps the one stored earlier.
                                if (app_configurations.has("cashfreeURL") && app_configurations.get("cashfreeURL").getAsString() != null && !app_configurations.get("cashfreeURL").getAsString().isEmpty()) {
                                    AppSharedPrefs.getInstance().setCashfreeUrl(app_configurations.get("cashfreeURL").getAsString());
                                }

                                if (app_configurations.has("trendingURL") && app_configurations.get("trendingURL").getAsString() != null && !app_configurations.get("trendingURL").getAsString().isEmpty()) {
                                    AppSharedPrefs.getInstance().setTrendingUrl(app_configurations.get("trendingURL").getAsString());
                                }

                                if (app_configurations.has("trendingtitle") && app_configurations.get("trendingtitle").getAsString() != null && !app_configurations.get("trendingtitle").getAsString().isEmpty()) {
                                    AppSharedPrefs.getInstance().setTrendingTitle(app_configurations.get("trendingtitle").getAsString());
                                    // The trending title on the home screen is updated straight
                                    // from the saved value.
                                    uitv_tendingstitle.setText(AppSharedPrefs.getInstance().getTrendingTitle());
                                }
                            }

                            if (appData.has("refer_app_messages")) {
                                JsonObject refer_app_messages = appData.get("refer_app_messages").getAsJsonObject();
                                ReferAppMessages referAppMessages = gson.fromJson(refer_app_messages.toString(), ReferAppMessages.class);
                                AppSharedPrefs.getInstance().setReferAppMessages(new Gson().toJson(referAppMessages));
                            }
                        }
                    }
                } else if (status.equalsIgnoreCase("remove")) {
                    AppHelper.getInstance().showRemoveDeviceDialog(getString(R.string.device_remove), HomeActivityNew.this);

                } else {
                    mFirebaseAnalytics.logEvent("app_data_failed", null);
                    if (response != null && responseObj != null) {
                        // The error text is taken from "message" first and from "reason" only when
                        // there is no "message"; with neither it stays empty.
                        if (responseObj.has("message")) {
                            errormessage = responseObj.get("message").getAsString();
                        } else if (responseObj.has("reason")) {
                            errormessage = responseObj.get("reason").getAsString();
                        }
                    }
                    appEventAnalytics.apiFailure("requestAppData: ", errormessage);
                    tPartyAnalytics.apiFailure("requestAppData: ", errormessage);
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable throwable) {
                // Network or parse failures are logged to Firebase and both analytics helpers with
                // the throwable's message.
                mFirebaseAnalytics.logEvent("app_data_failed", null);
                appEventAnalytics.apiFailure("requestAppData: ", throwable.getMessage());
                tPartyAnalytics.apiFailure("requestAppData: ", throwable.getMessage());
            }
        });
    }

    private void openSinglePackScreen() {
        impulseFragment = new ImpulseFragment();
        if (impulseFragment.isAdded()) {
            return;
        }
        // The fragment is added over the home container and put on the back stack, so a back press
        // or removeImpulseFragment takes it off again.
        getSupportFragmentManager()
                .beginTransaction()
                .add(R.id.activity_homecontainer, impulseFragment)
                .addToBackStack(null)
                .attach(impulseFragment)
                .commit();
    }

    public void removeImpulseFragment() {
        if (impulseFragment != null) {
            // Removes the fragment and then pops the back-stack entry that openSinglePackScreen
            // added, so no empty entry is left for the back button.
            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction transaction = fm.beginTransaction();
            transaction.remove(impulseFragment);
            transaction.commit();
            fm.popBackStack();
        }
    }

    /***
     * setting up click listeners on drawer entries, recharge and toolbar menu button
     */
    private void setClickListeners() {

        // Each drawer entry closes the drawer before it acts, so the drawer is not left open
        // behind the new screen.
        ui_rlRecharge.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeDrawer();
                // false opens the recharge screen in normal mode; the VIP entries pass true
                // through the isVip extra.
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
                Intent intent = new Intent(HomeActivityNew.this, ContactUsActivity.class);
                startActivity(intent);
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

    }


    public void openRechargeScreen(boolean isforvip) {
        // Any open sound-test popup is closed before the recharge activity starts.
        closeBottomPopupifopened();
        Intent intent = new Intent(this, RechargeActivity.class);
        intent.putExtra("isVip", isforvip);
        startActivity(intent);
    }

    public void closeBottomPopupifopened() {
        // The voice popup takes precedence: when a voice is selected only its popup is closed, and
        // the background popup is checked only otherwise.
        if (VoiceFragment.getInstance() != null && AppHelper.getInstance().selectedVoice != null) {
            VoiceFragment.getInstance().closeBottomSoundTestView();
            logManager.logsForDebugging(TAG, "onStop::");
        } else if (BackgroundFragment.getInstance() != null && AppHelper.getInstance().selectedbgsound != null) {
            BackgroundFragment.getInstance().closeBottomSoundTestView();
            logManager.logsForDebugging(TAG, "onStop::");
        }
    }

    public void openPlayWinWebActivity() {
        closeBottomPopupifopened();
        Intent intent = new Intent(this, PlayWinWebActivity.class);
        startActivity(intent);
    }

    /***
     * registers the user when a calling code is set and shows calling code and user msisdn in the nav header
     */
    private void setNavigationHeader() {
        // The user is registered only when a non-empty calling code is saved.
        if (AppSharedPrefs.getInstance().getCallingCode() != null && !AppSharedPrefs.getInstance().getCallingCode().equalsIgnoreCase("")) {
            UserAccountConfiguration userAccountConfiguration = new UserAccountConfiguration(HomeActivityNew.this);
            userAccountConfiguration.registerUser();
        }

        if (AppSharedPrefs.getInstance().getUserMsisdn() != null) {
            String useridentity;
            // The header shows code, a dash and the number: calling code "91" with number "12345"
            // gives "91-12345". Without a calling code the country code is used instead.
            if (AppSharedPrefs.getInstance().getCallingCode() != null && !AppSharedPrefs.getInstance().getCallingCode().equalsIgnoreCase("")) {
                useridentity = AppSharedPrefs.getInstance().getCallingCode() + "-" + AppSharedPrefs.getInstance().getUserMsisdn();
            } else {
                useridentity = AppSharedPrefs.getInstance().getCountryCode() + "-" + AppSharedPrefs.getInstance().getUserMsisdn();
            }
            uiTv_navheaderuserno.setVisibility(View.VISIBLE);
            uiTv_navheaderuserno.setText(useridentity);
        }
    }

    /***
     * removing broadcast receiver
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering here pairs with the registration in onCreate.
        unregisterBroadcastReceiver();
    }

    /***
     * setting list item for navigation drawer
     */
    public void checkNavigationDrawerItems() {
        // The drawer list is rebuilt each call with four entries in a fixed order: about us, FAQ,
        // invite friends and language.
        mDataList = new ArrayList<DrawerItem>();
        mDataList.add(new DrawerItem(getResources().getString(R.string.aboutus), R.drawable.aboutus_menu_icon));
        mDataList.add(new DrawerItem(getResources().getString(R.string.faq), R.drawable.help_faq_menu_icon));
        mDataList.add(new DrawerItem(getResources().getString(R.string.invite_friends), R.drawable.share_menu_icon));
        mDataList.add(new DrawerItem(getResources().getString(R.string.select_lang), R.drawable.language_menu_icon));

        mAdapter = new NavigationDrawerAdapter(this, R.layout.layout_navdraweritems, mDataList);
        mNavList.setAdapter(mAdapter);
    }


    public void shareAppLink() {
        String shareApp = getResources().getString(R.string.share_app_message);
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_TEXT, shareApp);
        // The chooser lists apps that accept plain text and sends them the share message from
        // resources.
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivity(Intent.createChooser(shareIntent, getResources().getString(R.string.share_chooser_text)));
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pending fragment transactions, such as the impulse fragment add, are run at once rather
        // than left queued while the activity is paused.
        getSupportFragmentManager().executePendingTransactions();
    }

    private void setupViewPager(ViewPager viewPager) {
        try {
            // Voices are tab 0 and backgrounds tab 1. If an IllegalStateException is thrown the
            // trace is printed, and the pager may be left without an adapter.
            HomeTabsPagerAdapter adapter = new HomeTabsPagerAdapter(getSupportFragmentManager());
            adapter.addFrag(new VoiceFragment(), getResources().getString(R.string.voices_title));
            adapter.addFrag(new BackgroundFragment(), getResources().getString(R.string.background_title));
            getSupportFragmentManager().executePendingTransactions();
            viewPager.setAdapter(adapter);
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    public void disableTabCLick() {
        for (int i1 = 0; i1 < uiTl_tab.getTabCount(); i1++) {
            // The tab views sit inside the TabLayout's first child, so they are read from there by
            // index.
            View tab = ((ViewGroup) uiTl_tab.getChildAt(0)).getChildAt(i1);
            ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) tab.getLayoutParams();
            // Margins are in pixels: 10 above and 10 below each tab, the same values
            // enableTabCLick sets.
            p.setMargins(0, 10, 0, 10);
            tab.setClickable(false);
        }
    }

    public void enableTabCLick() {
        for (int i1 = 0; i1 < uiTl_tab.getTabCount(); i1++) {
            // Undoes disableTabCLick by making each tab view clickable again; the margins are set
            // the same way.
            View tab = ((ViewGroup) uiTl_tab.getChildAt(0)).getChildAt(i1);
            ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) tab.getLayoutParams();
            p.setMargins(0, 10, 0, 10);
            tab.setClickable(true);
        }
    }

    /**
     * data initialization
     */
    private void initData() {
        // On a fresh onCreate the voice fragment may not exist yet, and in that case only the list
        // is loaded.
        voiceList = justForLaughsData.getAllVoices();
        if (VoiceFragment.getInstance() != null) {
            VoiceFragment.getInstance().updateVoiceList();
        }

    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    public void showProgressDialog() {
        // Both dialog methods do nothing while progressDialogCustom is null.
        if (progressDialogCustom != null) {
            logManager.logsForDebugging(TAG, "showProgressDialog()");
            progressDialogCustom.show();
        }
    }

    public void dismiss() {
        if (progressDialogCustom != null) {
            progressDialogCustom.dismiss();
        }
    }

    @Override
    public void onUpdatePagerAtPos(int position) {
        logManager.logsForDebugging(TAG, "onUpdatePagerAtPos :::::" + position);
    }

    @Override
    public void onCallStateChanged(MyLinphoneManager.CallState state, String message) {
        logManager.logsForDebugging(TAG, "onCallStateChanged : message :  " + message + " Call State : " + state.toString());
        // Every state change from MyLinphoneManager is logged and passed to callStateChanged.
        callStateChanged(state, message);
    }

    /**
     * update call status
     *
     * @param state
     */
    public void callStateChanged(MyLinphoneManager.CallState state, String message) {
        logManager.logsForDebugging(TAG, "Current Call State Changed : " + state.toString() + " message : " + message);
        switch (state) {
            case CallOutgoingInit:
                // The invite timer runs only for outgoing calls, and reaching CallConnected
                // cancels it.
                startInviteTimer();
                break;
            case CallConnected:
                stopInviteTimer();
                // On connect the voice fragment's echo state is set off and the speaker is turned
                // on. Streams running and resuming also force the speaker on.
                VoiceFragment.getInstance().changeEchoState(false);
                MyLinphoneManager.getInstance().enableSpeaker(true);
                break;
            case CallStreamsRunning:
                MyLinphoneManager.getInstance().enableSpeaker(true);
                break;
            case CallPausing:
                // Pausing or a paused call ends the call through stopEcho, which clears the echo
                // flag and hangs up.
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
                // The error message goes as a parameter: an event name takes only letters, digits
                // and underscores.
                Bundle callError = new Bundle();
                callError.putString("message", message);
                mFirebaseAnalytics.logEvent("call_error", callError);
                // An error is sent to Firebase, reported to the server and then hung up, and the
                // voice fragment's bottom test view is reset.
                submitCallError(message);
                stopEcho();
                VoiceFragment.getInstance().resetBottomTestView();
                break;
            case CallReleased:
                // A release is only logged; the hang-up and view reset happen on CallEnd or
                // CallError.
                logManager.logsForDebugging(TAG, "callStateChanged()--finishing call : CallOCallReleased");
                break;
            case CallEnd:
                logManager.logsForDebugging(TAG, "finishing call : callocallend");
                stopEcho();
                VoiceFragment.getInstance().resetBottomTestView();
                break;
            default:
                break;
        }
    }

    /**
     * method to call api submit call error
     *
     * @param message
     */
    private void submitCallError(String message) {
        JsonObject param;
        param = new JsonObject();
        // The report carries the user id, the error message and the calling code.
        param.addProperty("uid", AppSharedPrefs.getInstance().getUserId());
        param.addProperty("message", message);
        param.addProperty("calling_code", AppSharedPrefs.getInstance().getCallingCode());
        hitSubmitCallErrorApi(param);
    }

    private void hitSubmitCallErrorApi(JsonObject param) {
        Call<JsonObject> responseCall = ApiClient.getClient().create(ApiInterface.class).submitCallError(param);
        logManager.logsForDebugging(TAG, "submitCallErrorApi: - Request " + param.toString());
        // Any server response is ignored; only a failed request is sent to analytics.
        responseCall.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {

            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                appEventAnalytics.apiFailure("submitCallErrorApi: ", t.getMessage());
            }
        });
    }

    /**
     * Any running timer is cancelled first, so at most one invite timeout is pending. The task
     * runs on the Timer's own thread and hands the hang-up to the main thread.
     */
    private void startInviteTimer() {
        logManager.logsForDebugging(TAG, "start invite timer");
        stopInviteTimer();
        inviteTimer = new Timer();
        // The task runs once, after inviteTimeout. A connect or a hang-up before then cancels it
        // through stopInviteTimer.
        inviteTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                logManager.logsForDebugging(TAG, "invite timer expired");
                // The timeout path ends the call the same way a user stop does, on the main thread.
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
     * disconnect call
     */
    public void stopEcho() {
        logManager.logsForDebugging(TAG, "stopEcho()-STOPPED");
        // The echo flag is cleared before the hang-up, so openContactScreen's isEcho check no
        // longer sees an active echo call.
        AppHelper.getInstance().setEcho(false);
        disconnectCall();
    }

    /**
     * hangup all call
     */
    public void disconnectCall() {
        // The timer is cancelled first, so a manual hang-up does not leave a timeout pending that
        // would run stopEcho again.
        stopInviteTimer();
        MyLinphoneManager.getInstance().hangUpAllCall();
    }

    /**
     * method to stop invite timer
     */
    public void stopInviteTimer() {
        logManager.logsForDebugging(TAG, "stopInviteTimer()");
        if (inviteTimer != null) {
            // A cancelled Timer cannot schedule tasks again, so the field is cleared and
            // startInviteTimer creates a new Timer each time; calling this more than once does
            // nothing further.
            inviteTimer.cancel();
            inviteTimer = null;
        }
    }

    public void openContactScreen() {
        // An active echo call is ended before leaving, and the tabs are made clickable again.
        if (AppHelper.getInstance().isEcho()) {
            stopEcho();
        }
        HomeActivityNew.getInstance().enableTabCLick();
        // The selected voice takes precedence over the selected background. The analytics type is
        // "voice" or "bg" with that item's name, and with neither selected no screen opens.
        if (AppHelper.getInstance().selectedVoice != null) {
            Intent intent = new Intent(this, ContactActivity.class);
            appEventAnalytics.homeCallClick("voice", AppHelper.getInstance().selectedVoice.getName());
            startActivity(intent);
        } else if (AppHelper.getInstance().selectedbgsound != null) {
            Intent intent = new Intent(this, ContactActivity.class);
            appEventAnalytics.homeCallClick("bg", AppHelper.getInstance().selectedbgsound.getName());
            startActivity(intent);
        }
    }

    @Override
    public void onMessageReceived(String message) {

    }
}
