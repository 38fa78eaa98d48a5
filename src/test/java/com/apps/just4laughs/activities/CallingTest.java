/*
 * Drives the calling screen end to end under Robolectric against the backend reached through the
 * app's own API client. Each test logs in with its own number, usually starts and registers the
 * SIP library, dials from the contacts keypad, and then steps the main looper while checking the
 * screen's text, the SIP core's call state and what the backend recorded. The helpers build on one
 * another in order: login fills the prefs and local database, startSip registers with those prefs,
 * dialed() turns the contacts screen's started intent into a created CallingActivity kept in
 * screen, and dial() carries it through to visible.
 */
package com.apps.just4laughs.activities;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.*;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.apps.just4laughs.R;
import com.apps.just4laughs.Service.ForgroundNotificationService;
import com.apps.just4laughs.Service.KillNotificationService;
import com.apps.just4laughs.TestSupport;
import com.apps.just4laughs.database.JustForLaughsData;
import com.apps.just4laughs.helper.UserAccountConfiguration;
import com.apps.just4laughs.linphone.MyLinphoneManager;
import com.apps.just4laughs.models.*;
import com.apps.just4laughs.utils.*;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.linphone.LinphoneManager;
import org.linphone.LinphoneService;
import org.linphone.core.LinphoneCore;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;

import backend.BackendServer;
import me.crosswall.lib.coverflow.core.PagerContainer;

@RunWith(RobolectricTestRunner.class)
public class CallingTest {
    /**
     * Its shadow grants permissions, hands out the intents of started services and answers
     * bindService.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * JUnit builds a new instance for each test, so this stays null unless that test called
     * startSip.
     */
    private ServiceController<LinphoneService> sip;
    /**
     * Kept so a test can finish the lifecycle after changing the created screen, or tear it down,
     * without passing the controller around.
     */
    private ActivityController<CallingActivity> screen;

    @Before
    public void setUp() {
        JustForLaughsData.instance = null; // this test's own database
        // AppHelper is reached through getInstance(), so a background chosen by
        // callsWithTheChosenBackground would otherwise carry into later tests and change the call
        // they place.
        AppHelper.getInstance().setSelectedBackgroundSound(null);
    }

    @After
    public void stopSip() {
        // Guarded because callErrorsAreShownAndReported dials once before any service exists.
        if (sip != null)
            sip.destroy();
    }

    /** Logs in through the backend as LoginActivity and OtpActivity do, stores what they store, and picks the first voice. */
    static void login(String number) throws Exception {
        BackendServer backend = TestSupport.backend();
        AppHelper helper = AppHelper.getInstance();
        AppSharedPrefs prefs = AppSharedPrefs.getInstance();
        prefs.setCallingCode("91");
        prefs.setUserMsisdn(number);
        // Called only after both the calling code and the number are stored, the same order the
        // device-removal test follows when it swaps the number.
        prefs.setMsisdnwithcountrycode();
        JsonObject otp = new JsonObject();
        // The OTP request sends the bare number in base64, while accountInit sends it with the 91
        // prefix; the OTP is read back from the backend under the prefixed form, e.g.
        // "918100000001".
        otp.addProperty("msisdn", helper.convertStringtoBase64(number));
        otp.addProperty("cc_code", "91");
        ApiClient.getApiService().getOtp(otp).execute();
        JsonObject init = new JsonObject();
        init.addProperty("msisdn", helper.convertStringtoBase64("91" + number));
        init.addProperty("calling_code", "91");
        init.addProperty("otp", backend.otpSentTo("91" + number));
        // If the backend refuses the init, body() is null and the next line fails with a
        // NullPointerException rather than an assertion.
        JsonObject answer = ApiClient.getApiService().accountInit(init).execute().body();
        prefs.setUserId(answer.get("userId").getAsString());
        JsonObject appData = answer.getAsJsonObject("appData");
        // Each entry of the three arrays is parsed with Gson into its model and stored one at a
        // time in the local database.
        for (JsonElement voice : appData.getAsJsonArray("calloVoices"))
            JustForLaughsData.instance().setVoices(new Gson().fromJson(voice, Voices.class));
        for (JsonElement ambience : appData.getAsJsonArray("calloAmbiences"))
            JustForLaughsData.instance().setAmbiences(new Gson().fromJson(ambience, Ambiences.class));
        for (JsonElement emoticon : appData.getAsJsonArray("calloVoiceEmoticons"))
            JustForLaughsData.instance().setEmoticon(new Gson().fromJson(emoticon, Emoticon.class));
        // Kept as its JSON text, exactly as the backend sent it.
        prefs.setAppConfiguration(appData.get("app_configurations").toString());
        helper.setUserState(AppHelper.User_State.REGISTERED);
        // Taking get(0) requires the backend to have sent at least one voice.
        helper.setSelectedVoice(JustForLaughsData.instance().getAllVoices().get(0)); // Robot, as its Call button does
    }

    /** The SIP library as LoginActivity starts it (Android creating the service), and the account OtpActivity registers. */
    void startSip(boolean register) {
        MyLinphoneManager.getInstance().initializeSipLibrary(app);
        // Creates the service from the intent that initializeSipLibrary queued, the way Android
        // would, so initialization must come first.
        sip = Robolectric.buildService(LinphoneService.class, shadowOf(app).getNextStartedService()).create();
        if (register)
            new UserAccountConfiguration(app).registerUser();
    }

    /** Dials 9876543210 on the contacts screen's keypad and creates the calling screen it starts. */
    ActivityController<CallingActivity> dialed() {
        // Granted before the contacts screen is built, so no permission prompt interrupts the
        // dial.
        shadowOf(app).grantPermissions(RuntimePermissionsHelper.STR_ARRAY_ALL_NEEDED_PERMISSIONS);
        ContactActivity contacts = Robolectric.buildActivity(ContactActivity.class).setup().get();
        ContactsTest.type(contacts, "9876543210");
        contacts.findViewById(R.id.dialercallbtn).performClick();
        // bindService as Android does it: the service is created and hands its binder
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, KillNotificationService.class),
                Robolectric.setupService(KillNotificationService.class).onBind(null));
        // Only create() runs here, which lets a test change fields or the network state before the
        // screen starts and places its call.
        return screen = Robolectric.buildActivity(CallingActivity.class, shadowOf(contacts).getNextStartedActivity()).create();
    }

    /** The calling screen shown: it checks the balance, then calls. */
    CallingActivity dial() {
        // The full lifecycle in one go; the balance check and the call follow from it.
        return dialed().start().postCreate(null).resume().visible().get();
    }

    static void idleFor(long ms) {
        // Advances the looper's own clock and runs tasks due in that span, unlike waitUntil, which
        // polls in real time for up to 10 s.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    static void placed() {
        // Returns once the core holds at least one call, ringing or answered.
        TestSupport.waitUntil(() -> LinphoneManager.getLc().getCalls().length > 0);
    }

    static String status(CallingActivity activity) {
        TextView text = activity.findViewById(R.id.calling_txt);
        // A hidden status reads as "", which is why tests compare with "" once a call is answered
        // or resumed.
        return text.getVisibility() == View.VISIBLE ? text.getText().toString() : "";
    }

    /** The screen started once the call is over, a few seconds later (a Timer). */
    static String next(CallingActivity activity) {
        TestSupport.waitUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertTrue(activity.isFinishing());
        // Consumes the started intent; the short class name is relative to the app package, e.g.
        // ".activities.HomeActivity".
        return shadowOf(activity).getNextStartedActivity().getComponent().getShortClassName();
    }

    @Test
    public void callsTheContactWithTheChosenVoiceThenHangsUp() throws Exception {
        login("8100000001");
        startSip(true);
        // The contacts map is shared through ContactsTest, so it is emptied before adding the one
        // entry this test needs.
        ContactsTest.CONTACTS.clear();
        ContactsTest.CONTACTS.put("Dan O'Neil", new String[]{"98765 43210"});
        Robolectric.setupContentProvider(ContactsTest.DeviceContacts.class, ContactsContract.AUTHORITY);
        CallingActivity activity = dial();
        // The stored number has a space, yet the dialed digits still match it, so the screen shows
        // the contact's name rather than the number.
        assertEquals("Dan O'Neil", ((TextView) activity.findViewById(R.id.calling_no)).getText().toString());
        placed();
        LinphoneCore lc = LinphoneManager.getLc();
        assertEquals("sip:1101919876543210@127.0.0.1:5061", lc.getRemoteAddress().asString());
        assertTrue(lc.getUserAgent().contains("\"voice\":\"robot\""));
        idleFor(500); // ringing
        assertEquals(activity.getString(R.string.calling_status), status(activity));
        ImageView mute = activity.findViewById(R.id.callMute);
        // Half alpha marks the controls as off while the call rings.
        assertEquals(0.5f, mute.getAlpha(), 0);
        idleFor(1000); // answered: the timer runs, the controls are on, shown in full (their image too)
        assertEquals("", status(activity));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.callTimer).getVisibility());
        assertEquals(1f, mute.getAlpha(), 0);
        assertEquals(255, mute.getImageAlpha());

        // the in-call notification's service, started by the screen, runs during the call
        ServiceController<ForgroundNotificationService> inCall = Robolectric.buildService(ForgroundNotificationService.class,
                shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        assertEquals(activity.getString(R.string.incall_notif_active),
                shadowOf(shadowOf(inCall.get()).getLastForegroundNotification()).getContentText().toString());

        // Sixty-five seconds of looper time after the answer is what the recent entry below
        // reports as "1 mins 5 secs".
        idleFor(65000);
        activity.findViewById(R.id.callDecline).performClick();
        idleFor(500);
        assertEquals(".activities.HomeActivity", next(activity));
        Recents recent = JustForLaughsData.instance().getRecentCalls().get(0);
        assertEquals(1, JustForLaughsData.instance().getRecentCalls().size());
        // The number is stored as the dialed digits, without the contact's space.
        assertEquals("Dan O'Neil 9876543210 1 mins 5 secs", recent.getUserName() + " " + recent.getMsisdn() + " " + recent.getDuration());
        screen.pause().stop().destroy();
        // Tearing the screen down stops the notification service it started.
        assertEquals(ForgroundNotificationService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        inCall.destroy();
        assertTrue(shadowOf(inCall.get()).isForegroundStopped());
    }

    @Test
    public void holdsResumesMutesTurnsOnTheSpeakerSwitchesVoiceAndTakesServerMessages() throws Exception {
        login("8100000002");
        startSip(true);
        CallingActivity activity = dial();
        placed();
        idleFor(1500);
        LinphoneCore lc = LinphoneManager.getLc();
        activity.findViewById(R.id.callHold).performClick();
        idleFor(500);
        // While held the core has no current call, so the status shows the hold text.
        assertNull(lc.getCurrentCall()); // on hold
        assertEquals(activity.getString(R.string.on_hold), status(activity));
        activity.findViewById(R.id.callHold).performClick();
        idleFor(500);
        assertEquals("", status(activity));
        activity.findViewById(R.id.callMute).performClick();
        assertTrue(lc.isMicMuted());
        activity.findViewById(R.id.callSpeaker).performClick();
        // The speaker button acts on the platform AudioManager rather than on the SIP core.
        assertTrue(((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).isSpeakerphoneOn());

        ((PagerContainer) activity.findViewById(R.id.voice_pager_container)).getViewPager().setCurrentItem(2); // swiped to Giant
        idleFor(100);
        assertEquals("Giant", AppHelper.getInstance().selectedVoice.getName());
        // The voice change reaches the live call as DTMF digits; only their ending is checked.
        assertTrue(lc.getCurrentCall().getDtmfs().endsWith("b03#"));

        // A server message arrives as a SIP message carrying JSON with userAction and userMessage.
        lc.receiveMessage("{\"userAction\":\"recharge\",\"userMessage\":\"2 credits left\"}");
        idleFor(10);
        Field kept = AppHelper.class.getDeclaredField("callMessage"); // where the screen hands it
        kept.setAccessible(true);
        // Read through reflection because the test has no other way to reach it.
        Message message = (Message) kept.get(AppHelper.getInstance());
        assertEquals("recharge: 2 credits left", message.getUserAction() + ": " + message.getUserMessage());
    }

    @Test
    public void aTappedEmoticonPlaysItsDownloadedSoundOnceConnected() throws Exception {
        login("8100000007");
        startSip(true);
        CallingActivity activity = dial();
        placed();
        RecyclerView emoticons = activity.findViewById(R.id.emoticon_recycler);
        File laugh = AppHelper.getInstance().getSoundFile("emo_laugh.wav"), applause = AppHelper.getInstance().getSoundFile("emo_applause.wav");
        // The sound files fill in asynchronously, so the clicks wait until both have content.
        TestSupport.waitUntil(() -> laugh.length() > 0 && applause.length() > 0); // downloaded as the row was shown
        emoticons.getChildAt(0).findViewById(R.id.emoticon_icon).performClick(); // ringing: nothing plays
        LinphoneCore lc = LinphoneManager.getLc();
        // A click before the call is answered leaves the call with no emoticon.
        assertNull(lc.getCurrentCall().getEmoticon());
        idleFor(1500); // answered
        // One row holds two emoticons: its bottom icon plays applause and its top icon the laugh,
        // each by the absolute path of its downloaded file.
        emoticons.getChildAt(0).findViewById(R.id.emoticon_bottomicon).performClick();
        assertEquals(applause.getAbsolutePath(), lc.getCurrentCall().getEmoticon());
        emoticons.getChildAt(0).findViewById(R.id.emoticon_icon).performClick();
        assertEquals(laugh.getAbsolutePath(), lc.getCurrentCall().getEmoticon());
    }

    @Test
    public void anEmoticonWithoutASoundIsShownWithTheOthers() throws Exception {
        login("8100000008");
        // This emoticon has a name and image but no sound entry.
        JustForLaughsData.instance().setEmoticon(new Gson().fromJson("{\"uid\":\"e5\",\"name\":\"Wave\",\"image_url\":\"media/emo_boo.png\"}", Emoticon.class));
        startSip(true);
        CallingActivity activity = dial();
        assertEquals(3, ((RecyclerView) activity.findViewById(R.id.emoticon_recycler)).getChildCount()); // the third row holds it alone
    }

    @Test
    public void callsWithTheChosenBackground() throws Exception {
        login("8100000003");
        startSip(true);
        // With no voice chosen, the call carries only the ambience, which also gives a different
        // remote address from the voice call.
        AppHelper.getInstance().setSelectedVoice(null);
        AppHelper.getInstance().setSelectedBackgroundSound(JustForLaughsData.instance().getAllAmbiences().get(0)); // Traffic
        CallingActivity activity = dial();
        placed();
        LinphoneCore lc = LinphoneManager.getLc();
        assertEquals("sip:22919876543210@127.0.0.1:5061", lc.getRemoteAddress().asString());
        assertTrue(lc.getUserAgent().contains("\"ambience\":\"traffic\""));
        assertTrue(lc.getUserAgent().contains("\"pfname\":\"amb_traffic.wav\""));
        // The chosen background is marked on the calling screen.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.selectedItem).getVisibility());
    }

    @Test
    public void lowCreditLeadsToRechargeAndAnUnknownDeviceIsRemoved() throws Exception {
        login("8100000004");
        startSip(true);
        JsonObject balance = new JsonObject();
        balance.addProperty("msisdn", AppHelper.getInstance().convertStringtoBase64("918100000004"));
        for (int i = 0; i < 5; i++) // five calls made earlier spent the sign-up credits
            ApiClient.getApiService().checkBalance(balance).execute();
        CallingActivity activity = dial();
        // The low-credit prompt is an androidx AlertDialog; the device-removal prompt further on
        // is the platform android.app.AlertDialog, so each wait checks for its own class.
        TestSupport.waitUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        AlertDialog alert = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("You have 0 credits left. Recharge to keep the pranks going!",
                ((TextView) alert.findViewById(android.R.id.message)).getText().toString());
        // Agreeing starts the recharge screen and finishes the calling screen without placing a
        // call.
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleFor(10);
        assertEquals(RechargeActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
        assertEquals(0, LinphoneManager.getLc().getCalls().length);

        AppSharedPrefs.getInstance().setUserMsisdn("8199999999"); // a number the server does not know
        AppSharedPrefs.getInstance().setMsisdnwithcountrycode();
        // A fresh dialed screen replaces the one kept in screen.
        activity = dial();
        TestSupport.waitUntil(() -> ShadowDialog.getLatestDialog() instanceof android.app.AlertDialog);
        assertEquals(activity.getString(R.string.device_remove), shadowOf((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getMessage());
    }

    @Test
    public void callErrorsAreShownAndReported() throws Exception {
        login("8100000005");
        CallingActivity activity = dial(); // the SIP service is not up
        // With no SIP service the screen shows the error and then moves on to the home screen.
        TestSupport.waitUntil(() -> status(activity).equals("Service Unavailable"));
        assertEquals(".activities.HomeActivity", next(activity));

        startSip(true);
        // Chosen again, since a voice must be selected before the call is placed.
        AppHelper.getInstance().setSelectedVoice(JustForLaughsData.instance().getAllVoices().get(0));
        CallingActivity dropped = dialed().get();
        // Sent while the screen is only created, so it sees the network as down when it starts.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, true));
        idleFor(10); // the network dropped as the screen opened
        screen.start().postCreate(null).resume().visible();
        placed();
        idleFor(200);
        assertEquals(dropped.getString(R.string.nw_unreachable), status(dropped));
        BackendServer backend = TestSupport.backend();
        String uid = AppSharedPrefs.getInstance().getUserId();
        // The report is sent asynchronously, so this waits until the backend has recorded one with
        // this user's id and the same error text.
        TestSupport.waitUntil(() -> backend.recorded("submitCallError").stream().anyMatch(report ->
                report.get("uid").getAsString().equals(uid) && report.get("message").getAsString().equals("Network is unreachable")));
    }

    @Test
    public void anUnansweredCallEndsAtTheInviteTimeout() throws Exception {
        login("8100000006");
        startSip(true);
        // Created only, so the timeout can be shortened before start() places the call.
        CallingActivity activity = dialed().get();
        Field timeout = CallingActivity.class.getDeclaredField("inviteTimeout");
        timeout.setAccessible(true);
        timeout.setInt(activity, 1000); // 58 s in the app: shortened so the test need not wait a minute
        screen.start().postCreate(null).resume().visible();
        placed(); // ringing, never answered
        // With the shortened timeout, the unanswered call ends after about one second and the
        // status shows the call error.
        TestSupport.waitUntil(() -> status(activity).equals(activity.getString(R.string.error_in_call)));
        assertEquals(".activities.HomeActivity", next(activity));
        screen.pause().stop().destroy();
        assertNull(LinphoneManager.getLc().getCurrentCall()); // hung up on leaving
    }
}
