/*
 * Tests the rewarded-ad recharge screen: watching ads for credits, reporting an ad that fails to
 * load, offering an unfinished ad again, and starting a payment from a pack row or a VIP pass.
 * Each test logs in with its own number through RechargeTest's static helpers, opens the screen
 * with open(), then drives taps and waits on the credit label, dialogs, toasts or recorded backend
 * calls. Payment tests read the count of api_fail analytics events before a tap and wait for it to
 * grow. One test switches to real ad units, and the @After hook switches back.
 */
package com.apps.just4laughs.activities;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.apps.just4laughs.R;
import com.apps.just4laughs.TestSupport;
import com.apps.just4laughs.utils.AppHelper;
import com.apps.just4laughs.utils.AppSharedPrefs;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static com.apps.just4laughs.activities.RechargeTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** RechargeActivityWithAds: declared in the manifest, started by nothing; its rewarded-ad and pack jobs. */
@RunWith(RobolectricTestRunner.class)
public class RechargeWithAdsTest {

    /**
     * Runs after every test and turns test ads back on, because anAdThatFailsToLoadIsReported
     * switches them off and later tests expect ads to load.
     */
    @After
    public void shippedAds() {
        AppHelper.getInstance().isTestAds = true;
    }

    /**
     * Builds the screen and takes it through create, start and resume with setup(), then waits for
     * the watch-ad row to be visible and the first pack row to exist, so callers can tap either
     * one at once.
     */
    static ActivityController<RechargeActivityWithAds> open() {
        ActivityController<RechargeActivityWithAds> screen = Robolectric.buildActivity(RechargeActivityWithAds.class).setup();
        View watch = screen.get().findViewById(R.id.activity_rechargell_watchad);
        TestSupport.waitUntil(() -> watch.getVisibility() == View.VISIBLE && row(screen.get(), 0) != null);
        return screen;
    }

    @Test
    public void watchingARewardedAdCreditsTheReward() throws Exception {
        login("91", "7100000001");
        RechargeActivityWithAds screen = open().get();
        // Fresh login: the headings come from the server and the balance starts at 5 credits.
        assertEquals("Watch a video, earn a credit", text(screen, R.id.tv_earncreditsviewtop));
        assertEquals("Up to 5 videos a day", text(screen, R.id.tv_earncreditsviewbottom));
        assertEquals("5 Credits", text(screen, R.id.activity_rechargeSecTv_totalcredits));
        screen.findViewById(R.id.activity_rechargell_watchad).performClick();
        // A finished ad opens a dialog offering one more video; by then the balance is 6 and the
        // stored next-ad number has gone from 1 to 2.
        waitForDialog("Watch another video for one more");
        assertEquals("6 Credits", text(screen, R.id.activity_rechargeSecTv_totalcredits));
        assertEquals(2, AppSharedPrefs.getInstance().getNextAdNumber());
        // Advances the main looper six seconds of virtual time, past any ad timeout, so a toast
        // here would mean an error fired after a successful play.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(6));
        assertNull(ShadowToast.getTextOfLatestToast()); // the ad played: no timeout error
        // The server's button plays the next ad.
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The second ad adds one more credit, taking 5 to 7 across both plays.
        TestSupport.waitUntil(() -> "7 Credits".equals(text(screen, R.id.activity_rechargeSecTv_totalcredits)));
    }

    @Test
    public void anAdThatFailsToLoadIsReported() throws Exception {
        login("91", "7100000002");
        // ADMOB_AD_UNIT_ID holds an app id (placeholder), which AdMob refuses as an ad unit.
        AppHelper.getInstance().isTestAds = false;
        RechargeActivityWithAds screen = open().get();
        screen.findViewById(R.id.activity_rechargell_watchad).performClick();
        // A load failure shows the generic error toast and sends notifyAdError to the backend.
        TestSupport.waitUntil(() -> string(R.string.error_generic).equals(ShadowToast.getTextOfLatestToast()));
        List<JsonObject> reports = TestSupport.backend().recorded("notifyAdError");
        // Takes the newest notifyAdError call; the msisdn in it joins the country code 91 and the
        // number 7100000002 into 917100000002.
        JsonObject report = reports.get(reports.size() - 1);
        assertEquals("917100000002", report.get("msisdn").getAsString());
        assertEquals("AdMob Failed To Load Ad Error code : 1", report.get("errorMessage").getAsString());
    }

    @Test
    public void anAdLeftUnfinishedIsOfferedAgain() throws Exception {
        login("91", "7100000003");
        ActivityController<RechargeActivityWithAds> first = open();
        first.get().findViewById(R.id.activity_rechargell_watchad).performClick();
        // The screen goes away while the ad plays.
        stepUntil(() -> AppSharedPrefs.getInstance().isWatchingAd());
        // Closes the first screen while the watching flag is set; idling the main looper lets its
        // posted work finish before a second screen opens on the same stored state.
        first.pause().stop().destroy();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        RechargeActivityWithAds screen = open().get();
        // The new screen finds the unfinished ad and asks whether to continue; accepting it
        // credits the ad, giving 6 credits.
        waitForDialog(string(R.string.continue_subtext));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestSupport.waitUntil(() -> "6 Credits".equals(text(screen, R.id.activity_rechargeSecTv_totalcredits)));
    }

    /** Failed payments reported and answered: the answer is logged as an api_fail event. */
    static int answeredFailures() {
        // Callers take this count before a tap and wait for it to go up, so events logged earlier
        // in the run don't matter.
        return java.util.Collections.frequency(FirebaseAnalytics.getInstance(null).getLoggedEvents(), "api_fail");
    }

    @Test
    public void aPackTapRunsThisScreensOwnPayment() throws Exception {
        login("91", "7100000004");
        RechargeActivityWithAds screen = open().get();
        int failures = answeredFailures();
        // Tapping a pack row opens a bottom sheet with a choice of payment route, and the test
        // picks the Google option.
        row(screen, 0).performClick(); // Starter: Play or the web page
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertTrue(sheet instanceof BottomSheetDialog && sheet.isShowing());
        sheet.findViewById(R.id.fragment_history_bottom_sheet_google).performClick();
        // Play answers unpaid: this screen swaps the watch-ad row for its pay-now row.
        View payNow = screen.findViewById(R.id.activity_rechargell_paynow);
        TestSupport.waitUntil(() -> payNow.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, screen.findViewById(R.id.activity_rechargell_watchad).getVisibility());
        screen.findViewById(R.id.activityrech_btn_paynow).performClick();
        // The pay-now tap opens a web page whose msisdn parameter is the Base64 of 917100000004,
        // the country code joined to the number.
        assertEquals("https://pay.example/cashfree/fetchData.php?msisdn=" + AppHelper.getInstance().convertStringtoBase64("917100000004"),
                nextStarted(screen).getDataString());
        // The unpaid result is also reported, and its answer shows up as one more api_fail event.
        TestSupport.waitUntil(() -> answeredFailures() > failures);
    }

    @Test
    public void aVipPassTapRunsThisScreensPlayFlow() throws Exception {
        login("91", "7100000005");
        // The isVip extra is given when the screen is built, so this test skips open() and waits
        // only for the first pass row.
        RechargeActivityWithAds screen = Robolectric.buildActivity(RechargeActivityWithAds.class, new Intent().putExtra("isVip", true)).setup().get();
        TestSupport.waitUntil(() -> row(screen, 0) != null);
        int failures = answeredFailures();
        row(screen, 0).performClick();
        // A VIP tap goes through the Play flow, leaving the screen on its pay-now row with one
        // more api_fail event.
        TestSupport.waitUntil(() -> screen.findViewById(R.id.activity_rechargell_paynow).getVisibility() == View.VISIBLE
                && answeredFailures() > failures);
    }

    @Test
    public void aRefusedOrOfflinePurchaseLeavesNoSpinner() throws Exception {
        login("91", "7100000006");
        RechargeActivityWithAds screen = open().get();
        // Gives the second pack an id the store doesn't know, so its buy-now button hits the
        // refused-purchase path.
        screen.mPackList.get(1).setPack_id("pack_withdrawn");
        row(screen, 1).findViewById(R.id.recycler_rechargeItemsBtn_buyNow).performClick();
        waitForDialog("This pack is not available");
        // The refusal dialog must not leave a progress spinner behind it.
        assertNoSpinner();
        row(screen, 0).performClick();
        offline(); // the connection drops while the payment sheet is open
        ShadowDialog.getLatestDialog().findViewById(R.id.fragment_history_bottom_sheet_google).performClick();
        // With the connection gone, the Google option shows the no-internet toast and again leaves
        // no spinner.
        TestSupport.waitUntil(() -> string(R.string.no_internet_connection).equals(ShadowToast.getTextOfLatestToast()));
        assertNoSpinner();
    }
}
