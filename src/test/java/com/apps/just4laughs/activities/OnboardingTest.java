/*
 * Tests the first-run path under Robolectric: SplashActivity's permission request and routing,
 * LoginActivity's language, country and number checks, OtpActivity's countdown, resend, voice
 * option and verification, and IntroActivity's language switch. The helpers chain the screens:
 * login grants permissions and follows the splash to the login screen, otp types a number and
 * follows it to the OTP screen, and next sets up whichever screen the app started last from its
 * own intent. setUp resets the process-wide singletons before each test, tearDown destroys the SIP
 * service if one was created, and online switches the network through the ConnectivityManager
 * shadow.
 */
package com.apps.just4laughs.activities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.view.menu.ActionMenuItemView;

import com.apps.just4laughs.R;
import com.apps.just4laughs.TestSupport;
import com.apps.just4laughs.database.JustForLaughsData;
import com.apps.just4laughs.dialogs.DialogLanguageSelection;
import com.apps.just4laughs.helper.ContactManager;
import com.apps.just4laughs.models.Country;
import com.apps.just4laughs.utils.AppHelper;
import com.apps.just4laughs.utils.AppSharedPrefs;
import com.apps.just4laughs.utils.RuntimePermissionsHelper;
import com.google.firebase.analytics.FirebaseAnalytics;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.linphone.LinphoneManager;
import org.linphone.LinphoneService;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Collections;

import backend.BackendServer;

/** Splash, login, OTP and intro, each screen opened from the one before as the app starts it, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class OnboardingTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The process-wide preference store the screens write to.
     */
    private final AppSharedPrefs prefs = AppSharedPrefs.getInstance();
    /**
     * Used to read the OTP the server generated for a number.
     */
    private BackendServer backend;
    private ServiceController<LinphoneService> sip;

    @Before
    public void setUp() throws Exception {
        backend = TestSupport.backend();
        // Cleared so the language popup appears again, as on a fresh launch.
        AppHelper.getInstance().isLanguagePopUpShownOnce = false; // a new process
        JustForLaughsData.instance = null; // this test's own database
        // Emptied so the contact count check sees only the contacts this test provided.
        ContactManager.getInstance().getAllContact().clear();
    }

    @After
    public void tearDown() {
        if (sip != null) {
            sip.destroy();
        }
    }

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** The screen the app started last, created from its intent as Android would. */
    private <T extends Activity> ActivityController<T> next(Class<T> screen) {
        // Runs posted work first, then fails here if the last started screen is not the one
        // expected.
        idle(0);
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup();
    }

    /** The launcher screen of a user who granted the permissions before, then the login screen it opens. */
    private LoginActivity login() {
        // With the permissions already granted, the splash asks nothing and moves on after its
        // delay.
        shadowOf(app).grantPermissions(RuntimePermissionsHelper.STR_ARRAY_ALL_NEEDED_PERMISSIONS);
        Robolectric.buildActivity(SplashActivity.class).setup();
        // The splash waits 300 ms before starting the next screen; the launcher test shows nothing
        // is started at 299 ms.
        idle(300);
        LoginActivity login = next(LoginActivity.class).get();
        // appInit only runs when online, so the offline test does not wait for an OTP vendor that
        // never arrives.
        if (AppHelper.getInstance().isInternetOn()) {
            TestSupport.waitUntil(() -> !prefs.getOtpVendor().isEmpty()); // appInit answered
        }
        return login;
    }

    private static void type(Activity screen, int field, String text) {
        ((EditText) screen.findViewById(field)).setText(text);
    }

    /** Types the number on the login screen and taps Verify: the OTP screen it opens. */
    private ActivityController<OtpActivity> otp(String number) {
        LoginActivity login = login();
        type(login, R.id.activity_loginEt_phoneNumber, number);
        login.findViewById(R.id.activity_login_btnverify).performClick();
        // The OTP request runs asynchronously, so the screen starts only after the server answers.
        TestSupport.waitUntil(() -> shadowOf(app).peekNextStartedActivity() != null);
        return next(OtpActivity.class);
    }

    private void online(boolean on) {
        NetworkInfo.State state = on ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED;
        // Arguments are the detailed state, Wi-Fi type, subtype 0, available true and the coarse
        // state; only the states change between on and off.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                on ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, state));
    }

    private static String alert() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Returns null both when no alert was shown and when the latest one was dismissed.
        return dialog == null || !dialog.isShowing() ? null : shadowOf(dialog).getMessage().toString();
    }

    private static int events(String name) {
        // Counts how many logged analytics events have exactly this name.
        return Collections.frequency(FirebaseAnalytics.getInstance(null).getLoggedEvents(), name);
    }

    /** The texts shown in a view tree, one per line. */
    static String shown(View view) {
        StringBuilder out = new StringBuilder();
        // A view that is GONE or INVISIBLE hides its whole subtree; for example a visible "A"
        // beside a GONE group holding "B" yields "A\n".
        if (view.getVisibility() == View.VISIBLE) {
            if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
                out.append(((TextView) view).getText()).append('\n');
            }
            // Children are visited in order after the parent's own text, so the output follows the
            // layout's order.
            for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
                out.append(shown(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out.toString();
    }

    private static String title(Activity screen, int toolbar) {
        return ((TextView) screen.findViewById(toolbar).findViewById(R.id.toolbarTitle)).getText().toString();
    }

    /** Taps the language icon among the action items under root, then the popup's item at position. */
    private static void pickLanguage(View root, int position) {
        // The first ActionMenuItemView found depth-first under root is taken as the language icon.
        find(root, ActionMenuItemView.class).performClick();
        // No row view is passed; the position doubles as the item id.
        popupList().performItemClick(null, position, position);
        idle(0);
    }

    private static <T extends View> T find(View view, Class<T> type) {
        // Depth-first search that also tests the root itself; it returns null when nothing
        // matches.
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The list of the popup window shown last (a popup menu or a spinner's drop-down). */
    private static ListView popupList() {
        idle(0);
        // The last root name belongs to the window added last, which is the popup just opened.
        String[] windows = WindowManagerGlobal.getInstance().getViewRootNames();
        return find(WindowManagerGlobal.getInstance().getRootView(windows[windows.length - 1]), ListView.class);
    }

    @Test
    public void launcherAsksForThePermissionsAndOnAllowOpensLoginForANewUser() {
        // The same launch intent the launcher would send.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        ShadowActivity.PermissionsRequest asked = shadowOf(splash).getLastRequestedPermission();
        // The splash asks for the whole permission list, in the same order.
        assertArrayEquals(RuntimePermissionsHelper.STR_ARRAY_ALL_NEEDED_PERMISSIONS, asked.requestedPermissions);
        // The permission prompt shows up as a started activity with the request-permissions
        // action.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(app).getNextStartedActivity().getAction());

        shadowOf(app).grantPermissions(asked.requestedPermissions);
        // An all-zero array means every permission was granted.
        splash.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[asked.requestedPermissions.length]);
        // Nothing is started at 299 ms; one more millisecond brings the login screen at the 300 ms
        // mark.
        idle(299);
        assertNull(shadowOf(app).peekNextStartedActivity());
        idle(1);
        next(LoginActivity.class);
        assertTrue(splash.isFinishing());
        // The country code comes from the device locale, en-US.
        assertEquals("1", prefs.getCountryCode()); // the device's country (en-US)
    }

    @Test
    public void aDeniedPermissionOffersTheSettingsUntilAllAreGranted() {
        ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class).setup();
        SplashActivity splash = controller.get();
        ShadowActivity.PermissionsRequest asked = shadowOf(splash).getLastRequestedPermission();
        shadowOf(app).getNextStartedActivity(); // the prompt
        // An interrupted request starts nothing and shows nothing.
        splash.onRequestPermissionsResult(asked.requestCode, new String[0], new int[0]); // an interrupted request
        idle(300);
        assertNull(shadowOf(app).peekNextStartedActivity());
        shadowOf(app).grantPermissions(asked.requestedPermissions);
        // The shadow's state matches the answer below, so a later check agrees with it.
        shadowOf(app).denyPermissions(Manifest.permission.RECORD_AUDIO);
        int[] answers = new int[asked.requestedPermissions.length];
        answers[1] = PackageManager.PERMISSION_DENIED; // RECORD_AUDIO
        splash.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, answers);
        idle(300);
        assertNull(shadowOf(app).peekNextStartedActivity());
        // shown lists the snackbar's message and then its action label, so both appear in this
        // order.
        assertTrue(shown(splash.getWindow().getDecorView()).contains("Please allow all permissions in Settings to continue.\nEnable"));

        splash.findViewById(com.google.android.material.R.id.snackbar_action).performClick();
        // The settings page is started for a result, so the splash hears back when the user
        // returns.
        ShadowActivity.IntentForResult settings = shadowOf(splash).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.intent.getAction());
        assertEquals("package:com.apps.just4laughs", settings.intent.getDataString());

        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO); // the user allows it there and comes back
        // Returning runs the permission check again; with all granted now, the login screen opens.
        controller.pause().stop().restart().resume();
        idle(300);
        next(LoginActivity.class);
    }

    @Test
    public void withThePermissionsItReadsTheContactsAndSendsARegisteredUserHome() {
        // Registers a contacts provider under the real authority holding one contact, Bob.
        Robolectric.setupContentProvider(ContactsTest.DeviceContacts.class, ContactsContract.AUTHORITY);
        ContactsTest.CONTACTS.clear();
        ContactsTest.CONTACTS.put("Bob", new String[]{"98765 43210"});
        shadowOf(app).grantPermissions(RuntimePermissionsHelper.STR_ARRAY_ALL_NEEDED_PERMISSIONS);
        // A registered user is routed to the home screen instead of to login.
        AppHelper.getInstance().setUserState(AppHelper.User_State.REGISTERED);
        Robolectric.buildActivity(SplashActivity.class).setup();
        // The contacts are read asynchronously, so the test waits for the single entry.
        TestSupport.waitUntil(() -> ContactManager.getInstance().getAllContact().size() == 1);
        assertEquals("Bob", ContactManager.getInstance().getAllContact().get(0).getName());
        idle(300);
        assertEquals(HomeActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void loginStoresTheAppFlowAndAsksForTheLanguageOnce() {
        LoginActivity login = login();
        // Both values come from the appInit answer.
        assertEquals("sms", prefs.getOtpVendor());
        assertEquals("[\"voiceOTP\"]", prefs.getOtherOptions());
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The first login screen of the process asks for the language.
        assertTrue(dialog instanceof DialogLanguageSelection && dialog.isShowing());
        dialog.findViewById(R.id.dialogLanguage_btnHindi).performClick();
        assertFalse(dialog.isShowing());
        assertEquals("hi", prefs.getlanguage());
        assertEquals("लॉगिन", title(login, R.id.loginToolbar));

        // A second login screen shows no new dialog, since the flag stays set for the process.
        Robolectric.buildActivity(LoginActivity.class).setup();
        assertEquals(dialog, ShadowDialog.getLatestDialog()); // not asked again
    }

    @Test
    public void theLanguagePopupSwitchesTheLoginScreen() {
        LoginActivity login = login();
        // In the popup, position 1 is Hindi and position 0 is English.
        pickLanguage(login.findViewById(R.id.loginToolbar), 1);
        assertEquals("hi", prefs.getlanguage());
        assertEquals("लॉगिन", title(login, R.id.loginToolbar));
        pickLanguage(login.findViewById(R.id.loginToolbar), 0);
        assertEquals("en", prefs.getlanguage());
        assertEquals("Login", title(login, R.id.loginToolbar));
    }

    @Test
    public void theCountryPickerListsTheCountriesAndStoresTheCallingCode() {
        LoginActivity login = login();
        Spinner spinner = login.findViewById(R.id.flags_spinner);
        assertEquals("United States", ((Country) spinner.getSelectedItem()).getCountry_name()); // the device's country
        // Tapping the layout opens the spinner's drop-down, found as the last window.
        login.findViewById(R.id.spinnerLayout).performClick();
        ListView list = popupList();
        int india = 0;
        // Walks the adapter until the India row; the index is then clicked as both position and
        // id.
        while (!((Country) list.getAdapter().getItem(india)).getCountry_name().equals("India")) {
            india++;
        }
        list.performItemClick(null, india, india);
        idle(0);
        assertEquals("+91", ((TextView) login.findViewById(R.id.activity_loginTv_countryCode)).getText().toString());
        assertEquals("91", prefs.getCallingCode());
    }

    @Test
    public void verifyRequestsAnOtpAndOpensTheOtpScreen() {
        LoginActivity login = login();
        View verify = login.findViewById(R.id.activity_login_btnverify);
        type(login, R.id.activity_loginEt_phoneNumber, "987650");
        // Six characters are one short, so the button has no listener yet.
        assertFalse(verify.hasOnClickListeners()); // live from 7 characters
        type(login, R.id.activity_loginEt_phoneNumber, "9876500001");
        verify.performClick();
        TestSupport.waitUntil(() -> shadowOf(app).peekNextStartedActivity() != null);
        OtpActivity otp = next(OtpActivity.class).get();
        // The calling code is the device's "1", so the 4-digit code is stored under "1" +
        // "9876500001".
        assertTrue(backend.otpSentTo("19876500001").matches("\\d{4}"));
        assertEquals("19876500001", prefs.getMsisdnwithcountrycode());
        assertEquals("OTP sent to 9876500001", ((TextView) otp.findViewById(R.id.activity_otp_tvsent_to_no)).getText().toString());
    }

    @Test
    public void loginRefusesABadNumberOrNoConnection() {
        LoginActivity login = login();
        View verify = login.findViewById(R.id.activity_login_btnverify);
        // A leading plus is refused with both an alert and a toast.
        type(login, R.id.activity_loginEt_phoneNumber, "+19876500002");
        verify.performClick();
        assertEquals("Please enter your number without + or the country code.", alert());
        assertEquals("Invalid number", ShadowToast.getTextOfLatestToast());
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
        // Eleven digits starting with the calling code are refused the same way.
        type(login, R.id.activity_loginEt_phoneNumber, "19876500002"); // calling code in front
        verify.performClick();
        assertEquals("Please enter your number without + or the country code.", alert());

        online(false);
        type(login, R.id.activity_loginEt_phoneNumber, "9876500002");
        verify.performClick();
        assertEquals("No internet connection. Please check your connection.", alert());
        // A second of looper time passes and still nothing starts and no OTP reaches the server.
        idle(1000);
        assertNull(shadowOf(app).peekNextStartedActivity());
        assertNull(backend.otpSentTo("19876500002"));
    }

    @Test
    public void loginOpenedOfflineWarnsThenVerifyFetchesTheAppFlowFirst() {
        // Opened offline, login warns and never calls appInit, so the vendor stays empty.
        online(false);
        LoginActivity login = login();
        assertEquals("No internet connection. Please check your connection.", alert());
        assertEquals("", prefs.getOtpVendor());
        online(true);
        type(login, R.id.activity_loginEt_phoneNumber, "9876500007");
        // Back online, verify fetches appInit before requesting the OTP, which is why the vendor
        // is set afterwards.
        login.findViewById(R.id.activity_login_btnverify).performClick();
        TestSupport.waitUntil(() -> shadowOf(app).peekNextStartedActivity() != null);
        next(OtpActivity.class);
        assertEquals("sms", prefs.getOtpVendor());
    }

    @Test
    public void otpCountsDownThirtySecondsFromEachVisitThenOffersResend() {
        ActivityController<OtpActivity> controller = otp("9876500003");
        OtpActivity otp = controller.get();
        // At 10.5 s into 30 s, 19.5 s remain and the timer shows 00:19.
        idle(10500);
        assertEquals(" (00:19)", ((TextView) otp.findViewById(R.id.activity_otp_callotptimer)).getText().toString());
        // The countdown restarts on return: resend is still hidden 25 s later and shows at 30 s,
        // whereas continuing from the first visit would show it after 19.5 s.
        controller.pause().stop().restart().resume(); // the user looks up the SMS and comes back
        idle(25000);
        assertEquals(View.GONE, otp.findViewById(R.id.activity_otp_resendotp).getVisibility());
        idle(5000);
        assertEquals(View.VISIBLE, otp.findViewById(R.id.activity_otp_resendotp).getVisibility());
        assertEquals(View.GONE, otp.findViewById(R.id.activity_otp_callotptimer).getVisibility());
        assertEquals(View.GONE, otp.findViewById(R.id.otp_topview).getVisibility());
        // A single alert is placed in the coordinator layout, asking whether the OTP arrived.
        ViewGroup alerts = otp.findViewById(R.id.coordinatorLayout);
        assertEquals(1, alerts.getChildCount());
        assertTrue(shown(alerts).contains("Did not get the OTP?"));

        // Closing the alert brings the top view back.
        otp.findViewById(R.id.iv_close).performClick();
        assertEquals(View.VISIBLE, otp.findViewById(R.id.otp_topview).getVisibility());
        int sent = events("getotp_success");
        // Resend restarts the timer, hides itself and sends another OTP.
        otp.findViewById(R.id.activity_otp_resendotp).performClick();
        assertEquals(View.VISIBLE, otp.findViewById(R.id.activity_otp_callotptimer).getVisibility());
        assertEquals(View.GONE, otp.findViewById(R.id.activity_otp_resendotp).getVisibility());
        TestSupport.waitUntil(() -> events("getotp_success") == sent + 1);
    }

    @Test
    public void theOtpCanComeByVoiceCallWhenTheServerOffersIt() {
        OtpActivity otp = otp("9876500004").get();
        View call = otp.findViewById(R.id.activity_otp_callotp);
        // Shown because appInit's otherOptions lists voiceOTP.
        assertEquals(View.VISIBLE, call.getVisibility()); // appInit's otherOptions: ["voiceOTP"]
        int sent = events("getotp_success");
        call.performClick();
        // Choosing the call switches the stored vendor before the new request is sent.
        assertEquals("voiceOTP", prefs.getOtpVendor());
        TestSupport.waitUntil(() -> events("getotp_success") == sent + 1);
    }

    @Test
    public void theRightOtpRegistersTheUserAndOpensHome() {
        OtpActivity otp = otp("9876500005").get();
        View verify = otp.findViewById(R.id.activity_otp_btnverify);
        type(otp, R.id.activity_otpEt_code, "123");
        // Three digits are one short, so verify has no listener yet.
        assertFalse(verify.hasOnClickListeners()); // live from 4 characters
        type(otp, R.id.activity_otpEt_code, backend.otpSentTo("19876500005"));
        verify.performClick();
        TestSupport.waitUntil(() -> shadowOf(app).peekNextStartedActivity() != null);
        assertTrue(otp.isFinishing());
        assertEquals(AppHelper.User_State.REGISTERED, AppHelper.getInstance().getUserState());
        // The server issues user ids beginning with "u".
        assertTrue(prefs.getUserId().startsWith("u"));
        JustForLaughsData data = JustForLaughsData.instance();
        assertEquals(4, data.getAllVoices().size());
        assertEquals(3, data.getAllAmbiences().size());
        assertEquals(4, data.getEmoticons().size());
        assertTrue(prefs.getAppConfiguration().contains("\"calling_server_port\":\"5061\""));

        Intent service; // the SIP service LoginActivity started, created as Android would
        // Drains every started service, creating only the Linphone one.
        while ((service = shadowOf(app).getNextStartedService()) != null) {
            if (LinphoneService.class.getName().equals(service.getComponent().getClassName())) {
                sip = Robolectric.buildService(LinphoneService.class, service).create();
            }
        }
        TestSupport.waitUntil(() -> LinphoneManager.getLc().getDefaultProxyConfig() != null
                && LinphoneManager.getLc().getDefaultProxyConfig().isRegistered());
        // The identity is the number with its calling code at the configured server address and
        // port.
        assertEquals("sip:19876500005@127.0.0.1:5061", LinphoneManager.getLc().getDefaultProxyConfig().getIdentity());
        next(HomeActivity.class);
    }

    @Test
    public void theTypedOtpOutlastsALookAtTheSmsAndStaysOutOfAnalytics() {
        ActivityController<OtpActivity> controller = otp("9876500008");
        OtpActivity otp = controller.get();
        String code = backend.otpSentTo("19876500008");
        type(otp, R.id.activity_otpEt_code, code);
        // Leaving and coming back keeps the typed code and a live verify button.
        controller.pause().stop().restart().resume(); // the user reads the SMS and comes back
        assertEquals(code, ((EditText) otp.findViewById(R.id.activity_otpEt_code)).getText().toString());
        assertTrue(otp.findViewById(R.id.activity_otp_btnverify).hasOnClickListeners());
        // The click is logged, but no log line carries the code.
        assertTrue(ShadowLog.getLogsForTag("FirebaseAnalytics").stream().anyMatch(l -> l.msg.startsWith("event verify_otp_click")));
        assertFalse(ShadowLog.getLogsForTag("FirebaseAnalytics").stream().anyMatch(l -> l.msg.contains("otpCode")));
    }

    @Test
    public void aWrongOtpShowsTheServersReasonAndNoConnectionIsRefused() {
        OtpActivity otp = otp("9876500006").get();
        // Picks a code sure to be wrong: "1111" when the real one is "0000", otherwise "0000".
        type(otp, R.id.activity_otpEt_code, backend.otpSentTo("19876500006").equals("0000") ? "1111" : "0000");
        otp.findViewById(R.id.activity_otp_btnverify).performClick();
        // The alert shows the reason text the server sent back.
        TestSupport.waitUntil(() -> "The OTP you entered is incorrect".equals(alert()));
        assertEquals(AppHelper.User_State.NONE, AppHelper.getInstance().getUserState());
        ShadowAlertDialog.getLatestAlertDialog().dismiss();

        online(false);
        // Offline, verify is refused before any request and no screen opens.
        otp.findViewById(R.id.activity_otp_btnverify).performClick();
        assertEquals("No internet connection. Please check your connection.", alert());
        idle(1000);
        assertNull(shadowOf(app).peekNextStartedActivity());
    }

    @Test
    public void introOpensAndItsLanguagePopupSwitchesIt() {
        // Built from an explicit component intent naming IntroActivity.
        IntroActivity intro = Robolectric.buildActivity(IntroActivity.class,
                new Intent().setClassName(app, IntroActivity.class.getName())).setup().get();
        View window = intro.getWindow().getDecorView();
        assertTrue(shown(window).contains("Prank your friends with funny voices and background sounds."));
        // The decor view includes the toolbar, so the language icon is found there.
        pickLanguage(window, 1);
        assertEquals("hi", prefs.getlanguage());
        assertTrue(shown(intro.getWindow().getDecorView()).contains("मज़ेदार आवाज़ों"));
    }
}
