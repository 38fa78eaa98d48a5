/*
 * Tests of the home screen under Robolectric, run against the local backend server that
 * TestSupport provides. Most tests log a user in through the real OTP flow: loginIntent requests
 * an OTP, types the code on OtpActivity and captures the HomeActivity intent it starts, open sets
 * up that activity, and synced waits for the server's data before any assertion. All time passes
 * through the paused main looper, advanced by idle, and started activities are read from and
 * consumed off the application shadow. The LinphoneService exists only once a test calls startSip,
 * and stopSip destroys it after each test.
 */
package com.apps.just4laughs.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.apps.just4laughs.R;
import com.apps.just4laughs.TestSupport;
import com.apps.just4laughs.adapter.HomeTabsPagerAdapter;
import com.apps.just4laughs.database.JustForLaughsData;
import com.apps.just4laughs.fragment.FreeTrialFragment;
import com.apps.just4laughs.linphone.MyLinphoneManager;
import com.apps.just4laughs.models.Ambiences;
import com.apps.just4laughs.utils.ApiClient;
import com.apps.just4laughs.utils.ApiInterface;
import com.apps.just4laughs.utils.AppHelper;
import com.apps.just4laughs.utils.AppSharedPrefs;
import com.apps.just4laughs.utils.RuntimePermissionsHelper;
import com.google.android.material.tabs.TabLayout;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.linphone.LinphoneManager;
import org.linphone.LinphoneService;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {
    /**
     * The Robolectric application; its shadow records the activities and services the app starts,
     * and grants or denies permissions.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Stays null unless startSip ran, so stopSip only destroys a service this test created.
     */
    private ServiceController<LinphoneService> sip;

    @After
    public void stopSip() {
        if (sip != null) {
            sip.destroy();
        }
    }

    /**
     * The activity is set up but may not have its app data yet; wrap it in synced before reading
     * server-driven views.
     */
    private HomeActivity login(String number) throws Exception {
        return open(loginIntent(number)).get();
    }

    /** Logs in as the app does (the OTP asked for by number, then typed on the OTP screen): the home it starts. */
    private Intent loginIntent(String number) throws Exception {
        // Called for its effect before the OTP request; the same call is used again below to read
        // the code the server generated.
        TestSupport.backend();
        AppSharedPrefs.getInstance().setCallingCode("91");
        JsonObject otp = new JsonObject();
        // The number goes out Base64-encoded through AppHelper, while the calling code is sent as
        // plain text.
        otp.addProperty("msisdn", AppHelper.getInstance().convertStringtoBase64(number));
        otp.addProperty("cc_code", "91");
        // Fails at once if the server refused the OTP request, so the code lookup below has a code
        // to return.
        assertEquals("success", ApiClient.getClient().create(ApiInterface.class).getOtp(otp).execute().body().get("status").getAsString());
        AppSharedPrefs.getInstance().setUserMsisdn(number);
        // Takes no argument and runs only after both the calling code and the number are stored.
        AppSharedPrefs.getInstance().setMsisdnwithcountrycode();
        OtpActivity otpScreen = Robolectric.buildActivity(OtpActivity.class).setup().get();
        ((EditText) otpScreen.findViewById(R.id.activity_otpEt_code)).setText(TestSupport.backend().otpSentTo("91" + number));
        // Verification answers asynchronously, so the wait polls with peek, which leaves the start
        // queued; getNextStartedActivity then removes it, so later nextActivity calls do not see
        // it.
        otpScreen.findViewById(R.id.activity_otp_btnverify).performClick();
        TestSupport.waitUntil(() -> shadowOf(app).peekNextStartedActivity() != null);
        return shadowOf(app).getNextStartedActivity();
    }

    private ActivityController<HomeActivity> open(Intent intent) {
        // Fails here if the OTP screen routed anywhere other than the home screen.
        assertEquals(HomeActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(HomeActivity.class, intent).setup();
    }

    /** Waits for the home's app data (the server's trending title shown). */
    private static <T extends android.app.Activity> T synced(T home) {
        // "Games" is the trending title the server sends, so seeing it means the app data reply
        // was applied; idle(0) then runs the work that reply posted.
        TestSupport.waitUntil(() -> "Games".equals(text(home, R.id.activity_hometv_trendings)));
        idle(0);
        return home;
    }

    private static void idle(int ms) {
        // Advances the paused main looper's clock by ms and runs every task due by then; idle(0)
        // runs only the tasks already due.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Lets the drawer slide as the frames drawn would. */
    private static void settle(DrawerLayout drawer) {
        // Forty frames of 16 ms give the drawer 640 ms of looper time, and computeScroll after
        // each frame moves it one step further.
        for (int i = 0; i < 40; i++) {
            idle(16);
            drawer.computeScroll();
        }
    }

    private Intent nextActivity() {
        // Runs posted work first, so activities started from a click are recorded; returns null
        // when nothing was started, and consumes what it returns.
        idle(0);
        return shadowOf(app).getNextStartedActivity();
    }

    /** The SIP service HomeActivity started, created as Android would, with the user's account registered. */
    private void startSip() {
        Intent intent;
        // Skips any other services HomeActivity started until the LinphoneService intent comes up.
        do {
            intent = shadowOf(app).getNextStartedService();
        } while (!LinphoneService.class.getName().equals(intent.getComponent().getClassName()));
        // Only create runs, which is enough for the service to start the SIP core.
        sip = Robolectric.buildService(LinphoneService.class, intent).create();
        // Calls in later steps need the account registered with the SIP server, not just the core
        // created.
        TestSupport.waitUntil(() -> LinphoneManager.getLc().getDefaultProxyConfig() != null
                && LinphoneManager.getLc().getDefaultProxyConfig().isRegistered());
    }

    private android.content.SharedPreferences prefs() {
        // Reads the app's preference file directly so a test can see the stored
        // token_refresh_pending key.
        return app.getSharedPreferences("just4laughs_prefs", Context.MODE_PRIVATE);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Searches the whole window from its decor view, so drawer and snackbar views are found as
     * well as the content.
     */
    private static String text(android.app.Activity screen, int id) {
        return text(screen.getWindow().getDecorView(), id);
    }

    private void goOffline() {
        // With no active network the app treats itself as offline.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    @Test
    public void appDataIsStoredAndShownAndThePushTokenRegistered() throws Exception {
        // Marks the push token as pending so the test can watch the home screen clear the flag
        // once the server accepts the token.
        AppSharedPrefs.getInstance().setIsTokenRefreshPending(true);
        HomeActivity home = synced(login("9100000001"));

        JustForLaughsData data = JustForLaughsData.instance();
        // The server's data holds 4 voices, 3 ambiences and 4 emoticons, each stored in the local
        // database.
        assertEquals(4, data.getAllVoices().size());
        assertEquals(3, data.getAllAmbiences().size());
        assertEquals(4, data.getEmoticons().size());
        ViewPager voices = home.findViewById(R.id.voices_vp);
        assertEquals(4, voices.getAdapter().getCount());
        assertEquals("Robot", text(voices.getChildAt(0), R.id.adapter_voiceName));
        // One page-indicator dot for each of the 4 voice pages.
        assertEquals(4, ((LinearLayout) home.findViewById(R.id.viewPagerCountDots)).getChildCount());

        // The configuration is kept as the raw JSON text, so a substring check finds the server
        // address.
        assertTrue(AppSharedPrefs.getInstance().getAppConfiguration().contains("\"calling_server_ip\":\"127.0.0.1\""));
        assertEquals("Games", AppSharedPrefs.getInstance().getTrendingTitle());
        TestSupport.waitUntil(() -> !prefs().getBoolean("token_refresh_pending", true)); // pushToken answered success
        assertNull(home.findViewById(R.id.frag_impulsetv_buynow)); // credits left: no offer
    }

    @Test
    public void removedDeviceIsToldAndLoggedOut() throws Exception {
        // No login here: an unknown user id with a REGISTERED state makes the home open as for a
        // signed-in user whose device the server no longer knows.
        TestSupport.backend();
        AppSharedPrefs.getInstance().setCallingCode("91");
        AppSharedPrefs.getInstance().setUserId("unknown-user");
        AppHelper.getInstance().setUserState(AppHelper.User_State.REGISTERED);
        open(new Intent(app, HomeActivity.class));
        TestSupport.waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);

        android.app.AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.device_remove), shadowOf(dialog).getMessage().toString());
        // Accepting the alert logs out: the user state drops to NONE and the splash screen is
        // started.
        dialog.getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        idle(0);
        assertEquals(AppHelper.User_State.NONE, AppHelper.getInstance().getUserState());
        assertEquals(SplashActivity.class.getName(), nextActivity().getComponent().getClassName());
    }

    @Test
    public void failedSyncIsReportedAndLeavesTheStoredData() throws Exception {
        AppSharedPrefs.getInstance().setCallingCode("91");
        AppSharedPrefs.getInstance().setUserId("u1");
        // Analytics events add up over the run, so only failures logged after this count are
        // counted.
        int failedBefore = count(events(), "app_data_failed");
        BackendServer server = TestSupport.backend();
        // Stopping the server makes the app data request fail with no reply at all.
        server.stop(); // the server cannot be reached
        HomeActivity home;
        try {
            home = open(new Intent(app, HomeActivity.class)).get();
            TestSupport.waitUntil(() -> count(events(), "app_data_failed") > failedBefore);
        } finally {
            // Runs even when the wait times out, restarting the server on the port in api_base_url
            // so the remaining tests can reach it.
            server.start(Uri.parse(app.getString(R.string.api_base_url)).getPort());
        }
        // No configuration was stored, and the trending title keeps the default string resource.
        assertEquals("", AppSharedPrefs.getInstance().getAppConfiguration());
        assertEquals(app.getString(R.string.home_playwin), text(home, R.id.activity_hometv_trendings));
    }

    private List<String> events() {
        return FirebaseAnalytics.getInstance(app).getLoggedEvents();
    }

    /**
     * Counts exact matches of name, for example ["a", "b", "a"] with "a" gives 2.
     */
    private static int count(List<String> events, String name) {
        int n = 0;
        for (String e : events) {
            if (e.equals(name)) {
                n++;
            }
        }
        return n;
    }

    @Test
    public void withoutConnectionNothingIsFetchedAndTestsAndPagesSayNoInternet() throws Exception {
        // A first sync while online stores the voices and ambiences the offline home shows below.
        synced(login("9100000010"));
        goOffline();
        AppSharedPrefs.getInstance().setIsTokenRefreshPending(false);
        // The event count taken before opening: an unchanged count means neither a sync nor a
        // failure was logged.
        int before = events().size();
        HomeActivity home = open(new Intent(app, HomeActivity.class)).get();
        // 500 ms lets any posted requests or retries run before the checks.
        idle(500);
        assertEquals(before, events().size()); // no sync, no failure
        assertFalse(prefs().getBoolean("token_refresh_pending", false)); // no push token sent

        ViewPager voices = home.findViewById(R.id.voices_vp);
        // Testing a voice while offline only shows a toast; echo mode is never turned on.
        voices.getChildAt(0).findViewById(R.id.voice_testll).performClick();
        assertEquals(app.getString(R.string.no_internet_connection), ShadowToast.getTextOfLatestToast());
        assertFalse(AppHelper.getInstance().isEcho());

        // Opens the background sounds tab, then taps its second sound.
        home.findViewById(R.id.activity_homebtn_backgroundFragment).performClick();
        idle(0);
        ((RecyclerView) home.findViewById(R.id.fragment_backDashBoardRv_list)).getChildAt(1).performClick();
        assertEquals(app.getString(R.string.no_internet_connection), ShadowToast.getTextOfLatestToast());
        View panel = home.findViewById(R.id.bottombgtestlayout);
        assertEquals(app.getString(R.string.test_bottom), text(panel, R.id.bottomsheet_bottomtesttv));
        // The spinner stays hidden and the panel keeps its "Test" label, since nothing started.
        assertEquals(View.GONE, panel.findViewById(R.id.bottomsheetBottom_progress).getVisibility());

        ListView menu = home.findViewById(R.id.list_menu_items);
        // Even the About us page requires a connection: a toast and no activity started.
        menu.getChildAt(0).performClick(); // About us
        assertEquals(app.getString(R.string.no_internet_connection), ShadowToast.getTextOfLatestToast());
        assertNull(nextActivity());
    }

    @Test
    public void voiceEchoTestConnectsEndsFailsAndIsClosed() throws Exception {
        HomeActivity home = synced(login("9100000002"));
        // The SIP account must be registered before a test call can be placed.
        startSip();
        View panel = home.findViewById(R.id.bottomvoicetestlayout);
        ViewPager voices = home.findViewById(R.id.voices_vp);
        voices.getChildAt(0).findViewById(R.id.voice_testll).performClick();

        // calling: the spinner and "Stop"; tabs locked
        assertEquals(View.VISIBLE, panel.getVisibility());
        assertEquals("Robot", text(panel, R.id.bottomsheet_title_tv));
        assertEquals(app.getString(R.string.stop), text(panel, R.id.bottomsheet_bottomtesttv));
        assertEquals(View.VISIBLE, panel.findViewById(R.id.bottomsheetBottom_progress).getVisibility());
        assertFalse(home.findViewById(R.id.activity_homebtn_backgroundFragment).isClickable());
        assertTrue(AppHelper.getInstance().isEcho());
        assertEquals("sip:1101echo@127.0.0.1:5061", LinphoneManager.getLc().getRemoteAddress().asString());

        // connected: the waves and "Speak now"
        idle(3000);
        assertEquals(View.GONE, panel.findViewById(R.id.bottomsheetBottom_progress).getVisibility());
        assertEquals(View.VISIBLE, panel.findViewById(R.id.bottomsheet_sound_gif).getVisibility());
        assertEquals(app.getString(R.string.speak), text(panel, R.id.bottomsheet_title_tv));

        // the user stops it: the call ends and the panel is back at "Test"
        panel.findViewById(R.id.bottomsheet_bottomtestiv).performClick();
        idle(500);
        assertNull(MyLinphoneManager.getInstance().getCurrentCall());
        assertEquals(app.getString(R.string.test_bottom), text(panel, R.id.bottomsheet_bottomtesttv));
        assertFalse(AppHelper.getInstance().isEcho());

        // the SIP network is lost: the call fails, is reported and the panel is reset
        LinphoneManager.getLc().setNetworkReachable(false);
        panel.findViewById(R.id.bottomsheet_bottomtestiv).performClick();
        assertEquals(app.getString(R.string.stop), text(panel, R.id.bottomsheet_bottomtesttv));
        idle(500);
        // The failure is logged under the FirebaseAnalytics tag as a call_error event carrying the
        // reason.
        assertTrue(ShadowLog.getLogsForTag("FirebaseAnalytics").stream().anyMatch(log -> log.msg.startsWith("event call_error ") && log.msg.contains("Network is unreachable")));
        assertEquals(app.getString(R.string.test_bottom), text(panel, R.id.bottomsheet_bottomtesttv));
        assertEquals(View.GONE, panel.findViewById(R.id.bottomsheetBottom_progress).getVisibility());

        // closed by the user
        panel.findViewById(R.id.iv_closebottomview).performClick();
        assertEquals(View.GONE, panel.getVisibility());
        assertNull(AppHelper.getInstance().selectedVoice);
        assertTrue(home.findViewById(R.id.activity_homebtn_backgroundFragment).isClickable());
    }

    @Test
    public void callWithThisVoiceAsksForThePermissionsThenOpensContacts() throws Exception {
        HomeActivity home = synced(login("9100000003"));
        ViewPager voices = home.findViewById(R.id.voices_vp);
        voices.getChildAt(0).findViewById(R.id.voice_call_ll).performClick();
        // The request is read before nextActivity consumes the permission dialog, so the later
        // null checks see only what the home screen starts.
        ShadowActivity.PermissionsRequest request = shadowOf(home).getLastRequestedPermission();
        nextActivity(); // the system's permission dialog
        assertEquals(9, request.requestedPermissions.length);

        // an interrupted request (empty results) or a denial opens nothing; a denial offers the settings
        home.onRequestPermissionsResult(request.requestCode, new String[0], new int[0]);
        assertNull(nextActivity());
        // Zero is PERMISSION_GRANTED, so all nine are granted except the fourth.
        int[] results = new int[9];
        results[3] = PackageManager.PERMISSION_DENIED;
        home.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        assertNull(nextActivity());
        // The denial shows a snackbar, and its action opens the app's details page in the system
        // settings.
        assertEquals(app.getString(R.string.enable_settings), text(home, com.google.android.material.R.id.snackbar_text));
        home.findViewById(com.google.android.material.R.id.snackbar_action).performClick();
        Intent settings = nextActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:" + app.getPackageName(), settings.getDataString());

        // The shadow is granted as well as the results, so any permission check the app makes
        // passes too.
        shadowOf(app).grantPermissions(request.requestedPermissions);
        home.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[9]);
        assertEquals(ContactActivity.class.getName(), nextActivity().getComponent().getClassName());
        assertEquals("Robot", AppHelper.getInstance().selectedVoice.getName());
    }

    @Test
    public void backgroundSoundTestStreamsThenPlaysTheDownloadAndCallsWithIt() throws Exception {
        HomeActivity home = synced(login("9100000004"));
        List<MediaPlayer> players = new ArrayList<>();
        // Records every MediaPlayer as it is created, so the newest one is the last in the list.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        Ambiences traffic = JustForLaughsData.instance().getAllAmbiences().get(0);
        File cached = AppHelper.getInstance().getSoundFile("amb_traffic.wav");
        // With no cached file the first tap has to stream from the URL.
        cached.delete();
        // MediaInfo(5000, 0) is a 5 s sound prepared with no delay; both the URL and the cache
        // path get one, as each may be played.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(traffic.getAudioUrl()), new ShadowMediaPlayer.MediaInfo(5000, 0));
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(cached.getPath()), new ShadowMediaPlayer.MediaInfo(5000, 0));

        home.findViewById(R.id.activity_homebtn_backgroundFragment).performClick();
        idle(0);
        assertTrue(home.findViewById(R.id.activity_homebtn_backgroundFragment).isSelected());
        RecyclerView grid = home.findViewById(R.id.fragment_backDashBoardRv_list);
        assertEquals(3, grid.getAdapter().getItemCount());
        grid.getChildAt(0).performClick();
        idle(0);
        View panel = home.findViewById(R.id.bottombgtestlayout);
        assertEquals(View.VISIBLE, panel.getVisibility());
        assertEquals("Traffic", text(panel, R.id.bottomsheet_title_tv));
        MediaPlayer streaming = players.get(players.size() - 1);
        assertEquals(DataSource.toDataSource(traffic.getAudioUrl()), shadowOf(streaming).getDataSource());
        assertTrue(streaming.isPlaying());
        assertEquals(View.VISIBLE, panel.findViewById(R.id.bottomsheet_sound_gif).getVisibility());
        // The sound is also saved to the cache file while it streams.
        TestSupport.waitUntil(() -> cached.length() > 16000); // downloaded for next time

        panel.findViewById(R.id.iv_closebottomview).performClick();
        assertEquals(View.GONE, panel.getVisibility());
        assertFalse(streaming.isPlaying());

        // The second tap finds the cached file and plays it instead of the URL.
        grid.getChildAt(0).performClick();
        idle(0);
        MediaPlayer fromCache = players.get(players.size() - 1);
        assertEquals(DataSource.toDataSource(cached.getPath()), shadowOf(fromCache).getDataSource());
        assertTrue(fromCache.isPlaying());
        // 6000 ms passes the 5000 ms length, so the completion callback runs.
        idle(6000); // played to its end: the panel is back at "Test"
        assertEquals(app.getString(R.string.test_bottom), text(panel, R.id.bottomsheet_bottomtesttv));

        // With every permission granted the call button goes straight to contacts, passing the
        // chosen sound along.
        shadowOf(app).grantPermissions(RuntimePermissionsHelper.STR_ARRAY_ALL_NEEDED_PERMISSIONS);
        panel.findViewById(R.id.bottomsheetvoice_call_ll).performClick();
        assertEquals(ContactActivity.class.getName(), nextActivity().getComponent().getClassName());
        assertEquals("Traffic", AppHelper.getInstance().selectedbgsound.getName());
        assertEquals(View.GONE, panel.getVisibility());
    }

    @Test
    public void backgroundSoundTestStoppedWhileLoadingRestartsReleasesItsPlayersAndSurvivesAnUnreadableFile() throws Exception {
        HomeActivity home = synced(login("9100000012"));
        List<MediaPlayer> players = new ArrayList<>();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> {
            players.add(player);
            // EMULATE makes calls made in the wrong state behave as on a device rather than being
            // ignored.
            shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE); // as a device does
        });
        Ambiences traffic = JustForLaughsData.instance().getAllAmbiences().get(0);
        File cached = AppHelper.getInstance().getSoundFile("amb_traffic.wav");
        cached.delete();
        for (String source : new String[]{traffic.getAudioUrl(), cached.getPath()}) // a second to load
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(source), new ShadowMediaPlayer.MediaInfo(5000, 1000));
        home.findViewById(R.id.activity_homebtn_backgroundFragment).performClick();
        idle(0);
        ((RecyclerView) home.findViewById(R.id.fragment_backDashBoardRv_list)).getChildAt(0).performClick();
        View panel = home.findViewById(R.id.bottombgtestlayout), button = panel.findViewById(R.id.bottomsheet_bottomtestiv);
        // Stopped at 0 ms, long before the 1000 ms preparation ends.
        button.performClick(); // stopped while loading
        idle(500);
        button.performClick(); // and tested again
        // 2000 ms covers the new player's 1000 ms preparation, so it is playing when checked.
        idle(2000);
        MediaPlayer playing = players.get(players.size() - 1);
        assertTrue(playing.isPlaying());
        assertEquals(app.getString(R.string.stop), text(panel, R.id.bottomsheet_bottomtesttv));
        // Each player made before the current one must have been released, which leaves it in END.
        for (MediaPlayer old : players.subList(0, players.size() - 1))
            assertEquals(ShadowMediaPlayer.State.END, shadowOf(old).getState());

        // The first click stops playback; the exceptions then make setting either data source
        // throw, and the second click tries again.
        button.performClick();
        for (String source : new String[]{traffic.getAudioUrl(), cached.getPath()})
            ShadowMediaPlayer.addException(DataSource.toDataSource(source), new java.io.IOException("unreadable"));
        button.performClick();
        idle(2000);
        // The failed load resets the panel to "Test" with the spinner hidden.
        assertEquals(app.getString(R.string.test_bottom), text(panel, R.id.bottomsheet_bottomtesttv));
        assertEquals(View.GONE, panel.findViewById(R.id.bottomsheetBottom_progress).getVisibility());
    }

    @Test
    @Config(qualifiers = "h640dp")
    public void drawerOpensEachPageAndShowsTheUser() throws Exception {
        HomeActivity home = synced(login("9100000005"));
        DrawerLayout drawer = home.findViewById(R.id.activity_homeDl_drawer);
        // The toolbar's left image opens the drawer, and settle lets it slide fully open.
        home.findViewById(R.id.toolbarBackImg).performClick();
        settle(drawer);
        assertTrue(drawer.isDrawerOpen(home.findViewById(R.id.activity_home_navView)));
        // The drawer shows the calling code and number joined by a dash.
        assertEquals("91-9100000005", text(home, R.id.user_no));
        assertEquals("v_1.0", text(home, R.id.version_textview));

        ListView menu = home.findViewById(R.id.list_menu_items);
        assertEquals(app.getString(R.string.aboutus), text(menu.getChildAt(0), R.id.item_text));
        // Row classes in menu order; null marks the invite row, which opens a share chooser
        // instead.
        Class<?>[] rows = {AboutUsActivity.class, FAQWebViewActivity.class, null, LanguageActivity.class};
        for (int i = 0; i < rows.length; i++) {
            menu.getChildAt(i).performClick();
            Intent started = nextActivity();
            if (rows[i] == null) { // invite friends: a share chooser with the invite text
                assertEquals(Intent.ACTION_CHOOSER, started.getAction());
                Intent share = started.getParcelableExtra(Intent.EXTRA_INTENT);
                assertEquals(Intent.ACTION_SEND, share.getAction());
                assertEquals(app.getString(R.string.share_app_message), share.getStringExtra(Intent.EXTRA_TEXT));
            } else {
                assertEquals(rows[i].getName(), started.getComponent().getClassName());
            }
        }
        // Clicking a menu row also closes the drawer, so once it settles it is shut.
        settle(drawer);
        assertFalse(drawer.isDrawerOpen(home.findViewById(R.id.activity_home_navView)));

        // Each clickable id is paired by index with the page it opens.
        int[] ids = {R.id.drawer_ppolicy, R.id.drawer_tnc, R.id.contactusLayout, R.id.activity_home_rlPlaywin};
        Class<?>[] pages = {PrivacyPolicyWebActivity.class, TncwebActivity.class, ContactUsActivity.class, PlayWinWebActivity.class};
        for (int i = 0; i < ids.length; i++) {
            home.findViewById(ids[i]).performClick();
            assertEquals(pages[i].getName(), nextActivity().getComponent().getClassName());
        }
        home.findViewById(R.id.activity_home_rlRecharge).performClick();
        Intent recharge = nextActivity();
        assertEquals(RechargeActivity.class.getName(), recharge.getComponent().getClassName());
        // The default true makes this pass only if the extra was set to false; the VIP check below
        // uses the default false the same way.
        assertFalse(recharge.getBooleanExtra("isVip", true));
        // Counted before the click so exactly one vip_pass_click is seen added.
        int vipClicks = count(events(), "vip_pass_click");
        home.findViewById(R.id.activity_home_rlVip).performClick();
        assertTrue(nextActivity().getBooleanExtra("isVip", false));
        assertEquals(vipClicks + 1, count(events(), "vip_pass_click"));
    }

    @Test
    @Config(qualifiers = "h640dp")
    public void languageChosenInTheDrawerIsAppliedOnReturn() throws Exception {
        // The controller is kept so the test can pause, stop and restart the home around the
        // language screen.
        ActivityController<HomeActivity> controller = open(loginIntent("9100000006"));
        HomeActivity home = synced(controller.get());
        ((ListView) home.findViewById(R.id.list_menu_items)).getChildAt(3).performClick();
        Intent intent = nextActivity();
        // Stopping the home mirrors the language screen covering it.
        controller.pause().stop();
        LanguageActivity language = Robolectric.buildActivity(LanguageActivity.class, intent).setup().get();
        RecyclerView list = language.findViewById(R.id.activity_languageRv_list);
        // The second row is Hindi; picking it stores "hi" and finishes the language screen.
        list.getChildAt(1).performClick(); // Hindi
        assertTrue(language.isFinishing());
        assertEquals("hi", AppSharedPrefs.getInstance().getlanguage());
        // back on home: it applies the language and fetches the app data in it
        controller.restart().resume();
        assertEquals("आवाज़ें", text(home, R.id.activity_homebtn_voiceFragment));
        // The flag clears once the data fetched in the new language has been handled.
        TestSupport.waitUntil(() -> !AppHelper.getInstance().isLanguageChange);
    }

    @Test
    public void impulseOfferForAUserOutOfCreditsLeadsToPaymentAndCloses() throws Exception {
        JsonObject spend = new JsonObject();
        // The balance check takes the plain number with its calling code, not the Base64 form used
        // for the OTP.
        spend.addProperty("msisdn", "919100000007");
        synced(login("9100000007"));
        for (int i = 0; i < 5; i++) { // the credits are spent
            ApiClient.getClient().create(ApiInterface.class).checkBalance(spend).execute();
        }
        // A new home screen is opened so its sync sees the credits already spent.
        HomeActivity home = open(new Intent(app, HomeActivity.class)).get();
        TestSupport.waitUntil(() -> home.findViewById(R.id.frag_impulsetv_buynow) != null);
        assertEquals("Starter", text(home, R.id.frag_impulsetv_name));

        home.findViewById(R.id.frag_impulsetv_buynow).performClick();
        // Buy now opens a payment sheet as a dialog offering the Google option.
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertTrue(sheet.isShowing());
        assertNotNull(sheet.findViewById(R.id.fragment_history_bottom_sheet_google));
        sheet.dismiss();

        // Closing the offer removes its fragment, so its button can no longer be found.
        home.findViewById(R.id.frag_impulse_closepopup).performClick();
        idle(0);
        assertNull(home.findViewById(R.id.frag_impulsetv_buynow));
    }

    @Test
    public void rechargePromptFromTheStoredConfigurationLeadsToRecharge() throws Exception {
        synced(login("9100000008"));
        String config = AppSharedPrefs.getInstance().getAppConfiguration();
        // Only the stored JSON text is changed, turning showRechargeBalance on.
        AppSharedPrefs.getInstance().setAppConfiguration(config.replace("\"showRechargeBalance\":false", "\"showRechargeBalance\":true"));
        HomeActivity home = open(new Intent(app, HomeActivity.class)).get();
        // The prompt is checked after idle(0) alone, without waiting for a sync, so it comes from
        // the stored configuration.
        idle(0);
        assertEquals("Running low on credits?", text(home, R.id.frag_recharge_balance_tv_title));

        home.findViewById(R.id.frag_recharge_balance_button).performClick();
        Intent recharge = nextActivity();
        assertEquals(RechargeActivity.class.getName(), recharge.getComponent().getClassName());
        assertFalse(recharge.getBooleanExtra("isVip", true));
        // Tapping the prompt's button opens recharge and removes the prompt.
        assertNull(home.findViewById(R.id.frag_recharge_balance_button));
    }

    @Test
    public void freeTrialOfferSkipsLeadsToPaymentAndBackLeavesTheApp() throws Exception {
        // The server's configuration carries showFreeTrial only while the runnable runs.
        TestSupport.withAppConfiguration(config -> config.addProperty("showFreeTrial", true), () -> {
            HomeActivity home = login("9100000009");
            TestSupport.waitUntil(() -> home.findViewById(R.id.frag_freetrialtv_buynow) != null);
            assertEquals("VIP Week", text(home, R.id.frag_freetrialtv_name));
            home.findViewById(R.id.frag_freetrialtv_buynow).performClick();
            Dialog sheet = ShadowDialog.getLatestDialog();
            // This sheet offers the Cashfree option rather than the Google one.
            assertNotNull(sheet.findViewById(R.id.fragment_history_bottom_sheet_cashfree));
            sheet.dismiss();

            home.findViewById(R.id.frag_freetrialtv_skip).performClick(); // "Not now"
            idle(0);
            assertNull(home.findViewById(R.id.frag_freetrialtv_buynow));

            HomeActivity again = open(new Intent(app, HomeActivity.class)).get();
            TestSupport.waitUntil(() -> again.findViewById(R.id.frag_freetrialtv_buynow) != null);
            // Back while the offer is shown finishes the activity and leaves the offer in place.
            again.onBackPressed();
            assertTrue(again.isFinishing());
            assertNotNull(again.findViewById(R.id.frag_freetrialtv_buynow));
        });
    }

    @Test
    public void freeTrialOfferIsShownOnceWhenTheAppDataComesAgain() throws Exception {
        TestSupport.withAppConfiguration(config -> config.addProperty("showFreeTrial", true), () -> {
            HomeActivity home = login("9100000012");
            TestSupport.waitUntil(() -> home.findViewById(R.id.frag_freetrialtv_buynow) != null);
            int synced = count(events(), "app_data_success");
            // Fetching again brings a second reply that also asks for the free trial offer.
            home.callAppData(); // fetched again, as after a language change
            TestSupport.waitUntil(() -> count(events(), "app_data_success") > synced);
            idle(0);
            // Exactly one FreeTrialFragment means the second reply did not add another.
            assertEquals(1, home.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof FreeTrialFragment).count());
        });
    }

    @Test
    public void homeActivityNewOpensTheHomeWithTabs() throws Exception {
        // The returned intent is not used; only the login's stored user matters here.
        loginIntent("9100000011");
        HomeActivityNew home = synced(Robolectric.buildActivity(HomeActivityNew.class).setup().get());
        TabLayout tabs = home.findViewById(R.id.activity_homeTl_tab);
        assertEquals(2, tabs.getTabCount());
        assertEquals(app.getString(R.string.voices_title), tabs.getTabAt(0).getText().toString());
        assertEquals(app.getString(R.string.background_title), tabs.getTabAt(1).getText().toString());
        ViewPager pager = home.findViewById(R.id.activity_homeVp_viewPager);
        assertTrue(pager.getAdapter() instanceof HomeTabsPagerAdapter);
        ViewPager voices = home.findViewById(R.id.voices_vp);
        assertEquals(4, voices.getAdapter().getCount());
        // The voice cards are inflated with this activity as their context.
        assertEquals(home, voices.getChildAt(0).getContext()); // the cards are this screen's

        tabs.getTabAt(1).select();
        idle(0);
        assertEquals(1, pager.getCurrentItem());
        RecyclerView grid = home.findViewById(R.id.fragment_backDashBoardRv_list);
        assertEquals(3, grid.getAdapter().getItemCount());
        assertEquals(home, grid.getChildAt(0).getContext());
    }
}
