/*
 * Robolectric tests that drive the recharge screen, and the impulse and free-trial offers on the
 * home screen, against the test backend from TestSupport. Each test first stores a logged-in user
 * through login, which calls the backend's OTP and account-init endpoints, and only then builds an
 * activity. It then acts through clicks and checks the results through the static helpers: row
 * text, the latest dialog, started intents, backend reports and in-app purchases. The
 * AppSharedPrefs and AppHelper singletons, the PaidBilling switch and the Robolectric dialog and
 * looper shadows are shared between helpers and tests.
 */
package com.apps.just4laughs.activities;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.PaidBilling;
import com.android.billingclient.api.Purchase;
import com.apps.just4laughs.R;
import com.apps.just4laughs.TestSupport;
import com.apps.just4laughs.fcm.MyFirebaseMessagingService;
import com.apps.just4laughs.models.Packs;
import com.apps.just4laughs.utils.ApiClient;
import com.apps.just4laughs.utils.ApiInterface;
import com.apps.just4laughs.utils.AppHelper;
import com.apps.just4laughs.utils.AppSharedPrefs;
import com.apps.just4laughs.utils.ProgressDialogCustom;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RechargeTest {

    @After
    public void unpaid() {
        // Each test starts with PaidBilling off, so Play purchases fail unless a test turns it on
        // at its start; resetting here stops a paid test leaking into the next one.
        PaidBilling.set(false);
    }

    /** Logs in through the backend as LoginActivity and OtpActivity do, and stores what they store. */
    static void login(String callingCode, String number) throws Exception {
        TestSupport.backend();
        AppHelper helper = AppHelper.getInstance();
        AppSharedPrefs prefs = AppSharedPrefs.getInstance();
        helper.setCountryCode();
        prefs.setCallingCode(callingCode);
        prefs.setUserMsisdn(number);
        // Takes no argument and runs after both setters; spendAllCredits later sends the value it
        // stores.
        prefs.setMsisdnwithcountrycode();
        ApiInterface api = ApiClient.getApiService();
        JsonObject otp = new JsonObject();
        // The OTP request carries only the bare number, while account init below sends calling
        // code plus number, for example "917000000001".
        otp.addProperty("msisdn", helper.convertStringtoBase64(number));
        otp.addProperty("cc_code", callingCode);
        api.getOtp(otp).execute();
        JsonObject init = new JsonObject();
        init.addProperty("msisdn", helper.convertStringtoBase64(callingCode + number));
        init.addProperty("calling_code", callingCode);
        // Answers with the OTP the backend recorded for the full number, so no code has to be read
        // from outside the test.
        init.addProperty("otp", TestSupport.backend().otpSentTo(callingCode + number));
        JsonObject answer = api.accountInit(init).execute().body();
        prefs.setUserId(answer.get("userId").getAsString());
        JsonObject appData = answer.getAsJsonObject("appData");
        // The configuration and alert are stored as JSON text through toString, not as parsed
        // objects.
        prefs.setAppConfiguration(appData.get("app_configurations").toString());
        prefs.setRechargeAlert(appData.get("rechargeBalanceAlert").toString());
        // Set last, once the user id and configuration it depends on are stored.
        helper.setUserState(AppHelper.User_State.REGISTERED);
    }

    static RechargeActivity open(boolean vip) {
        // setup runs create, start and resume; the isVip extra selects the subscription list (one
        // row, "VIP Week") instead of the packs (two rows, first "Starter").
        RechargeActivity activity = Robolectric.buildActivity(RechargeActivity.class, new Intent().putExtra("isVip", vip)).setup().get();
        // Packs arrive from the backend after setup returns, so callers may touch rows only once
        // the first child is laid out.
        TestSupport.waitUntil(() -> row(activity, 0) != null);
        return activity;
    }

    static View row(android.app.Activity activity, int i) {
        // getChildAt returns null for an index past the laid-out children, which is what the waits
        // above rely on.
        return ((RecyclerView) activity.findViewById(R.id.activity_rechargeSecRv_packList)).getChildAt(i);
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static String text(android.app.Activity activity, int id) {
        // Searching from the decor view also reaches the toolbar views, not only the content.
        return text(activity.getWindow().getDecorView(), id);
    }

    /** The message of the dialog on top, if one is showing. */
    static String dialogText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Null when no dialog was shown, when the latest one is dismissed, or when it has no
        // standard message view, as with a bottom sheet.
        TextView message = dialog == null || !dialog.isShowing() ? null : dialog.findViewById(android.R.id.message);
        return message == null ? null : message.getText().toString();
    }

    static void waitForDialog(String text) {
        // text.equals(null) is false, so the wait continues until a showing dialog carries exactly
        // this message.
        TestSupport.waitUntil(() -> text.equals(dialogText()));
    }

    static String string(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    /** The last failed payment the backend was told of for the logged-in user. */
    static JsonObject lastFailedPayment() throws Exception {
        // Reports of every user are recorded; the loop keeps the last one whose uniqueId is the
        // stored user id, and returns null if none match.
        List<JsonObject> all = TestSupport.backend().recorded("completePayment");
        JsonObject last = null;
        for (JsonObject report : all) {
            if (report.get("uniqueId").getAsString().equals(AppSharedPrefs.getInstance().getUserId()))
                last = report;
        }
        return last;
    }

    static String webPage(String msisdn) {
        // The expected payment page address ends with the Base64 of the full number, for example
        // of "917000000005".
        return "https://payments.example/cashfree/fetchData.php?msisdn=" + AppHelper.getInstance().convertStringtoBase64(msisdn);
    }

    static List<?> ownedInApp() {
        // A fresh client lists in-app purchases still owned; a consumed purchase no longer
        // appears.
        return BillingClient.newBuilder(RuntimeEnvironment.getApplication()).build()
                .queryPurchases(BillingClient.SkuType.INAPP).getPurchasesList();
    }

    /** Calls until the credits run out, as CallingActivity's balance check does before each call. */
    static void spendAllCredits() throws Exception {
        JsonObject body = new JsonObject();
        body.addProperty("msisdn", AppHelper.getInstance().convertStringtoBase64(AppSharedPrefs.getInstance().getMsisdnwithcountrycode()));
        // The loop body is empty; each checkBalance call is the step, and it ends when the backend
        // answers showCreditScreen true.
        while (!ApiClient.getApiService().checkBalance(body).execute().body().get("showCreditScreen").getAsBoolean()) {
        }
    }

    /** Runs the main looper's tasks one at a time until the condition holds (at most 10 s). */
    static void stepUntil(BooleanSupplier condition) throws InterruptedException {
        // Unlike waitUntil, this runs one task at a time, so a test can stop at the exact task
        // that changes the condition; on the 10 s limit it returns without failing, leaving the
        // check to the caller.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            // When the looper is idle, the 10 ms sleep lets background work post its next task.
            if (shadowOf(Looper.getMainLooper()).isIdle())
                Thread.sleep(10);
            else
                shadowOf(Looper.getMainLooper()).runOneTask();
        }
    }

    static void offline() {
        Application app = RuntimeEnvironment.getApplication();
        // With no active network info, the app's connectivity checks see no connection.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    static void assertNoSpinner() {
        // Fails if any shown progress dialog of the app's custom type is still showing.
        for (Dialog dialog : ShadowDialog.getShownDialogs())
            assertFalse(dialog instanceof ProgressDialogCustom && dialog.isShowing());
    }

    static Intent nextStarted(android.app.Activity activity) {
        // peek leaves the intent in place; get removes it, so a later call returns the next start.
        TestSupport.waitUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void showsPacksAndBalance() throws Exception {
        // Each test logs in with its own number, so balances, purchases and reports of one test do
        // not affect another.
        login("91", "7000000001");
        RechargeActivity activity = open(false);
        assertEquals(2, ((RecyclerView) activity.findViewById(R.id.activity_rechargeSecRv_packList)).getAdapter().getItemCount());
        assertEquals("Starter", text(row(activity, 0), R.id.recycler_rechargeItemsTv_packTitle));
        // A freshly registered user holds 5 credits, the base for the 55 and 105 totals below.
        assertEquals("5 Credits", text(activity, R.id.activity_rechargeSecTv_totalcredits));
        assertEquals("Recharge", text(activity, R.id.toolbarTitle));
        activity.findViewById(R.id.toolbarBackImg).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void vipPassListsTheSubscriptions() throws Exception {
        login("91", "7000000002");
        RechargeActivity activity = open(true);
        assertEquals(1, ((RecyclerView) activity.findViewById(R.id.activity_rechargeSecRv_packList)).getAdapter().getItemCount());
        assertEquals("VIP Week", text(row(activity, 0), R.id.recycler_rechargeItemsTv_packTitle));
        assertEquals("VIP Pass", text(activity, R.id.toolbarTitle));
    }

    @Test
    public void aPackRowBoundAgainAsTheBannerBuysNothing() throws Exception {
        login("91", "7000000014");
        // Runs once on the pack list and once on the VIP list.
        for (boolean vip : new boolean[]{false, true}) {
            RechargeActivity activity = open(vip);
            activity.mPackList.add(0, null); // the banner of a distributor transaction heads the list
            ((RecyclerView) activity.findViewById(R.id.activity_rechargeSecRv_packList)).getAdapter().notifyDataSetChanged();
            shadowOf(Looper.getMainLooper()).idle(); // the rows are bound again, the banner on a pack row's holder
            // The count of logged analytics events stands for a started purchase: a click that
            // buys logs one.
            int events = FirebaseAnalytics.getInstance(activity).getLoggedEvents().size();
            row(activity, 0).performClick();
            assertEquals(events, FirebaseAnalytics.getInstance(activity).getLoggedEvents().size()); // no "buy clicked" event, no purchase
        }
    }

    @Test
    public void unpaidPlayPurchaseShowsTheFailedPanelAndReportsTheFailure() throws Exception {
        login("91", "7000000003");
        RechargeActivity activity = open(false);
        // Row 1 is "Value" (pack_50, 40 INR, 50 credits); with PaidBilling off Play returns
        // response code 1 with the debug message shown in the dialog.
        row(activity, 1).findViewById(R.id.recycler_rechargeItemsBtn_buyNow).performClick();
        waitForDialog("Payment not completed (1:user_cancelled)");
        JsonObject report = lastFailedPayment();
        assertEquals("pack_50", report.get("pack_id").getAsString());
        assertFalse(report.get("status").getAsBoolean());
        // The order id is the transaction id the app made, which begins with "txn".
        assertTrue(report.get("orderId").getAsString().startsWith("txn"));
        View panel = activity.findViewById(R.id.activity_rechargell_paymentfailed);
        assertEquals(View.VISIBLE, panel.getVisibility());
        assertEquals("Value", text(panel, R.id.failed_packname));
        assertEquals("40 INR", text(panel, R.id.failed_packprice));
        assertEquals("50 Credits", text(panel, R.id.failed_packcredits));
        activity.findViewById(R.id.paymentfailedpopup_skip).performClick();
        assertEquals(View.GONE, panel.getVisibility());
    }

    @Test
    public void noWebPaymentOfferOutsideCallingCode91() throws Exception {
        // Same failure as above, but with calling code 44 the failed-payment panel with the web
        // offer stays hidden.
        login("44", "7000000004");
        RechargeActivity activity = open(false);
        row(activity, 1).findViewById(R.id.recycler_rechargeItemsBtn_buyNow).performClick();
        waitForDialog("Payment not completed (1:user_cancelled)");
        assertEquals(View.GONE, activity.findViewById(R.id.activity_rechargell_paymentfailed).getVisibility());
    }

    @Test
    public void choosingTheWebPaymentOpensThePaymentPage() throws Exception {
        login("91", "7000000005");
        RechargeActivity activity = open(false);
        // Clicking the row itself, not its buy button, opens the bottom sheet for choosing a
        // payment method.
        row(activity, 0).performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertTrue(sheet instanceof BottomSheetDialog && sheet.isShowing());
        sheet.findViewById(R.id.fragment_history_bottom_sheet_cashfree).performClick();
        TestSupport.waitUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertEquals(webPage("917000000005"), page.getDataString());
        // The sheet is dismissed once the page is opened.
        assertFalse(sheet.isShowing());
    }

    @Test
    public void failedVipPaymentOffersTheWebPayment() throws Exception {
        login("91", "7000000006");
        RechargeActivity activity = open(true);
        // A VIP row goes straight to Play without the sheet; the unpaid purchase fails and the
        // panel appears.
        row(activity, 0).performClick();
        View panel = activity.findViewById(R.id.activity_rechargell_paymentfailed);
        TestSupport.waitUntil(() -> panel.getVisibility() == View.VISIBLE);
        activity.findViewById(R.id.pay_with_othermethods).performClick();
        TestSupport.waitUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals(webPage("917000000006"), shadowOf(activity).getNextStartedActivity().getDataString());
        // Choosing the other methods also hides the panel.
        assertEquals(View.GONE, panel.getVisibility());
    }

    @Test
    public void paidPackIsConsumedAndItsCreditsShown() throws Exception {
        PaidBilling.set(true);
        login("91", "7000000007");
        RechargeActivity activity = open(false);
        row(activity, 1).findViewById(R.id.recycler_rechargeItemsBtn_buyNow).performClick();
        // 5 credits held plus the pack's 50 gives 55.
        waitForDialog("50 credits added. Balance: 55 Credits");
        TestSupport.waitUntil(() -> "55 Credits".equals(text(activity, R.id.activity_rechargeSecTv_totalcredits)));
        // The purchase is consumed after crediting, so nothing is left owned.
        assertTrue(ownedInApp().isEmpty());
    }

    @Test
    public void leftoverPurchaseIsConsumedAndReportedAtStart() throws Exception {
        PaidBilling.set(true);
        login("91", "7000000008");
        // Built without the isVip extra, which gives the pack list as open(false) does.
        ActivityController<RechargeActivity> first = Robolectric.buildActivity(RechargeActivity.class).setup();
        TestSupport.waitUntil(() -> row(first.get(), 1) != null);
        row(first.get(), 1).findViewById(R.id.recycler_rechargeItemsBtn_buyNow).performClick();
        // The screen goes away while Play is still handing over the purchase.
        stepUntil(() -> !ownedInApp().isEmpty());
        first.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idle();
        // After destroy and draining the looper, the purchase is still owned and unreported.
        assertEquals(1, ownedInApp().size());
        open(false);
        // The next screen finds the leftover purchase at start, consumes it and reports it; the
        // backend answers with this message.
        waitForDialog("Unknown transaction");
        assertTrue(ownedInApp().isEmpty());
    }

    @Test
    public void discountPushOpensTheRechargePromptOnce() throws Exception {
        login("91", "7000000009");
        // Extras of a push with alert_type "dist_recharge", delivered through startCommand as the
        // messaging service would receive them.
        Intent push = new Intent().putExtra("from", "fcm").putExtra("alert_type", "dist_recharge")
                .putExtra("title", "Offer").putExtra("body", "Recharge now");
        Robolectric.buildService(MyFirebaseMessagingService.class, push).create().startCommand(0, 1);
        TestSupport.waitUntil(() -> AppHelper.getInstance().showDiscountDialog);
        RechargeActivity activity = open(false);
        TestSupport.waitUntil(() -> activity.findViewById(R.id.frag_recharge_balance_button) != null);
        assertEquals("Running low on credits?", text(activity, R.id.frag_recharge_balance_tv_title));
        // Showing the prompt clears the flag, so a later recharge screen does not show it again.
        assertFalse(AppHelper.getInstance().showDiscountDialog);
        activity.findViewById(R.id.frag_recharge_balance_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(activity.findViewById(R.id.frag_recharge_balance_button));
    }

    @Test
    public void packWithoutSkuOrRefusedByTheServerIsNotBought() throws Exception {
        login("91", "7000000010");
        RechargeActivity activity = open(false);
        // Called directly with an empty in_app_product_id, which shows the error dialog at once,
        // without waiting.
        activity.verifyBillingList(new Gson().fromJson("{\"pack_id\":\"p\",\"packType\":\"pack\",\"in_app_product_id\":\"\"}", Packs.class));
        assertEquals(string(R.string.unable_to_buy_pack), dialogText());
        ShadowDialog.getLatestDialog().dismiss();
        // Renames the pack behind row 1 to an id the backend refuses, to test the server's
        // refusal.
        activity.mPackList.get(1).setPack_id("pack_withdrawn");
        row(activity, 1).findViewById(R.id.recycler_rechargeItemsBtn_buyNow).performClick();
        waitForDialog("This pack is not available");
        // After the refusal no progress dialog may be left showing.
        assertNoSpinner();
    }

    @Test
    public void theGoogleRowOfflineLeavesNoSpinner() throws Exception {
        login("91", "7000000013");
        RechargeActivity activity = open(false);
        row(activity, 0).performClick();
        // Drops the connection only after the sheet is open, so the check happens when the Google
        // option is chosen.
        offline(); // the connection drops while the payment sheet is open
        ShadowDialog.getLatestDialog().findViewById(R.id.fragment_history_bottom_sheet_google).performClick();
        TestSupport.waitUntil(() -> string(R.string.no_internet_connection).equals(ShadowToast.getTextOfLatestToast()));
        assertNoSpinner();
    }

    @Test
    public void removedDeviceIsLoggedOut() throws Exception {
        // No login: the stored user id was never created by account init, and the backend answers
        // with the device-removed case.
        TestSupport.backend();
        AppSharedPrefs.getInstance().setCallingCode("91");
        AppSharedPrefs.getInstance().setUserId("u-removed");
        AppHelper.getInstance().setUserState(AppHelper.User_State.REGISTERED);
        RechargeActivity activity = Robolectric.buildActivity(RechargeActivity.class).setup().get();
        waitForDialog(string(R.string.device_remove));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Confirming logs the user out, resets the state to NONE and starts the splash screen.
        assertEquals(AppHelper.User_State.NONE, AppHelper.getInstance().getUserState());
        assertEquals(SplashActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void withoutConnectionTheScreenClosesAfterTheAlert() {
        // Offline before setup, so the alert is already showing when setup returns.
        offline();
        AppSharedPrefs.getInstance().setCallingCode("91");
        RechargeActivity activity = Robolectric.buildActivity(RechargeActivity.class).setup().get();
        assertEquals(string(R.string.no_internet_connection), dialogText());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }
    @Test
    public void impulseOfferFailedPlayPaymentOffersTheWebPayment() throws Exception {
        login("91", "7000000011");
        // With no credits left, the home screen shows the impulse offer.
        spendAllCredits();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        TestSupport.waitUntil(() -> home.findViewById(R.id.frag_impulsetv_buynow) != null);
        home.findViewById(R.id.frag_impulsetv_buynow).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.fragment_history_bottom_sheet_google).performClick();
        // This failure message carries only the response code, without a debug message.
        waitForDialog("Payment not completed (1)");
        assertEquals("pack_10", lastFailedPayment().get("pack_id").getAsString());
        View panel = home.findViewById(R.id.fragmentImpulse_rlpaymentfailed);
        assertEquals(View.VISIBLE, panel.getVisibility());
        assertEquals("Starter", text(panel, R.id.failed_packname));
        home.findViewById(R.id.pay_with_othermethods).performClick();
        Intent page = nextStarted(home);
        assertEquals(webPage("917000000011").replace("//", "//www."), page.getDataString());
        shadowOf(Looper.getMainLooper()).idle();
        // After the web page opens, the impulse offer is removed.
        assertNull(home.findViewById(R.id.frag_impulsetv_buynow));
    }

    @Test
    public void freeTrialPaidSubscriptionIsAcknowledgedAndCredited() throws Exception {
        PaidBilling.set(true);
        // login runs inside the block, so the configuration it stores is fetched while
        // showFreeTrial is set.
        TestSupport.withAppConfiguration(config -> config.addProperty("showFreeTrial", true), () -> {
            login("91", "7000000012");
            HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
            TestSupport.waitUntil(() -> home.findViewById(R.id.frag_freetrialtv_buynow) != null);
            home.findViewById(R.id.frag_freetrialtv_buynow).performClick();
            ShadowDialog.getLatestDialog().findViewById(R.id.fragment_history_bottom_sheet_google).performClick();
            // 5 credits plus the free-trial subscription's 100 gives 105; the offer then
            // disappears.
            waitForDialog("100 credits added. Balance: 105 Credits");
            assertNull(home.findViewById(R.id.frag_freetrialtv_buynow));
            Purchase bought = BillingClient.newBuilder(home).build().queryPurchases(BillingClient.SkuType.SUBS).getPurchasesList().get(0);
            // A subscription is acknowledged rather than consumed, so it stays listed and is
            // checked for acknowledgement.
            assertTrue(bought.isAcknowledged());
        });
    }
}
