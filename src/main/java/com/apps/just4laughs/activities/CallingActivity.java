/*
 * Runs the screen for one outgoing SIP call with a voice effect or background ambience. On each
 * resume while no call is running, it asks a balance API. The reply then shows a low-credit dialog
 * or a device-removal dialog, or places the call through MyLinphoneManager with a SIP address and
 * a JSON user agent. Both are built from the saved app configuration and AppHelper's selected
 * voice or ambience. State callbacks flow into callStateChanged, which drives the invite timeout,
 * wake lock, controls, call timer and recents entry, and ends in finishCall, which clears the
 * selections and returns to HomeActivity after a delay. The receivers and service binding set up
 * on creation and resume are released in onDestroy.
 */
package com.apps.just4laughs.activities;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.IBinder;
import android.os.PowerManager;
import android.os.SystemClock;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ContextThemeWrapper;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.apps.just4laughs.R;
import com.apps.just4laughs.Service.ForgroundNotificationService;
import com.apps.just4laughs.Service.KillNotificationService;
import com.apps.just4laughs.adapter.CallingAdapter;
import com.apps.just4laughs.adapter.EmoticonAdapter;
import com.apps.just4laughs.database.JustForLaughsData;
import com.apps.just4laughs.events.AppEventAnalytics;
import com.apps.just4laughs.events.TPartyAnalytics;
import com.apps.just4laughs.helper.LinphoneMessageParser;
import com.apps.just4laughs.helper.NetworkReceiver;
import com.apps.just4laughs.linphone.MyCallStateChangeListener;
import com.apps.just4laughs.linphone.MyLinphoneManager;
import com.apps.just4laughs.models.Ambiences;
import com.apps.just4laughs.models.Appconfigurations;
import com.apps.just4laughs.models.Emoticon;
import com.apps.just4laughs.models.Message;
import com.apps.just4laughs.models.Recents;
import com.apps.just4laughs.models.Voices;
import com.apps.just4laughs.utils.ApiClient;
import com.apps.just4laughs.utils.ApiInterface;
import com.apps.just4laughs.utils.AppHelper;
import com.apps.just4laughs.utils.AppSharedPrefs;
import com.apps.just4laughs.utils.DebugLogManager;
import com.apps.just4laughs.utils.MyAppContext;
import com.bumptech.glide.Glide;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

import me.crosswall.lib.coverflow.core.CoverTransformer;
import me.crosswall.lib.coverflow.core.PagerContainer;

import org.linphone.BluetoothManager;
import org.linphone.LinphoneManager;
import org.linphone.PhoneStateChangedReceiver;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Calling screen activity
 */
public class CallingActivity extends AppCompatActivity implements View.OnClickListener,
        MyCallStateChangeListener {

    /**
     * Assigned in onCreate through setInstance, so getInstance returns the most recently created
     * calling screen, or null before the first onCreate; onDestroy leaves it as is.
     */
    private static CallingActivity instance;
    @SuppressLint("StaticFieldLeak")
    public static ImageView speaker_btn;
    /**
     * Id of the in-call notification that initNotificationService cancels when the screen is
     * created.
     */
    private static final int INCALL_NOTIF_ID = 2;
    private final String TAG = "CallingActivity:::";
    /**
     * Set true just before dialing and false on decline and in finishCall; onResume asks for the
     * balance (and so dials) only while it is false, so coming back to the screen mid-call does
     * not start a second call.
     */
    private boolean callIsInProgress = false;
    public boolean isCallTimerStarted = false;
    /**
     * isPause is the argument given to pauseOrResumeCall on a hold tap: it starts true, turns
     * false on CallPaused and true again on CallResuming, so the next tap follows the state the
     * call engine last confirmed. isMicMuted is flipped before each enableMic call.
     */
    private boolean isMicMuted = false, isPause = true;
    /**
     * Static pause flag: set true on CallPausing and false again on CallStreamsRunning.
     */
    public static boolean isPaused = false;
    /**
     * Delay in milliseconds before HomeActivity opens after finishCall(false): 5 * 1000 = 5000 ms.
     */
    private int callEndTimeout = 5 * 1000;
    /**
     * Delay for finishCall(true): 1 * 1000 = 1000 ms, used when the call never got going or was
     * declined before the timer showed.
     */
    private int callEndTimeoutWithoutWait = 1 * 1000;
    /**
     * 58 * 1000 = 58000 ms; the invite timer started on CallOutgoingInit ends the call with an
     * error if CallConnected has not stopped it by then.
     */
    private int inviteTimeout = 58 * 1000;
    private boolean isEffectApplied = false;
    /**
     * Last state handed to setIncallIcon, written under that method's lock.
     */
    private MyLinphoneManager.CallState mCurrentIncallIconState = MyLinphoneManager.CallState.CallIdle;
    /**
     * Forced back to false each time createUserAgent builds the agent, matching the recordCall
     * value of 0 sent there.
     */
    boolean isCallRecordingEnabled = false;
    /**
     * Set to "voice" or "ambience" by setSelectedItem; when both selections carry images the
     * ambience block runs second and its value wins.
     */
    private String callType;
    CallingAdapter mCallingAdapter;
    List<Ambiences> mAmbienceList;
    List<Voices> mVoicesList;
    /**
     * field is the wake lock level passed to newWakeLock and keeps its initial value unless the
     * reflective lookup in initVariables succeeds. selectedItempos is the pager index of the
     * chosen voice, written by updateIcons and restored when the call connects.
     */
    private int field = 0x00000020, selectedItempos = 0;
    /**
     * This class only ever sets it to false; the speaker tap reads it to decide between switching
     * to the loudspeaker and routing audio to the headset.
     */
    public static boolean isUsingBluetooth = false;
    /**
     * calldeclined is set by a decline tap and reset on every resume. calledtimerOn turns true
     * once a status update hides the message and shows the timer, and it makes a later decline use
     * the long end delay.
     */
    private boolean calldeclined = false, calledtimerOn = false;
    /*-----------------------------------------------------------------------------------------------------
     @Declaration NetworkReceiver and Phone state BroadcastReceiver
     -----------------------------------------------------------------------------------------------------*/
    NetworkReceiver networkChangedReceiver = new NetworkReceiver();
    /**
     * Both receivers are registered in onCreate and unregistered in onDestroy, so each must stay
     * the same instance for the life of the screen.
     */
    PhoneStateChangedReceiver phoneChangedReceiver = new PhoneStateChangedReceiver();
    /*-----------------------------------------------------------------------------------------------------
      @Declaration Views, IBinder service and Layout for the Layout
      ------------------------------------------------------------------------------------------------------*/
    private LinearLayout uiRlroot;
    private RelativeLayout callDeclineLayout;
    private ImageView call_decline_btn, mute_btn, hold_btn;
    private TextView callingNo;
    private NotificationManager mNM;
    private Notification mIncallNotif;
    private PendingIntent mNotifContentIntent;
    ViewPager pager;
    private JustForLaughsData justForLaughsData;
    private String name, number;
    public String callLogNumber;
    private ImageView selectedItem;
    public static boolean isSpeakerEnabled;

    /*-----------------------------------------------------------------------------------------------------
      @Declaration extras objects viz PowerManager, RecentCall, DebugLogManager, PowerManager, CharSequence, Ambiences and Voices
      ------------------------------------------------------------------------------------------------------*/
    private DebugLogManager debugLogManager;
    /**
     * java.util.Timer objects whose tasks run on background threads; each is cancelled and nulled
     * before a new one is scheduled, so at most one pending task of each kind exists.
     */
    private Timer callEndTimer, inviteTimer;
    private PowerManager powerManager;
    /**
     * Acquired on most in-call states only when not already held, and released only on CallError
     * and CallEnd.
     */
    private PowerManager.WakeLock wakeLock;
    /**
     * Holds the chronometer text last read by the tick listener before it is padded.
     */
    private CharSequence charSequence;
    private List<Emoticon> emoticonList;
    private EmoticonAdapter emoticonAdapter;
    /**
     * One Recents per screen: created in initVariables, filled in by createCallHistory before
     * dialing, given its duration in updateCallHistory, and stored through setRecent both times.
     */
    private Recents recentCallLog;
    private FirebaseAnalytics mFirebaseAnalytics;
    private TPartyAnalytics tPartyAnalytics;     //Appevents track
    private AppEventAnalytics appEventAnalytics;  //Appevents track
    /**
     * Kept so dismissAllAlerts can close the low-credit dialog if it is still showing.
     */
    private AlertDialog lowCreditsAlertDialog;

    /**
     * Called from onCreate so getInstance returns this screen.
     */
    private void setInstance(CallingActivity callingActivity) {
        instance = callingActivity;
    }

    /**
     * Returns the screen most recently set by onCreate; null until one has been created.
     */
    public static CallingActivity getInstance() {
        return instance;
    }

    /**
     * True after the user taps decline; onResume resets it to false.
     */
    public boolean isCalldeclined() {
        return calldeclined;
    }

    /**
     * Written by the decline tap and by onResume.
     */
    public void setCalldeclined(boolean calldeclined) {
        this.calldeclined = calldeclined;
    }

    /*  ------------------------------------------------------------------------------------------------------
              @onCreate Involves initialisation of all Views
      --------------------------------------------------------------------------------------------------------
    */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The title feature is requested before setContentView, because the platform rejects
        // window features once content is set; the screen also stays on for the whole call.
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_calling);
        debugLogManager = DebugLogManager.getInstance();
        appEventAnalytics = AppEventAnalytics.getInstance();
        tPartyAnalytics = TPartyAnalytics.getInstance();
        justForLaughsData = JustForLaughsData.instance();
        emoticonList = justForLaughsData.getEmoticons();
        // Registers this activity under the "CallingActivity" key in the shared context holder.
        MyAppContext.setInstance("CallingActivity", this);
        debugLogManager.logsForDebugging(TAG, "onCreate : ");

        setInstance(this);
        // Firebase is fetched with the application-level context held by MyAppContext rather than
        // this activity.
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(MyAppContext.getInstance());
        // initialise firebase analytics
        mFirebaseAnalytics.logEvent("calling_screen_opened", null);
        // Must run before the analytics calls below: number is only filled from the intent extras
        // here and is null until then.
        initVariables();
        // calling screen appevents and third party events
        appEventAnalytics.callAttempt(number);
        // Both analytics trackers record the attempt with the number taken from the intent.
        tPartyAnalytics.callAttempt(number);
        // initGUI must come before enableDisableControls, which uses the mute and hold buttons and
        // the emoticon adapter created there.
        initGUI();
        // Mute, hold and emoticons stay disabled until the CallConnected state enables them.
        enableDisableControls(false);
        //Starting NotificationService
        initNotificationService();
        // Register Network and phone state broadcast receiver
        registerNetworkChangedBroadcast();
    }

    // Requests the user's balance
    private void getBalance() {
        // Without a connection only a toast is shown; no call is placed and the screen stays open
        // until another resume retries.
        debugLogManager.logsForDebugging(TAG, "Get Balance request");

        if (AppHelper.getInstance().isInternetOn()) {
            callGetBalance();
        } else {
            Toast.makeText(this, getString(R.string.no_internet_connection), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Builds the balance request: the saved calling code gets a leading plus if it lacks one ("44"
     * becomes "+44", "+44" is unchanged), and the stored number with country code is
     * Base64-encoded by AppHelper.
     */
    private void callGetBalance() {
        /*get request*/
        JsonObject checkBalanceData = new JsonObject();
        String callingCode = AppSharedPrefs.getInstance().getCallingCode();
        if (!callingCode.startsWith("+")) {
            callingCode = "+" + callingCode;
        }
        String msisdnwithcountrycode = AppSharedPrefs.getInstance().getMsisdnwithcountrycode();
        checkBalanceData.addProperty("msisdn", AppHelper.getInstance().convertStringtoBase64(msisdnwithcountrycode));
        checkBalanceData.addProperty("calling_code", callingCode);
        hitGetBalance(checkBalanceData);
    }

    /**
     * Sends the request asynchronously through Retrofit; on Android its callbacks come back on the
     * main thread, so they may show dialogs directly.
     */
    private void hitGetBalance(JsonObject checkBalanceData) {
        Call<JsonObject> checkBalanceApi = ApiClient.getClient().create(ApiInterface.class).checkBalance(checkBalanceData);
        debugLogManager.logsForDebugging(TAG, "checkBalanceApi: - Request " + checkBalanceData.toString());
        checkBalanceApi.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                debugLogManager.logsForDebugging(TAG, "checkBalanceApi: - Response Code" + response.code());
                // body() is null for non-2xx responses.
                JsonObject jsonObject = response.body();
                // status stays empty when the body or its "status" key is missing, so such replies
                // match neither branch below: nothing is shown and no call is placed.
                String status = "";
                if (response != null && jsonObject != null) {
                    debugLogManager.logsForDebugging(TAG, "checkBalanceApi: - Response " + response.body().toString());
                    if (jsonObject.has("status"))
                        status = jsonObject.get("status").getAsString();
                }
                // On success any alertMessage is saved first; then showCreditScreen true opens the
                // dialog with the saved alert text (which may come from an earlier reply), while
                // false or a missing key goes on to dial.
                if (status.equalsIgnoreCase("success")) {
                    if (jsonObject.has("alertMessage")) {
                        String alertMessage = jsonObject.get("alertMessage").getAsString();
                        AppSharedPrefs.getInstance().setLowBalanceAlert(alertMessage);
                    }
                    if (jsonObject.has("showCreditScreen")) {
                        Boolean showCreditScreen = jsonObject.get("showCreditScreen").getAsBoolean();
                        if (showCreditScreen)
                            showLowCreditsAlert(AppSharedPrefs.getInstance().getLowBalanceAlert());
                        else
                            checkCurrentCallAndMakeNew();
                    } else {
                        checkCurrentCallAndMakeNew();
                    }
                } else if (!status.isEmpty() && status.equalsIgnoreCase("remove")) {
                    AppHelper.getInstance().showRemoveDeviceDialog(getString(R.string.device_remove), CallingActivity.this);
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                debugLogManager.logsForDebugging(TAG, "checkBalanceApi: - Response::onFailure");
                appEventAnalytics.apiFailure("checkBalanceApi: ", t.getMessage() + "");
                tPartyAnalytics.apiFailure("checkBalanceApi: ", t.getMessage() + "");
                // A transport failure is logged to both trackers and the call is still attempted.
                checkCurrentCallAndMakeNew();
            }
        });
    }

    /**
     * Does nothing, and so leaves the screen without a call, when the message is null or the
     * activity is finishing. The dialog cannot be cancelled and offers only the recharge button.
     */
    private void showLowCreditsAlert(String message) {
        if (message != null && !isFinishing()) {
            debugLogManager.logsForDebugging(TAG, "showLowCreditsAlert()::" + message);
            AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.LowBalanceAlertDialogStyle));
            builder.setCancelable(false);
            builder.setMessage(message);
            builder.setPositiveButton(getResources().getString(R.string.recharge), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    openRechargeScreen();
                    dialog.dismiss();
                }
            });
            lowCreditsAlertDialog = builder.create();
            lowCreditsAlertDialog.show();
            // The positive button exists only after show(), so its colour is set last.
            lowCreditsAlertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.colorPrimary));
        }
    }

    /**
     * Finishing here triggers onDestroy, which hangs up any call and stops the foreground service.
     */
    private void openRechargeScreen() {
        startActivity(new Intent(this, RechargeActivity.class));
        finish();
    }

    /**
     * Dismisses the low-credit dialog only when it exists and is still showing.
     */
    private void dismissAllAlerts() {
        if (lowCreditsAlertDialog != null && lowCreditsAlertDialog.isShowing()) {
            lowCreditsAlertDialog.dismiss();
        }
    }

    /**
     * Chooses the layout from AppHelper's selections. A voice with an image URL shows the
     * swipeable voice pager. An ambience with an image URL shows a single static image. If both
     * are set, the ambience block runs second and replaces the adapter, callType and visibility.
     * If neither is set, mCallingAdapter and pager stay null.
     */
    private void setSelectedItem() {
        Voices selectedVoice = AppHelper.getInstance().selectedVoice;
        Ambiences ambiences = AppHelper.getInstance().selectedbgsound;
        if (selectedVoice != null && selectedVoice.getImage_url() != null && !selectedVoice.getImage_url().isEmpty()) {
            Glide.with(this).load(selectedVoice.getImage_url()).placeholder(R.drawable.image_default_profile).into(selectedItem);
            mCallingAdapter = new CallingAdapter(this, "voice");
            callType = "voice";
            selectedItem.setVisibility(View.GONE);
            findViewById(R.id.voice_pager_container).setVisibility(View.VISIBLE);
            debugLogManager.logsForDebugging(TAG, "setselectedItem()");
            setCallingVoiceAdapter();
        }
        if (ambiences != null && ambiences.getImage_url() != null && !ambiences.getImage_url().isEmpty()) {
            Glide.with(this).load(ambiences.getImage_url()).placeholder(R.drawable.image_default_profile).into(selectedItem);
            mCallingAdapter = new CallingAdapter(this, "ambience");
            callType = "ambience";
            findViewById(R.id.voice_pager_container).setVisibility(View.GONE);
            selectedItem.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Only usable after setCallingVoiceAdapter has assigned pager, which happens only on the voice
     * path.
     */
    public void setPagerIndex(int position) {
        pager.setCurrentItem(position);
    }

    /**
     * Gives the same adapter to the cover-flow pager and to a second ViewPager. Setting the
     * offscreen limit to the page count keeps a child view for every page, so the alpha loops in
     * updateIcons and highlightSelectedIcon find all pages.
     */
    private void setCallingVoiceAdapter() {
        pager = ((PagerContainer) findViewById(R.id.voice_pager_container)).getViewPager();
        debugLogManager.logsForDebugging(TAG, "setCallingVoiceAdapter()");
        pager.setAdapter(mCallingAdapter);
        pager.setOffscreenPageLimit(mCallingAdapter.getCount());
        ViewPager callingVp_viewPager = findViewById(R.id.activity_callingVp_viewPager);
        callingVp_viewPager.setAdapter(mCallingAdapter);
        callingVp_viewPager.setOffscreenPageLimit(mCallingAdapter.getCount());
        pager.setClipChildren(false);

        // On each page change, the voice at that index in getAllVoices becomes the selection
        // unless its name already matches the current one (case-insensitive). updateIcons then
        // re-highlights the page and sends the DTMF code.
        pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            private int pos = 0;

            @Override
            public void onPageSelected(int position1) {
                debugLogManager.logsForDebugging(TAG, "onPageSelected" + position1);
                pos = position1;
                List<Voices> voiceList = JustForLaughsData.instance().getAllVoices();
                // Assumes pager positions line up one to one with the order of getAllVoices.
                if (AppHelper.getInstance().selectedVoice !=null && AppHelper.getInstance().selectedVoice.getName().equalsIgnoreCase(voiceList.get(pos).getName())){
                    debugLogManager.logsForDebugging(TAG, "onPageSelected no change" + voiceList.get(position1).getName());
                }else{
                    AppHelper.getInstance().setSelectedVoice(voiceList.get(position1));
                    debugLogManager.logsForDebugging(TAG, "onPageSelected" + voiceList.get(position1).getName());
                }
                updateIcons(position1);


            }

            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
        // Applies the cover-flow transform to each page. The initial page is selectedItempos,
        // which is 0 on a fresh screen.
        pager.setPageTransformer(false, new CoverTransformer(0.3f, 0.0f, 0.0f, 0.0f));
        pager.setCurrentItem(selectedItempos);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs each time the screen becomes visible; the matching stop happens only in onDestroy.
        startFrogroundService();
    }

    /*--------------------------------------------------------------------------------------------------------
    @Method Initializing Objects and variables
      --------------------------------------------------------------------------------------------------------*/

    private void initVariables() {
        // Marks a call screen as running in the shared helper; onDestroy sets it back to false.
        AppHelper.getInstance().isRunningCall = true;
        debugLogManager = DebugLogManager.getInstance();
        mVoicesList = JustForLaughsData.instance().getAllVoices();
        mAmbienceList = JustForLaughsData.instance().getAllAmbiences();
        recentCallLog = new Recents();
        try {
            // Any failure of the reflective lookup is swallowed, leaving field at its initial
            // value for the wake lock below.
            field = PowerManager.class.getClass().getField("PROXIMITY_SCREEN_OFF_WAKE_LOCK").getInt(null);
        } catch (Throwable ignored) {
        }
        powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // The wake lock is created here but only acquired by call-state callbacks.
        wakeLock = powerManager.newWakeLock(field, getLocalClassName());
        name = "";
        number = "";
        // These defaults hold only when no extras arrive; with extras, Bundle.getString returns
        // null for any missing key.
        callLogNumber = " ";
        Bundle callinginfo = getIntent().getExtras();
        if (callinginfo != null) {
            number = callinginfo.getString("number");
            name = callinginfo.getString("name");
            callLogNumber = callinginfo.getString("displaynumber");
            Log.i(TAG, "Contact number : " + number + " Name : " + name + "call Log Number :" + callLogNumber);
        }
    }


    /*----------------------------------------------------------------------------------------------------------------------------------
     @Method Initializing Layout objects and attaching to onClick Object. Also Assigning values to name to be reflected in Call screen
     ----------------------------------------------------------------------------------------------------------------------------------*/

    private void initGUI() {
        // Initial view setup. The translucent layer shown here covers the screen until
        // CallConnected hides it, and finishCall shows it again.
        uiRlroot = (LinearLayout) findViewById(R.id.calling_screen_layout);
        callDeclineLayout = (RelativeLayout) findViewById(R.id.callDeclineLayout);
        findViewById(R.id.trans_layer).setAlpha((float) 0.4);
        findViewById(R.id.trans_layer).setVisibility(View.VISIBLE);
        selectedItem = (ImageView) findViewById(R.id.selectedItem);
        // setSelectedItem loads images into selectedItem, so that view must be found first.
        setSelectedItem();
        hold_btn = (ImageView) findViewById(R.id.callHold);
        hold_btn.setOnClickListener(this);
        speaker_btn = (ImageView) findViewById(R.id.callSpeaker);
        speaker_btn.setOnClickListener(this);
        mute_btn = (ImageView) findViewById(R.id.callMute);
        mute_btn.setOnClickListener(this);
        callingNo = (TextView) findViewById(R.id.calling_no);
        call_decline_btn = (ImageView) findViewById(R.id.callDecline);
        call_decline_btn.setOnClickListener(this);
        callDeclineLayout.setOnClickListener(this);
        emoticonAdapter = new EmoticonAdapter(this);
        emoticonAdapter.setEmoticonList(emoticonList);
        RecyclerView emoticonRecycler = (RecyclerView) findViewById(R.id.emoticon_recycler);
        emoticonRecycler.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        emoticonRecycler.setAdapter(emoticonAdapter);
        // These are made clickable here, but onCreate's enableDisableControls(false) right after
        // initGUI disables mute and hold again until the call connects.
        hold_btn.setClickable(true);
        speaker_btn.setClickable(true);
        mute_btn.setClickable(true);
        // A non-empty contact name is shown; otherwise the raw number is shown.
        if (name != null && !name.isEmpty()) {
            callingNo.setText(name);
        } else {
            callingNo.setText(number);
        }

    }


    /*--------------------------------------------------------------------------------------------------------
       @Method Initializing Bluetooth Service for Audio Call using BluetoothHeadset
      --------------------------------------------------------------------------------------------------------*/
    private void initBluetoothService() {
        // Starts Bluetooth setup only when no headset is available yet, then routes audio to the
        // headset if one is available afterwards.
        if (!BluetoothManager.getInstance().isBluetoothHeadsetAvailable()) {
            BluetoothManager.getInstance().initBluetooth();
        }
        debugLogManager.logsForDebugging(TAG, "initBluetoothService : isBluetoothHeadsetAvailable : " + BluetoothManager.getInstance().isBluetoothHeadsetAvailable());
        if (BluetoothManager.getInstance().isBluetoothHeadsetAvailable()) {
            BluetoothManager.getInstance().routeAudioToBluetooth();
        }
    }

    /*----------------------------------------------------------------------------------------------------------------------------------
      @Method Cancels any previous in-call notification
      ----------------------------------------------------------------------------------------------------------------------------------*/
    private void initNotificationService() {
        // Clears any in-call notification left under INCALL_NOTIF_ID.
        Context context = this;
        mNM = (NotificationManager) context.getSystemService(NOTIFICATION_SERVICE);
        mNM.cancel(INCALL_NOTIF_ID);

    }
    /*----------------------------------------------------------------------------------------------------------------------------------
           @Method Disables the controls and returns to the home screen after a short or a longer delay.
           Invoked by CallEnd/CallError and from Invite waitTimer when call times out.
           ----------------------------------------------------------------------------------------------------------------------------------*/

    public void finishCall(final boolean shouldFinishWithoutWait) {
        // Can be called from the invite timer thread and from call callbacks, so the view work
        // runs through runOnUiThread. The voice and ambience selections are cleared and the
        // speaker turned off before that.
        clearAllSelections();
        MyLinphoneManager.getInstance().enableSpeaker(false);
        debugLogManager.logsForDebugging(TAG, "disconnectCall without wait : " + shouldFinishWithoutWait);
        this.runOnUiThread(new Runnable() {
            public void run() {
                uiRlroot.setOnTouchListener(null);
                enableDisableControls(false);
                enableDisableSpeakerDeclineControl(false);
                findViewById(R.id.trans_layer).setAlpha((float) 0.4);
                findViewById(R.id.trans_layer).setVisibility(View.VISIBLE);

                // Cancelling an earlier end timer means only the last finishCall decides when and
                // how HomeActivity opens; for example, a decline followed by CallEnd keeps only
                // the second schedule.
                if (callEndTimer != null) {
                    callEndTimer.cancel();
                    callEndTimer = null;
                }
                callIsInProgress = false;
                stopInviteTimer();
                // With true, HomeActivity opens after 1 s and gets callerName (the name, or the
                // number if the name is empty) and callerambience; with false it opens after 5 s
                // with no extras.
                if (shouldFinishWithoutWait) {
                    callEndTimer = new Timer();
                    callEndTimer.schedule(new TimerTask() {

                        @Override
                        public void run() {
                            debugLogManager.logsForDebugging(TAG, "finish without Wait");
                            Intent i = new Intent(CallingActivity.this, HomeActivity.class);
                            CallingActivity.this.finish();
                            if (name != null && !name.isEmpty()) {
                                i.putExtra("callerName", name);
                            } else {
                                i.putExtra("callerName", number);
                            }
                            Ambiences ambiences = AppHelper.getInstance().selectedbgsound;
                            if (ambiences != null && ambiences.getName() != null) {
                                i.putExtra("callerambience", ambiences.getName());
                            } else {
                                i.putExtra("callerambience", "");
                            }
                            CallingActivity.this.startActivity(i);
                        }
                    }, callEndTimeoutWithoutWait);
                } else {
                    callEndTimer = new Timer();
                    callEndTimer.schedule(new TimerTask() {

                        @Override
                        public void run() {
                            debugLogManager.logsForDebugging(TAG, "finish after Wait");
                            Intent i = new Intent(CallingActivity.this, HomeActivity.class);
                            CallingActivity.this.finish();
                            CallingActivity.this.startActivity(i);
                        }
                    }, callEndTimeout);
                }

            }
        });
    }

    /*-------------------------------------------------------------------------------------------------------------------------------------
@Method Enables Speaker Button and Call Decline Button Layout
--------------------------------------------------------------------------------------------------------------------------------------*/

    private void enableDisableSpeakerDeclineControl(boolean enable) {
        // After the loop, callDeclineIcon is the last child of the decline layout, or null if the
        // layout has no children.
        debugLogManager.logsForDebugging(TAG, "decline container size" + callDeclineLayout.getChildCount());
        View callDeclineIcon = null;
        for (int i = 0; i < callDeclineLayout.getChildCount(); i++) {
            View v = callDeclineLayout.getChildAt(i);
            callDeclineIcon = v;
        }
        // Enabling restores the speaker listener, full layout alpha and the icon's enabled state.
        // Disabling removes the speaker listener, disables the icon and dims both the speaker and
        // the layout to 0.5.
        if (enable == true) {
            speaker_btn.setOnClickListener(this);
            callDeclineLayout.setAlpha(1);
            if (callDeclineIcon != null)
                callDeclineIcon.setEnabled(enable);
        } else {
            speaker_btn.setOnClickListener(null);
            if (callDeclineIcon != null)
                callDeclineIcon.setEnabled(enable);
            speaker_btn.setAlpha((float) 0.5);
            callDeclineLayout.setAlpha((float) 0.5);
        }
    }

    /*--------------------------------------------------------------------------------------------------------
    @Method Starts invite timer after clicking on call during init. Starts timer for 58 seconds
      --------------------------------------------------------------------------------------------------------*/
    private void startInviteTimer() {

        // Cancels any pending invite timer first, so repeated CallOutgoingInit states never leave
        // two timeouts running.
        debugLogManager.logsForDebugging(TAG, "start invite timer");
        stopInviteTimer();

        inviteTimer = new Timer();
        inviteTimer.schedule(new TimerTask() {

            @Override
            public void run() {
                // Runs on the Timer's thread; both calls below post their view changes to the UI
                // thread themselves.
                debugLogManager.logsForDebugging(TAG, "invite timer expired");
                updateCallStatusMessage(getString(R.string.error_in_call));
                debugLogManager.logsForDebugging(TAG, "finishing call : invite timer expired");

                finishCall(false);
            }
        }, inviteTimeout);
    }

    /*--------------------------------------------------------------------------------------------------------
    @Method Invoked when the call is connected or finished.
      --------------------------------------------------------------------------------------------------------*/
    public void stopInviteTimer() {
        // Called once the call connects and from finishCall, so a timeout cannot end a call that
        // already connected or finished.
        Log.i(TAG, "stop invite timer");
        if (inviteTimer != null) {
            inviteTimer.cancel();
            inviteTimer = null;
        }
    }

    /*----------------------------------------------------------------------------------------------------------------------------------
     @Method Performs appropriate action on layout element. switches between onClick for different elements
     ----------------------------------------------------------------------------------------------------------------------------------*/
    @Override
    public void onClick(View v) {
        // A tap whose view id matches none of the cases, such as the decline layout itself, does
        // nothing here.
        switch (v.getId()) {
            case R.id.callDecline:
                debugLogManager.logsForDebugging(TAG, "finishing call : callDecline");
                // Decline hangs up every call and clears callIsInProgress at once. The end delay
                // then depends on calledtimerOn: 5 s if the timer had been shown, 1 s otherwise.
                // calledtimerOn is cleared after the long path.
                setCalldeclined(true);
                MyLinphoneManager.getInstance().hangUpAllCall();
                callIsInProgress = false;

                updateCallStatusMessage(getString(R.string.call_end));
                if (calledtimerOn) {
                    finishCall(false);
                    calledtimerOn = false;
                } else {
                    finishCall(true);
                }
                break;
            case R.id.callHold:
                // isPause is true until CallPaused arrives and true again after CallResuming, so
                // taps alternate between pause and resume.
                MyLinphoneManager.getInstance().pauseOrResumeCall(isPause);
                break;
            case R.id.callMute:
                Log.i(TAG, "Mute state : " + isMicMuted);
                // The flag is flipped before it is passed to enableMic, and the active mute icon
                // is shown while it is true.
                isMicMuted = !isMicMuted;
                MyLinphoneManager.getInstance().enableMic(isMicMuted);

                if (isMicMuted) {
                    mute_btn.setImageResource(R.drawable.call_mute_active);
                } else {
                    mute_btn.setImageResource(R.drawable.call_mute);
                }
                break;
            case R.id.callSpeaker:
                // With a headset available, taps alternate between the loudspeaker (when
                // isUsingBluetooth is set) and routing to Bluetooth; the Bluetooth branch leaves
                // the icon unchanged. Without a headset the speaker state simply toggles along
                // with its icon.
                if (BluetoothManager.getInstance().isBluetoothHeadsetAvailable()) {
                    Log.i(TAG, "click speaker : isBluetoothHeadsetAvailable" + BluetoothManager.getInstance().isBluetoothHeadsetAvailable());
                    if (isUsingBluetooth) {
                        debugLogManager.logsForDebugging(TAG, "click speaker : isUsingBluetooth : " + isUsingBluetooth);
                        isUsingBluetooth = false;
                        isSpeakerEnabled = true;
                        debugLogManager.logsForDebugging(TAG, "click speaker : enabling speaker : ");
                        MyLinphoneManager.getInstance().enableSpeaker(isSpeakerEnabled);
                        speaker_btn.setImageResource(R.drawable.call_speaker_active);
                    } else {
                        isSpeakerEnabled = false;
                        debugLogManager.logsForDebugging(TAG, "click speaker : enabling bluetooth : ");
                        BluetoothManager.getInstance().routeAudioToBluetooth();
                    }
                } else {
                    Log.i(TAG, "Speaker state : " + isSpeakerEnabled);
                    isSpeakerEnabled = !isSpeakerEnabled;
                    MyLinphoneManager.getInstance().enableSpeaker(isSpeakerEnabled);
                    if (isSpeakerEnabled) {
                        speaker_btn.setImageResource(R.drawable.call_speaker_active);
                    } else {
                        speaker_btn.setImageResource(R.drawable.call_speaker);
                    }
                }
                break;
        }
    }

    // Back navigation is blocked during a call
    @Override
    public void onBackPressed() {
    }

    @Override
    protected void onStop() {
        // Only logs; the call keeps running while the screen is hidden.
        debugLogManager.logsForDebugging(TAG, "onStop : ");
        super.onStop();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        // Binds the kill-notification service on every resume and clears the declined flag. Only
        // when no call is in progress does it start the balance check that leads to dialing, which
        // makes the first resume after onCreate place the call.
        super.onResume();
        startKillNotiService();
        debugLogManager.logsForDebugging(TAG, "onResume : ");
        setCalldeclined(false);

        if (!callIsInProgress) {
            getBalance();
        }
    }

    /*-----------------------------------------------------------------------------------------------------------
    @Handles On CallStateAlterations. SIP Call State changes
       ---------------------------------------------------------------------------------------------------------*/
    public void callStateChanged(MyLinphoneManager.CallState mCallState, String message) {
        // Notification state is refreshed first, then each state updates timers, wake lock,
        // controls or history; states without a case only log.
        debugLogManager.logsForDebugging(TAG, "callStateChanged : " + mCallState.toString() + " message : " + message);
        refreshCallStateIcons(mCallState);
        switch (mCallState) {
            case CallOutgoingInit:
                // The 58 s invite timeout starts when the outgoing call begins, and the wake lock
                // is taken from this point on.
                startInviteTimer();
                if (!wakeLock.isHeld())
                    wakeLock.acquire();
                break;
            case CallOutgoingRinging:
                if (!wakeLock.isHeld())
                    wakeLock.acquire();
                break;
            // On connect, both trackers record the call. On the UI thread the cover layer is
            // hidden, the pager is rebound and set back to the chosen voice, the invite timer
            // stopped, the controls enabled and the call timer started.
            case CallConnected:
                appEventAnalytics.callConnected(number);
                tPartyAnalytics.callConnected(number);
                this.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        findViewById(R.id.trans_layer).setVisibility(View.GONE);
                        if (pager != null) {
                            debugLogManager.logsForDebugging(TAG, "setselectedItem()");
                            pager.setAdapter(mCallingAdapter);
                            pager.setCurrentItem(selectedItempos);
                        }

                        stopInviteTimer();
                        enableDisableControls(true);
                        registerCallDurationTimer();
                    }
                });
                if (!wakeLock.isHeld())
                    wakeLock.acquire();
                break;
            case CallStreamsRunning:
                isPaused = false;
                debugLogManager.logsForDebugging(TAG, "streams running");
                if (!wakeLock.isHeld())
                    wakeLock.acquire();
                break;

            // Pausing shows the hold icon and the on-hold text; updateCallStatusMessage displays
            // that text as is because it matches the on_hold string.
            case CallPausing:
                if (!wakeLock.isHeld())
                    wakeLock.acquire();
                isPaused = true;
                hold_btn.setImageResource(R.drawable.call_hold_active);
                updateCallStatusMessage(getString(R.string.on_hold));
                break;
            // Setting isPause to false makes the next hold tap resume the call.
            case CallPaused:
                if (!wakeLock.isHeld())
                    wakeLock.acquire();
                isPause = false;
                hold_btn.setImageResource(R.drawable.call_hold_active);
                break;
            // Resuming sends an empty status, which hides the status text and shows the timer
            // again, and reapplies the stored speaker state.
            case CallResuming:
                if (!wakeLock.isHeld())
                    wakeLock.acquire();
                isPause = true;
                updateCallStatusMessage("");
                MyLinphoneManager.getInstance().enableSpeaker(isSpeakerEnabled);
                hold_btn.setImageResource(R.drawable.call_hold);
                break;
            // Errors are logged to Firebase with the message. The wake lock is released, the
            // status and recents entry updated, the screen ends after 5 s and the error is
            // reported to the server.
            case CallError:
                Bundle callError = new Bundle();
                callError.putString("message", message);
                mFirebaseAnalytics.logEvent("call_error", callError);
                debugLogManager.logsForDebugging(TAG, "finishing call : callocallerror");
                if (wakeLock.isHeld())
                    wakeLock.release();
                updateCallStatusMessage(message);
                updateCallHistory();
                finishCall(false);
                submitCallError(message);
                break;
            // A normal end releases the wake lock, writes the call duration to recents, shows the
            // mapped end message and returns home after 5 s.
            case CallEnd:
                debugLogManager.logsForDebugging(TAG, "finishing call : callocallend");
                if (wakeLock.isHeld())
                    wakeLock.release();
                updateCallHistory();
                updateCallStatusMessage(message);
                finishCall(false);
                break;
            default:
                break;

        }
    }

    /**
     * Sends the user id, the SIP error text and the saved calling code, and records the error with
     * both trackers.
     */
    private void submitCallError(String message) {
        JsonObject submitCallErrorData = new JsonObject();
        String userId = AppSharedPrefs.getInstance().getUserId();
        submitCallErrorData.addProperty("uid", userId);
        submitCallErrorData.addProperty("message", message);
        submitCallErrorData.addProperty("calling_code", AppSharedPrefs.getInstance().getCallingCode());
        appEventAnalytics.callError(number, message);
        tPartyAnalytics.callError(number, message);
        hitSubmitCallErrorApi(submitCallErrorData);
    }

    /**
     * Fire-and-forget: a response is ignored and only a transport failure is logged to the
     * trackers.
     */
    private void hitSubmitCallErrorApi(JsonObject submitCallErrorData) {
        Call<JsonObject> submitCallError = ApiClient.getClient().create(ApiInterface.class).submitCallError(submitCallErrorData);
        debugLogManager.logsForDebugging(TAG, "submitCallErrorApi: - Request " + submitCallErrorData.toString());
        submitCallError.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                appEventAnalytics.apiFailure("submitCallErrorApi: ", t.getMessage() + "");
                tPartyAnalytics.apiFailure("submitCallErrorApi: submitCallErrorData.toString()-", t.getMessage() + "");
            }
        });
    }

    /*-----------------------------------------------------------------------------------------------------------
@Updates Call History in the Recents Database with the call duration
@Method invoked during CallEnd and CallError from onCallStateChanged
   ---------------------------------------------------------------------------------------------------------*/
    private void updateCallHistory() {
        // Duration comes from the chronometer base. For example, 125000 ms gives minutes 2 and
        // seconds 5, so "2 mins 5 secs"; 45000 gives "45 secs"; 120000 gives "2 mins"; 500 gives
        // "0 secs". Hours fold into minutes, so 3700000 gives "61 mins 40 secs". If the timer
        // never started, the duration is "0".
        AppHelper.getInstance().setFromCallingActivity(true);
        if (isCallTimerStarted) {
            Chronometer callTimer = findViewById(R.id.callTimer);
            long millis = SystemClock.elapsedRealtime() - callTimer.getBase();
            debugLogManager.logsForDebugging(TAG, "elapsed millis::" + millis);
            if (millis > 0) {
                long seconds = TimeUnit.MILLISECONDS.toSeconds(millis)
                        - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millis));
                long minutes = TimeUnit.MILLISECONDS.toMinutes(millis);
                if (minutes == 0 || seconds == 0) {
                    if (minutes == 0) {
                        recentCallLog.setDuration((seconds + " secs"));
                    } else if (seconds == 0) {
                        recentCallLog.setDuration((minutes + " mins"));
                    }
                } else {
                    recentCallLog.setDuration((minutes + " " + "mins" + " " + seconds + " " + "secs"));
                }
            } else {
                recentCallLog.setDuration("0");
            }
        } else {
            recentCallLog.setDuration("0");
        }
        debugLogManager.logsForDebugging(TAG, "reached end");
        // Stores the same Recents object that createCallHistory already stored, now with its
        // duration.
        JustForLaughsData.instance().setRecent(recentCallLog);
    }

    /*-----------------------------------------------------------------------------------------------------------
    @Creates the Recents entry for the current call
       ---------------------------------------------------------------------------------------------------------*/

    private void createCallHistory(boolean isDemoCall, String msisdn) {
        // The timestamp is whole seconds since the epoch, as text. The entry records callLogNumber
        // (the display number from the intent), and uses the name when present, otherwise that
        // number, as the user name.
        String timeStamp = Long.valueOf(System.currentTimeMillis() / 1000).toString();
        recentCallLog.setDemoCall(isDemoCall);
        recentCallLog.setMsisdn(callLogNumber);
        recentCallLog.setCallLogId("");
        if (name != null && !name.isEmpty()) {
            recentCallLog.setUserName(name);
        } else {
            recentCallLog.setUserName(callLogNumber);
        }
        // The date uses the fixed pattern yyyy/MM/dd, and the time uses the default locale's short
        // time style.
        @SuppressLint("SimpleDateFormat") DateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd");
        Date date = new Date();
        String todayDate = dateFormat.format(date);
        String callTime = DateFormat.getTimeInstance(DateFormat.SHORT).format(date);
        recentCallLog.setCreatedDate(todayDate);
        recentCallLog.setCallTime(callTime);
        recentCallLog.setTimeStamp(timeStamp);
        JustForLaughsData.instance().setRecent(recentCallLog);
    }


    /*----------------------------------------------------------------------------------------------------------------------------------
      @Method  Refreshes CallStateIcon whether it should be Active or Paused etc
      ----------------------------------------------------------------------------------------------------------------------------------*/
    private void refreshCallStateIcons(MyLinphoneManager.CallState mCallState) {


        // Maps call states to notification states: CallStreamsRunning counts as resuming and
        // CallIdle as connected; any other state leaves the notification state unchanged.
        switch (mCallState) {
            case CallConnected:
                setIncallIcon(MyLinphoneManager.CallState.CallConnected);
                break;
            case CallStreamsRunning:
                setIncallIcon(MyLinphoneManager.CallState.CallResuming);
                break;
            case CallPaused:
                setIncallIcon(MyLinphoneManager.CallState.CallPaused);
                break;
            case CallResuming:
                setIncallIcon(MyLinphoneManager.CallState.CallResuming);
                break;
            case CallEnd:
                setIncallIcon(MyLinphoneManager.CallState.CallEnd);
                break;
            case CallIdle:
                setIncallIcon(MyLinphoneManager.CallState.CallConnected);
                break;
            default:
                break;
        }
    }
    /*----------------------------------------------------------------------------------------------------------------------------------
    @Method set appropriate icon
    ----------------------------------------------------------------------------------------------------------------------------------*/

    private synchronized void setIncallIcon(MyLinphoneManager.CallState mState) {
        // Synchronized because call states may arrive from more than one thread. Connected and
        // resuming share the active text, and paused uses the paused text.
        mCurrentIncallIconState = mState;
        switch (mState) {
            case CallConnected:


                showNotification(R.mipmap.ic_launcher, R.string.incall_notif_active);
                break;
            case CallPaused:
                showNotification(R.mipmap.ic_launcher, R.string.incall_notif_paused);
                break;
            case CallResuming:
                showNotification(R.mipmap.ic_launcher, R.string.incall_notif_active);
                break;
            default:
                break;

        }
    }

    /*----------------------------------------------------------------------------------------------------------------------------------
@Method Logs the in-call notification request; no notification is posted
----------------------------------------------------------------------------------------------------------------------------------*/
    private void showNotification(int icon, int text) {
        Log.i(TAG, "showing incall notification");
        Intent notificationIntent = new Intent(this, CallingActivity.class);
    }


    /**
     * BIND_AUTO_CREATE creates the service if needed; onDestroy unbinds through the same
     * connection.
     */
    private void startKillNotiService() {
        Intent intent = new Intent(this, KillNotificationService.class);
        bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
    }


    /**
     * Once bound, the connection asks the service to start itself, so it keeps running as a
     * started service after this screen unbinds.
     */
    final ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            Intent in = new Intent(CallingActivity.this, KillNotificationService.class);
            ((KillNotificationService.KillBinder) service).service.startService(in);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            debugLogManager.logsForDebugging(TAG, "service disconnected");
        }

    };


    /**
     * Dialing sequence: the call engine must be ready, no call may be in progress, and the saved
     * configuration JSON must give a server IP and port. Otherwise a status is shown and the
     * screen finishes (1 s for config or engine problems, 5 s for busy). A recents entry is
     * created first only when number is non-empty and not the text "null".
     */
    public void checkCurrentCallAndMakeNew() {

        debugLogManager.logsForDebugging(TAG, "Initiate call");
        if (MyLinphoneManager.getInstance().isServiceReady()) {
            if (!callIsInProgress) {
                if (number != null && !number.isEmpty() && !number.equalsIgnoreCase("null"))
                    createCallHistory(false, number);
                Gson gson = new Gson();
                Appconfigurations appConfig = gson.fromJson(AppSharedPrefs.getInstance().getAppConfiguration(), Appconfigurations.class);
                if (appConfig == null || appConfig.getCalling_server_ip() == null || appConfig.getCalling_server_port() == null) {
                    debugLogManager.logsForDebugging(TAG, "finishing call : call not allowed");
                    updateCallStatusMessage("Call not allowed");
                    finishCall(true);
                } else {
                    // Registers this screen for state callbacks and sets the user agent before
                    // marking the call in progress and dialing.
                    MyLinphoneManager.getInstance();
                    MyLinphoneManager.addCallStateListener(this);
                    final String userAgent = createUserAgent();
                    MyLinphoneManager.getInstance().setUserAgent(userAgent);
                    callIsInProgress = true;
                    AppHelper.getInstance().isClearSelection = true;
                    Voices voices = AppHelper.getInstance().selectedVoice;
                    Ambiences bgSound = AppHelper.getInstance().selectedbgsound;
                    if (voices != null && voices.getShort_code() != null) {
                        if (appConfig.getHmp_short_code() != null) {
                            String voiceCode = voices.getShort_code();
                            String sipAddress = "sip:" + appConfig.getHmp_short_code() + voiceCode + this.number + "@" + appConfig.getCalling_server_ip()
                                    + ":" + appConfig.getCalling_server_port();
                            debugLogManager.logsForDebugging(TAG, "voice address-" + sipAddress);
                            MyLinphoneManager.getInstance().makeCall(sipAddress);
                            refreshCallStateIcons(MyLinphoneManager.CallState.CallIdle);
                        } else if (appConfig.getPrank_short_code() != null) {
                            String sipAddress = "sip:" + appConfig.getPrank_short_code() + this.number + "@" + appConfig.getCalling_server_ip()
                                    + ":" + appConfig.getCalling_server_port();
                            MyLinphoneManager.getInstance().makeCall(sipAddress);
                            refreshCallStateIcons(MyLinphoneManager.CallState.CallIdle);
                        } else {
                            debugLogManager.logsForDebugging(TAG, "finishing call : short code = null");
                            updateCallStatusMessage("Call not allowed");
                            finishCall(true);
                        }
                    } else {
                        // An ambience call, used only when no voice short code is selected, dials
                        // the prank short code followed by the number at the same server and port.
                        if (bgSound != null && bgSound.getShort_code() != null) {
                            debugLogManager.logsForDebugging(TAG, "background call" + bgSound.getShort_code() + " check-" + appConfig.getPrank_short_code());
                            if (appConfig.getPrank_short_code() != null) {
                                String sipAddress = "sip:" + appConfig.getPrank_short_code() + this.number + "@" + appConfig.getCalling_server_ip()
                                        + ":" + appConfig.getCalling_server_port();
                                MyLinphoneManager.getInstance().makeCall(sipAddress);
                                refreshCallStateIcons(MyLinphoneManager.CallState.CallIdle);
                            } else if (appConfig.getPrank_short_code() != null) {
                                String sipAddress = "sip:" + appConfig.getPrank_short_code() + this.number + "@" + appConfig.getCalling_server_ip()
                                        + ":" + appConfig.getCalling_server_port();
                                MyLinphoneManager.getInstance().makeCall(sipAddress);
                                refreshCallStateIcons(MyLinphoneManager.CallState.CallIdle);
                            } else {
                                debugLogManager.logsForDebugging(TAG, "finishing call : short code = null");
                                updateCallStatusMessage("Call not allowed");
                                finishCall(true);
                            }
                        }

                    }
                }
            } else {
                // Reached when a call is already in progress; the screen reports busy and finishes
                // after 5 s.
                debugLogManager.logsForDebugging(TAG, "finishing call : busy here");
                updateCallStatusMessage("Busy here");
                finishCall(false);
            }
        } else {
            // The call engine is not ready: both trackers log the error and the screen finishes
            // after 1 s.
            debugLogManager.logsForDebugging(TAG, "finishing call : service unavailable");
            appEventAnalytics.callError(number, "service unavailable");
            tPartyAnalytics.callError(number, "service unavailable");
            updateCallStatusMessage(getString(R.string.service_unavailable));
            finishCall(true);
        }
    }

    /**
     * Runs at the start of finishCall so the next call starts with no voice or ambience chosen.
     */
    private void clearAllSelections() {
        AppHelper.getInstance().setSelectedVoice(null);
        AppHelper.getInstance().setSelectedBackgroundSound(null);
    }


    /*----------------------------------------------------------------------------------------------------------------------------------
    @Method Creates User agent which is send to linphone SDK
    ----------------------------------------------------------------------------------------------------------------------------------*/
    public String createUserAgent() {
        // Builds the user-agent JSON from a HashMap, so key order is not fixed. Voice and ambience
        // codes are added only when present. For an audio URL ending in "sounds/rain.mp3", pfname
        // is "rain.mp3"; a URL without '/' is used whole, because lastIndexOf returns -1.
        HashMap<String, Object> user = new HashMap<>();
        String netWorkType = AppHelper.getInstance().getNetworkClass(this);
        user.put("user", "ANDROID");
        user.put("n_type", netWorkType);
        user.put("ccode", AppHelper.getInstance().getCountryCodeWithoutPlus());
        user.put("jl", 1);
        if (AppHelper.getInstance().selectedVoice != null && AppHelper.getInstance().selectedVoice.getCode() != null) {
            user.put("voice", AppHelper.getInstance().selectedVoice.getCode());
            debugLogManager.logsForDebugging(TAG, "voice data:" + AppHelper.getInstance().selectedVoice.getCode() + ":" + AppHelper.getInstance().selectedVoice.getName());
        }
        if (AppHelper.getInstance().selectedbgsound != null) {
            if (AppHelper.getInstance().selectedbgsound.getCode() != null) {
                user.put("ambience", AppHelper.getInstance().selectedbgsound.getCode());
            }
            if (AppHelper.getInstance().selectedbgsound.getAudioUrl() != null && !AppHelper.getInstance().selectedbgsound.getAudioUrl().isEmpty()) {
                debugLogManager.logsForDebugging(TAG, "-url-" + AppHelper.getInstance().selectedbgsound.getAudioUrl());
                String audioUrl = AppHelper.getInstance().selectedbgsound.getAudioUrl();
                String fileName = audioUrl.substring(audioUrl.lastIndexOf('/') + 1);
                user.put("pfname", fileName);
            }
        }

        user.put("guestUser", 0);
        user.put("recordCall", 0);
        isCallRecordingEnabled = false;
        user.put("hideCLI", 0);

        debugLogManager.logsForDebugging(TAG, "createUserAgent()::" + user);
        return AppHelper.getInstance().hashmaptoJSON(user);
    }

    /**
     * Only delegates, so every enable and disable path goes through enableDisableCallControls.
     */
    private void enableDisableControls(boolean isEnabled) {
        enableDisableCallControls(isEnabled);
    }

    /*----------------------------------------------------------------------------------------------------------------------------------
     @Method
     enables or disables the mute and hold buttons and the emoticons
     ----------------------------------------------------------------------------------------------------------------------------------*/
    private void enableDisableCallControls(boolean isEnabled) {
        // Disabled means not clickable, dimmed to 0.5 and without listeners; enabled restores full
        // alpha and this activity as the listener.
        if (!isEnabled) {
            mute_btn.setClickable(isEnabled);
            hold_btn.setClickable(isEnabled);
            mute_btn.setAlpha((float) 0.5);
            hold_btn.setAlpha((float) 0.5);
            mute_btn.setOnClickListener(null);
            hold_btn.setOnClickListener(null);
        } else {
            mute_btn.setClickable(isEnabled);
            hold_btn.setClickable(isEnabled);
            mute_btn.setAlpha(1f);
            hold_btn.setAlpha(1f);
            mute_btn.setOnClickListener(this);
            hold_btn.setOnClickListener(this);
        }
        // true enables the emoticons; rebinding gives back the listeners a disabled tap removed
        emoticonAdapter.setEmoticonsEnabled(isEnabled);
        emoticonAdapter.notifyDataSetChanged();
    }


    /**
     * Maps SIP reason text to what the user sees, and the first matching phrase wins. "Busy Here"
     * becomes "User Busy", "Call declined" becomes the no-answer string, and unknown non-empty
     * text becomes the generic error. Pause or resume text, and null or empty input, hide the
     * status and show the timer, which also sets calledtimerOn.
     */
    private void updateCallStatusMessage(String message) {
        debugLogManager.logsForDebugging(TAG, "updateCallStatusMessage : " + message);
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                findViewById(R.id.calling_txt).setVisibility(View.VISIBLE);
                final Chronometer callTimer = findViewById(R.id.callTimer);
                String dispMessage = getString(R.string.error_in_call);
                if (message != null && message.length() > 0) {
                    if (message.contains("Pausing call") || message.contains("Call paused") || message.contains("Resuming")) {
                        dispMessage = "";
                    } else if (message.contains("Service Unavailable") || message.contains(getString(R.string.on_hold))) {
                        dispMessage = message;
                    } else if (message.contains("User Busy") || message.contains("Busy Here")) {
                        dispMessage = "User Busy";
                    } else if (message.contains("Call declined")) {
                        dispMessage = getString(R.string.no_answer);
                    } else if (message.contains("Temporarily not available") || message.contains("Temporarily unavailable")) {
                        dispMessage = getString(R.string.usr_not_avail);
                    } else if (message.contains("Not Found")) {
                        dispMessage = getString(R.string.no_incorrect);
                    } else if (message.contains("Not Implemented") || message.contains("Not Allowed")) {
                        dispMessage = getString(R.string.international_calls_not_allowed);
                    } else if (message.contains("Network is unreachable")) {
                        dispMessage = getString(R.string.nw_unreachable);
                    }
                } else
                    dispMessage = "";
                // A visible message hides the call timer, and the two never show together.
                if (dispMessage != null && dispMessage.length() > 0) {
                    if (callTimer != null) {
                        callTimer.setVisibility(View.GONE);
                    }
                    debugLogManager.logsForDebugging(TAG, "updateCallStatusMessage 2: " + message);
                    ((TextView) findViewById(R.id.calling_txt)).setVisibility(View.VISIBLE);
                    ((TextView) findViewById(R.id.calling_txt)).setText(dispMessage);
                } else {
                    ((TextView) findViewById(R.id.calling_txt)).setVisibility(View.GONE);
                    if (callTimer != null) {
                        calledtimerOn = true;
                        callTimer.setVisibility(View.VISIBLE);
                    }
                }


            }

        });
    }
    /*------------------------------------------------------------------------------------------------------------------------------------
      @method Starts the call duration timer shown on the screen
  --------------------------------------------------------------------------------------------------------------------------------------*/

    private void registerCallDurationTimer() {
        // Guarded by isCallTimerStarted, so a reconnect never restarts the count. The base is set
        // to now. The tick listener pads the chronometer text: "5:07" becomes "00:05:07", "12:34"
        // becomes "00:12:34" and "1:02:03" becomes "01:02:03".
        debugLogManager.logsForDebugging(TAG, "registerCallDurationTimer : isOutgoing : " + "---");
        if (!isCallTimerStarted) {
            debugLogManager.logsForDebugging(TAG, "Start Call timer");
            Chronometer callTimer = findViewById(R.id.callTimer);
            if (callTimer != null)
                callTimer.setVisibility(View.VISIBLE);
            ((TextView) findViewById(R.id.calling_txt)).setVisibility(View.GONE);
            isCallTimerStarted = true;
            if (callTimer != null) {
                callTimer.setOnChronometerTickListener(new Chronometer.OnChronometerTickListener() {
                    public void onChronometerTick(Chronometer chronometer) {
                        charSequence = chronometer.getText();
                        // Pad the elapsed time to the HH:MM:SS format
                        if (charSequence.length() == 4) {

                            chronometer.setText("00:0" + String.valueOf(charSequence));
                        } else if (charSequence.length() == 5) {
                            chronometer.setText("00:" + String.valueOf(charSequence));
                        } else if (charSequence.length() == 7) {
                            chronometer.setText("0" + String.valueOf(charSequence));
                        }
                    }
                });
                callTimer.setBase(SystemClock.elapsedRealtime() - 0);
                callTimer.start();
            }
        }
    }

    /*------------------------------------------------------------------------------------------------------------------------------------
     @Override onDestroy Stops the foreground service, hangs up and unregisters broadcasts
     --------------------------------------------------------------------------------------------------------------------------------------*/
    @Override
    protected void onDestroy() {
        // Teardown order: clear the running flag, stop the foreground service, hang up every call,
        // unbind the kill service and unregister both receivers.
        super.onDestroy();
        Log.i(TAG, "CallingActivity onDestroy : ");
        AppHelper.getInstance().isRunningCall = false;
        stopForgroundService();
        MyLinphoneManager.getInstance().hangUpAllCall();
        unbindService(mConnection);
        unregisterBroadcostReceiver();
    }

    /*------------------------------------------------------------------------------------------------------------------------------------
       @Method Invoked call state is changed
      --------------------------------------------------------------------------------------------------------------------------------------*/
    @Override
    public void onCallStateChanged(final MyLinphoneManager.CallState mCallState, final String message) {
        // Callback from MyLinphoneManager; it only logs and forwards to callStateChanged.
        debugLogManager.logsForDebugging(TAG, " onCallStateChanged : message :  " + message + " Call State : " + mCallState.toString());
        callStateChanged(mCallState, message);
    }

    @Override
    public void onMessageReceived(final String jsonText) {
        // Parses incoming JSON into a Message and stores it in AppHelper; null text is ignored.
        if (jsonText != null) {
            debugLogManager.logsForDebugging(TAG, " onMessageReceived : message : " + jsonText);
            LinphoneMessageParser parser = new LinphoneMessageParser();
            Message message = parser.parseMessage(jsonText);
            AppHelper.getInstance().setCallMessage(message);
        }
    }

    /**
     * Records the selected position, then waits 30 ms so the pager's children exist. It dims every
     * other page to 0.2, shows the selected one at full alpha and sends that voice's DTMF code.
     * Nothing happens when no child exists at that index.
     */
    public void updateIcons(final int position) {
        selectedItempos = position;
        debugLogManager.logsForDebugging(TAG, "check update icons called");
        pager.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (pager != null && pager.getChildAt(position) != null) {
                    for (int i = 0; i < pager.getChildCount(); i++) {
                        if (position != i) {
                            pager.getChildAt(i).setAlpha((float) 0.2);
                        }
                        if (position == i) {
                            pager.getChildAt(position).setAlpha(1);
                            debugLogManager.logsForDebugging(TAG, "calling voice pos-" + String.valueOf(position));
                            sendDTMFs(position);
                        }
                    }
                }
            }
        }, 30);
    }

    /**
     * Same highlighting as updateIcons but posted without delay and without sending DTMF, using
     * the stored selectedItempos.
     */
    public void highlightSelectedIcon() {
        debugLogManager.logsForDebugging(TAG, "highlightSelectedIcon");
        pager.post(new Runnable() {
            @Override
            public void run() {
                if (pager != null && pager.getChildAt(selectedItempos) != null) {
                    for (int i = 0; i < pager.getChildCount(); i++) {
                        if (selectedItempos != i) {
                            pager.getChildAt(i).setAlpha((float) 0.2);
                        }
                        if (selectedItempos == i) {
                            pager.getChildAt(selectedItempos).setAlpha(1);
                            debugLogManager.logsForDebugging(TAG, "highlightSelectedIcon -" + selectedItempos);
                        }
                    }
                }
            }
        });
    }

    /**
     * Sends "b" + the voice short code + "#" (short code 12 gives "b12#"), and an empty string
     * when the voice list is empty. The index must be valid for mVoicesList; nothing is sent while
     * LinphoneManager is not instantiated.
     */
    public void sendDTMFs(int position) {
        String message = "";
        if (LinphoneManager.isInstanciated()) {
            if (!(mVoicesList == null || mVoicesList.size() <= 0)) {
                message = "b" + mVoicesList.get(position).getShort_code() + "#";
            }
            debugLogManager.logsForDebugging(TAG, "sendDTMFs()" + message);
            MyLinphoneManager.getInstance().sendDtmfs(message);
        }
    }
    /*------------------------------------------------------------------------------------------------------------------------------------
      Method to stop the in-call foreground notification service.
    */

    private void stopForgroundService() {
        // Stops the service that onStart started.
        Intent serviceIntent = new Intent(this, ForgroundNotificationService.class);
        stopService(serviceIntent);
    }

    /*------------------------------------------------------------------------------------------------------------------------------------
    @Method Starts the in-call foreground notification service.
  --------------------------------------------------------------------------------------------------------------------------------------*/

    private void startFrogroundService() {
        // ContextCompat uses startForegroundService on newer platforms and plain startService on
        // older ones; the extra marks the in-call use.
        final Intent serviceIntent = new Intent(this, ForgroundNotificationService.class);
        serviceIntent.putExtra("inputExtra", "inCall");
        ContextCompat.startForegroundService(this, serviceIntent);


    }

    /*---------------------------------------------------------------------------------------------------------------------------------
             @Registers for Network and call state change broadcasts
------------------------------------------------------------------------------------------------------------------------------------*/
    private void registerNetworkChangedBroadcast() {
        // One receiver watches connectivity changes; the other watches phone-state and
        // new-outgoing-call broadcasts.
        IntentFilter networkChangedIntentFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(networkChangedReceiver, networkChangedIntentFilter);
        IntentFilter callStateIntenFilter = new IntentFilter();
        callStateIntenFilter.addAction("android.intent.action.PHONE_STATE");
        callStateIntenFilter.addAction("android.intent.action.NEW_OUTGOING_CALL");
        registerReceiver(phoneChangedReceiver, callStateIntenFilter);

    }

    /*---------------------------------------------------------------------------------------------------------------------------------
               @Unregisters Network and call state change broadcasts
    ------------------------------------------------------------------------------------------------------------------------------------*/
    private void unregisterBroadcostReceiver() {
        // Both receivers must have been registered, which onCreate does before any destroy.
        unregisterReceiver(networkChangedReceiver);
        unregisterReceiver(phoneChangedReceiver);
    }
}
