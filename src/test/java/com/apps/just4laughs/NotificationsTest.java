package com.apps.just4laughs;

import static com.apps.just4laughs.TestSupport.waitUntil;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.ProcessLifecycleOwnerInitializer;

import com.apps.just4laughs.activities.HandleNotificationActivity;
import com.apps.just4laughs.activities.HomeActivity;
import com.apps.just4laughs.activities.OtpActivity;
import com.apps.just4laughs.activities.RechargeActivity;
import com.apps.just4laughs.activities.SplashActivity;
import com.apps.just4laughs.events.AppEventAnalytics;
import com.apps.just4laughs.events.EventModel;
import com.apps.just4laughs.fcm.MyFirebaseMessagingService;
import com.apps.just4laughs.fcm.MyNotificationManager;
import com.apps.just4laughs.helper.NetworkReceiver;
import com.apps.just4laughs.linphone.MyLinphoneManager;
import com.apps.just4laughs.models.SipServer;
import com.apps.just4laughs.models.UserCallProfile;
import com.apps.just4laughs.receiver.NetworkChangeReceiver;
import com.apps.just4laughs.utils.ApiClient;
import com.apps.just4laughs.utils.AppHelper;
import com.apps.just4laughs.utils.AppSharedPrefs;
import com.apps.just4laughs.utils.HandleNotifications;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.linphone.LinphoneManager;
import org.linphone.LinphoneService;
import org.linphone.core.LinphoneProxyConfig;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Push messages, notification taps, the push token, the install referrer, the receivers, the Application and analytics. */
@RunWith(RobolectricTestRunner.class)
public class NotificationsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Every controller a test builds through showHome or show is collected here, so tearDown can
     * pause and stop it.
     */
    private final List<ActivityController<?>> shown = new ArrayList<>();
    private final NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    /**
     * Set only by the SIP registration test; tearDown destroys the service when it is present.
     */
    private ServiceController<LinphoneService> sip;

    /**
     * Ends what the test left on screen, so the process-wide lifecycle counts start at zero in the next test,
     * and the SIP wait threads still polling (each foreground of each earlier test's Application starts one), as a process end would.
     */
    @After
    public void tearDown() {
        // Threads are matched by simple class name alone.
        for (Thread t : Thread.getAllStackTraces().keySet())
            if (t.getClass().getSimpleName().equals("ServiceWaitThread")) {
                t.setUncaughtExceptionHandler((thread, e) -> { }); // it ends by throwing on interrupt
                t.interrupt();
            }
        for (ActivityController<?> c : shown) {
            Lifecycle.State state = ((LifecycleOwner) c.get()).getLifecycle().getCurrentState();
            // The state is read once before acting: a resumed screen is paused and then stopped,
            // and a started one is only stopped.
            if (state.isAtLeast(Lifecycle.State.RESUMED)) c.pause();
            if (state.isAtLeast(Lifecycle.State.STARTED)) c.stop();
        }
        // Lets delayed work that is still pending, such as the 700 ms switch to background, run
        // before the SIP service is destroyed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        if (sip != null) sip.destroy();
    }

    /** Android creates the lifecycle-process provider at process start; Robolectric leaves providers to the test. */
    private static void startProcessLifecycle() {
        // The provider registers its activity callbacks when it is set up, so it must run before
        // the first screen, or that screen's start would go uncounted.
        Robolectric.setupContentProvider(ProcessLifecycleOwnerInitializer.class);
    }

    /** Logs in as the app does (getOtp, then the OTP screen) and shows the home screen it opens. */
    private ActivityController<HomeActivity> showHome(String number) throws Exception {
        // Stores the calling code and number first, so setMsisdnwithcountrycode can combine them
        // into "91" + number for the screens that follow.
        AppSharedPrefs.getInstance().setCallingCode("91");
        AppSharedPrefs.getInstance().setUserMsisdn(number);
        AppSharedPrefs.getInstance().setMsisdnwithcountrycode();
        JsonObject otp = new JsonObject();
        otp.addProperty("msisdn", AppHelper.getInstance().convertStringtoBase64(number));
        otp.addProperty("cc_code", "91");
        ApiClient.getApiService().getOtp(otp).execute();
        ActivityController<OtpActivity> otpScreen = Robolectric.buildActivity(OtpActivity.class).setup();
        ((EditText) otpScreen.get().findViewById(R.id.activity_otpEt_code)).setText(TestSupport.backend().otpSentTo("91" + number));
        otpScreen.get().findViewById(R.id.activity_otp_btnverify).performClick();
        // peek leaves the intent queued; the next step takes it off the queue to build the home
        // screen.
        waitUntil(() -> shadowOf(app).peekNextStartedActivity() != null);
        otpScreen.pause(); // the OTP screen gives way to home, which finishes it
        // Home is set up between the OTP screen's pause and stop, in the order Android uses for a
        // screen handover.
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class, shadowOf(app).getNextStartedActivity()).setup();
        otpScreen.stop().destroy();
        shown.add(home);
        return home;
    }

    private <T extends Activity> T show(Class<T> screen, Intent intent) {
        ActivityController<T> c = Robolectric.buildActivity(screen, intent).setup();
        shown.add(c);
        return c.get();
    }

    /** Delivers a push as FCM does: the messaging service is started with the message as extras. */
    private static void push(String... keysAndValues) {
        Intent intent = new Intent("com.google.firebase.MESSAGING_EVENT");
        // Extras are read in key/value pairs and always as strings.
        for (int i = 0; i < keysAndValues.length; i += 2) intent.putExtra(keysAndValues[i], keysAndValues[i + 1]);
        Robolectric.buildService(MyFirebaseMessagingService.class, intent).create().startCommand(0, 1);
    }

    private static Intent tapTarget(Notification n) {
        // The saved intent inside the content PendingIntent is what a tap on the notification
        // would start.
        return shadowOf(n.contentIntent).getSavedIntent();
    }

    private static int logged(String event) {
        // Counts how often one event name was logged. Tests compare against a count taken at the
        // start, since the log also holds events from earlier work.
        return (int) FirebaseAnalytics.getInstance(null).getLoggedEvents().stream().filter(event::equals).count();
    }

    private static List<JsonObject> serverGot(String call) {
        try {
            return TestSupport.backend().recorded(call);
        } catch (IOException e) {
            // Wraps the IOException so it fails the test, which also lets this be called from
            // inside waitUntil lambdas.
            throw new AssertionError(e);
        }
    }

    @Test
    public void dataPushBecomesNotificationThatOpensSplashWithItsType() {
        push("from", "server", "notification_body", "only shown by the system");
        push("from", "server", "title", "New voices", "body", "Try the robot voice", "alert_type", "new_voice");
        // Waits for the second push to post, then idles a little longer so a late post from the
        // first push would show up in the count.
        waitUntil(() -> shadowOf(nm).size() > 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));

        assertEquals(1, shadowOf(nm).size()); // the notification-only message posts nothing
        Notification n = shadowOf(nm).getAllNotifications().get(0);
        assertEquals("New voices", shadowOf(n).getContentTitle());
        assertEquals("Try the robot voice", shadowOf(n).getContentText());
        assertEquals(SplashActivity.class.getName(), tapTarget(n).getComponent().getClassName());
        // The push's alert_type travels to the opened screen as the "action" extra.
        assertEquals("new_voice", tapTarget(n).getStringExtra("action"));
    }

    @Test
    public void discountPushInBackgroundSetsOfferAndOpensRecharge() {
        // Cleared first, so the later assertion shows that it was this push that set the flag.
        AppHelper.getInstance().showDiscountDialog = false;
        assertTrue(HandleNotifications.getInstance().appIsBackground); // no screen has started
        // Upper-case here and lower-case in the foreground tests; both spellings are expected to
        // lead to recharge.
        push("title", "Discount", "body", "20% off today", "alert_type", "DIST_RECHARGE");
        waitUntil(() -> shadowOf(nm).size() > 0);

        assertTrue(AppHelper.getInstance().showDiscountDialog);
        Intent target = tapTarget(shadowOf(nm).getAllNotifications().get(0));
        assertEquals(RechargeActivity.class.getName(), target.getComponent().getClassName());
    }

    /** The bar the in-app notification adds at the top of the screen, found by its title. */
    private static View bar(Activity activity, String title) {
        ViewGroup content = activity.findViewById(android.R.id.content);
        for (int i = 0; i < content.getChildCount(); i++) {
            View child = content.getChildAt(i);
            // Matches a LinearLayout whose first child is a TextView holding exactly the title.
            // contentEquals compares characters only, so styled text still matches.
            if (child instanceof LinearLayout && ((LinearLayout) child).getChildAt(0) instanceof TextView
                    && title.contentEquals(((TextView) ((LinearLayout) child).getChildAt(0)).getText())) return child;
        }
        return null;
    }

    @Test
    public void discountPushInForegroundShowsBarWhoseTapOpensRecharge() throws Exception {
        // Without the lifecycle provider, the app would not notice the home screen coming to the
        // foreground.
        startProcessLifecycle();
        ActivityController<HomeActivity> homeScreen = showHome("9000001301");
        HomeActivity home = homeScreen.get();
        assertFalse(HandleNotifications.getInstance().appIsBackground);
        int posted = shadowOf(nm).size();

        push("title", "Discount", "body", "20% off today", "alert_type", "dist_recharge");
        waitUntil(() -> bar(home, "Discount") != null);
        // In the foreground, the bar replaces a system notification, so the count of posted
        // notifications is unchanged.
        assertEquals(posted, shadowOf(nm).size());

        // Cleared so that the next started activity can only come from the tap on the bar.
        shadowOf(app).clearNextStartedActivities();
        bar(home, "Discount").performClick();
        Intent recharge = shadowOf(app).getNextStartedActivity();
        assertEquals(RechargeActivity.class.getName(), recharge.getComponent().getClassName());
        // The bar removes itself once it has been tapped.
        assertNull(bar(home, "Discount"));

        // Recharge opens, the user presses back, and Home is in front again: the next bar shows on Home.
        homeScreen.pause();
        ActivityController<RechargeActivity> rechargeScreen = Robolectric.buildActivity(RechargeActivity.class, recharge).setup();
        homeScreen.stop();
        rechargeScreen.pause();
        // Home is in front again after recharge is closed; the second push must show its bar on
        // Home.
        homeScreen.restart().resume();
        rechargeScreen.stop().destroy();
        push("title", "Offer", "body", "Last day", "alert_type", "dist_recharge");
        waitUntil(() -> bar(home, "Offer") != null);
    }

    @Test
    public void pushAsAppLeavesBecomesNotificationWhoseTapRoutesChatToRecharge() throws Exception {
        startProcessLifecycle();
        ActivityController<HomeActivity> home = showHome("9000001302");
        // The service is built without a start intent, so onMessageReceived can be called directly
        // and synchronously.
        MyFirebaseMessagingService fcm = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
        home.pause().stop(); // the user leaves; the app counts as in the background 700 ms later
        // Moves the clock past the 700 ms delay, so the idle after the message also runs the
        // pending switch to background.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        Map<String, String> data = new HashMap<>();
        data.put("title", "Discount");
        data.put("body", "Last day");
        data.put("alert_type", "dist_recharge");
        fcm.onMessageReceived(new RemoteMessage("server", data, null));
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(HandleNotifications.getInstance().appIsBackground);
        Notification n = shadowOf(nm).getNotification(0);
        assertEquals("Last day", shadowOf(n).getContentText());
        // FLAG_INSISTENT makes the notification's sound repeat until the user responds.
        assertTrue((n.flags & Notification.FLAG_INSISTENT) != 0);
        Intent tap = tapTarget(n);
        assertEquals(HandleNotificationActivity.class.getName(), tap.getComponent().getClassName());

        shadowOf(app).clearNextStartedActivities();
        HandleNotificationActivity router = show(HandleNotificationActivity.class, tap);
        assertNull(shadowOf(app).getNextStartedActivity()); // only chat types are routed
        assertTrue(router.isFinishing()); // the others just uncover the app

        // Builds the launch intent the app makes for the type "chat" and opens the router with it,
        // which sends the user on to recharge.
        Intent chat = shadowOf(HandleNotifications.getInstance().getLaunchIntent(app, "chat")).getSavedIntent();
        router = show(HandleNotificationActivity.class, chat);
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(RechargeActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("isFromNotification", false));
        assertTrue(router.isFinishing());
    }

    @Test
    public void theRouterOpenedWithNeitherExtrasNorALinkDoesNotCrash() {
        // Passes if creating the router with a bare intent throws nothing.
        show(HandleNotificationActivity.class, new Intent(app, HandleNotificationActivity.class));
    }

    @Test
    public void systemNotificationIsInsistent() {
        new MyNotificationManager(app).showNotification(app, "Offer", "Last day", new Intent(app, HomeActivity.class));
        // The notification is posted under id 1 here.
        assertTrue((shadowOf(nm).getNotification(1).flags & Notification.FLAG_INSISTENT) != 0);
    }

    @Test
    public void appFollowsForegroundAndBackgroundAndStartsSipOnReturnToHome() throws Exception {
        startProcessLifecycle();
        // Baselines taken before login, so the counts are compared relative to what earlier tests
        // logged.
        int foregrounds = logged("foreground"), backgrounds = logged("background");
        ActivityController<HomeActivity> home = showHome("9000001303");
        assertFalse(HandleNotifications.getInstance().appIsBackground);
        assertTrue(logged("foreground") > foregrounds);
        assertTrue(logged("start") > 0);

        home.pause().stop();
        assertFalse(HandleNotifications.getInstance().appIsBackground); // not before 700 ms
        // Idling for the full 700 ms runs the delayed switch to background.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
        assertTrue(HandleNotifications.getInstance().appIsBackground);
        assertTrue(logged("background") > backgrounds);

        while (shadowOf(app).getNextStartedService() != null) ;
        home.restart(); // back to the app on the home screen: the SIP service is started
        assertEquals(LinphoneService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertFalse(HandleNotifications.getInstance().appIsBackground);
        home.resume();
    }

    @Test
    public void homeSendsThePushTokenToTheServer() throws Exception {
        // Waits for both a new pushToken request and the cleared pending flag, since the flag is
        // only reset after the server call.
        int sent = serverGot("pushToken").size();
        showHome("9000001304");
        waitUntil(() -> serverGot("pushToken").size() > sent
                && !app.getSharedPreferences("just4laughs_prefs", Context.MODE_PRIVATE).getBoolean("token_refresh_pending", true));
        List<JsonObject> got = serverGot("pushToken");
        // The token sent in the last request must be the current Firebase token.
        assertEquals(FirebaseInstanceId.getInstance().getToken(), got.get(got.size() - 1).get("push_token").getAsString());
    }

    @Test
    public void firstLaunchReportsReferrerToAnalyticsAndSavesItOnServerOnce() {
        int saved = serverGot("saveReferrerData").size(), received = logged("install_referrer_received");
        app.sendBroadcast(new Intent("android.intent.action.PACKAGE_FIRST_LAUNCH"));
        // The referred-hit flag marks that the referrer was both fetched and sent to the server.
        waitUntil(() -> AppSharedPrefs.getInstance().getIsReferredHit());

        List<JsonObject> got = serverGot("saveReferrerData");
        assertEquals(saved + 1, got.size());
        assertEquals("utm_source=google-play&utm_medium=organic", got.get(saved).get("referrer_url").getAsString());
        assertEquals(AppHelper.getInstance().getDeviceName(), got.get(saved).get("device_name").getAsString());
        assertEquals(received + 1, logged("install_referrer_received"));
        List<EventModel> events = AppEventAnalytics.getInstance().getAllEventData();
        EventModel last = events.get(events.size() - 1);
        assertEquals("install_referrer_received", last.getEventType());
        // The stored analytics event carries the referrer as JSON text.
        assertEquals("{\"referrer_data\":\"utm_source=google-play&utm_medium=organic\"}", last.getEventData());

        // A second first-launch broadcast still logs the analytics event, but the set flag keeps
        // the server from being called again. The 500 ms idle gives a stray save time to show up
        // before the count is checked.
        app.sendBroadcast(new Intent("android.intent.action.PACKAGE_FIRST_LAUNCH"));
        waitUntil(() -> logged("install_referrer_received") == received + 2);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(saved + 1, serverGot("saveReferrerData").size()); // saved once
    }

    @Test
    public void launchFetchesTheReferrerAndSavesItOnServer() {
        int saved = serverGot("saveReferrerData").size();
        // Creating the splash screen is enough to start the referrer fetch; the screen is never
        // started or resumed.
        shown.add(Robolectric.buildActivity(SplashActivity.class).create());
        waitUntil(() -> AppSharedPrefs.getInstance().getIsReferredHit());
        assertEquals(saved + 1, serverGot("saveReferrerData").size());
    }

    private void setOnline(boolean online) {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Online means a connected Wi-Fi network; offline means there is no active network at all.
        shadowOf(cm).setActiveNetworkInfo(online ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
    }

    private void connectivityChanged(boolean noConnectivity) {
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, noConnectivity));
        // The broadcast is delivered on the main looper, so idling runs the receiver before the
        // assertions.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void networkChangeStartsSipServiceOnlyWhenOnline() {
        app.registerReceiver(new NetworkChangeReceiver(), new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION)); // as HomeActivity does
        while (shadowOf(app).getNextStartedService() != null) ;
        setOnline(false);
        connectivityChanged(true);
        // While offline, the receiver starts no service.
        assertNull(shadowOf(app).getNextStartedService());

        setOnline(true);
        connectivityChanged(false);
        assertEquals(LinphoneService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void connectivityLossUnregistersSipAccountAndReturnRegistersIt() {
        while (shadowOf(app).getNextStartedService() != null) ;
        MyLinphoneManager.getInstance().initializeSipLibrary(app);
        SipServer server = new SipServer();
        server.setIpAddress("sip.test");
        server.setPort("5070");
        UserCallProfile profile = new UserCallProfile();
        profile.setUserId("919000001305");
        profile.setPassword("secret");
        profile.setSipServer(server);
        MyLinphoneManager.getInstance().registerUser(profile);
        // Starts the SIP service from the intent that registerUser queued, and keeps it so
        // tearDown can destroy it.
        sip = Robolectric.buildService(LinphoneService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        // Waits for the account to finish registering before the receiver is added, so the
        // unregister step starts from a registered account.
        waitUntil(() -> LinphoneManager.getLc().getDefaultProxyConfig() != null && LinphoneManager.getLc().getDefaultProxyConfig().isRegistered());
        LinphoneProxyConfig account = LinphoneManager.getLc().getDefaultProxyConfig();
        app.registerReceiver(new NetworkReceiver(), new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION)); // as CallingActivity does

        // NetworkReceiver acts on the no-connectivity extra alone: true unregisters the account
        // and false registers it again.
        connectivityChanged(true);
        assertFalse(account.isRegistered());
        connectivityChanged(false);
        assertTrue(account.isRegistered());
    }
}
