/*
 * Tests the contact-us screen and four web-page screens (FAQ, terms, privacy policy, play & win)
 * under Robolectric, checking what each one sends, loads and shows. Before the contact tests act,
 * register runs the OTP request and account init against the test backend from TestSupport. It
 * then stores the number, calling code and returned user id in AppSharedPrefs, which is where the
 * screen reads the identity it sends. Each contact test counts the contactUs bodies the backend
 * has already recorded, then reads or compares from that index. The page tests read the URL the
 * shadow WebView last loaded, and drive its WebViewClient or JavaScript bridge directly.
 */
package com.apps.just4laughs.activities;

import static com.apps.just4laughs.TestSupport.waitUntil;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.apps.just4laughs.R;
import com.apps.just4laughs.TestSupport;
import com.apps.just4laughs.utils.ApiClient;
import com.apps.just4laughs.utils.AppHelper;
import com.apps.just4laughs.utils.AppSharedPrefs;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;

/** The contact-us form and the web pages (FAQ, terms, privacy policy, play & win). */
@RunWith(RobolectricTestRunner.class)
public class ContactUsAndPagesTest {

    /**
     * The Robolectric application the screens run in; the tests take strings, system services and
     * started activities from it.
     */
    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Logs in through the server as the login and OTP screens do, and stores what they store. */
    private static void register(String number) throws Exception {
        // Called first, with its result ignored, so the test backend is in place before the first
        // ApiClient request below.
        TestSupport.backend();
        AppHelper.getInstance().setCountryCode();
        AppSharedPrefs prefs = AppSharedPrefs.getInstance();
        prefs.setCallingCode("91");
        prefs.setUserMsisdn(number);
        // Built from the calling code and number set just above, so it has to follow both setters;
        // the init request reads it back.
        prefs.setMsisdnwithcountrycode();
        JsonObject otp = new JsonObject();
        // The OTP request carries the base64 of the bare number, while init below encodes the
        // number with the country code.
        otp.addProperty("msisdn", AppHelper.getInstance().convertStringtoBase64(number));
        otp.addProperty("cc_code", "91");
        ApiClient.getApiService().getOtp(otp).execute();
        JsonObject init = new JsonObject();
        init.addProperty("msisdn", AppHelper.getInstance().convertStringtoBase64(prefs.getMsisdnwithcountrycode()));
        init.addProperty("calling_code", "91");
        // The OTP is what the backend recorded as sent to calling code plus number, e.g. "91" +
        // "9000001311" = "919000001311"; it exists only because getOtp ran first.
        init.addProperty("otp", TestSupport.backend().otpSentTo("91" + number));
        // The userId from the init response becomes the stored user id, which contactUs bodies
        // must echo; a missing body or field throws here and fails the test.
        prefs.setUserId(ApiClient.getApiService().accountInit(init).execute().body().get("userId").getAsString());
        AppHelper.getInstance().setUserState(AppHelper.User_State.REGISTERED);
    }

    /**
     * Opens a fresh contact screen and types both fields; the caller taps submit.
     */
    private static ContactUsActivity fill(String email, String message) {
        ContactUsActivity screen = Robolectric.buildActivity(ContactUsActivity.class).setup().get();
        ((EditText) screen.findViewById(R.id.et_email_id)).setText(email);
        ((EditText) screen.findViewById(R.id.et_message)).setText(message);
        return screen;
    }

    /**
     * Bodies recorded so far; tests take this before submitting, since the count need not start at
     * zero.
     */
    private static int contactsSent() throws Exception {
        return TestSupport.backend().recorded("contactUs").size();
    }

    @Test
    public void contactUsSendsTheQueryAndShowsTheAnswerThenCloses() throws Exception {
        register("9000001311");
        int sent = contactsSent();
        ContactUsActivity screen = Robolectric.buildActivity(ContactUsActivity.class).setup().get();
        assertEquals(app().getString(R.string.contact_us), ((TextView) screen.findViewById(R.id.toolbarTitle)).getText().toString());
        ((EditText) screen.findViewById(R.id.et_email_id)).setText("ravi@mail.example");
        // performClick returns false when the view has no click listener to run, so false shows
        // the button does nothing while the message is empty.
        assertFalse(screen.findViewById(R.id.btn_submit).performClick()); // inert until both fields are filled
        ((EditText) screen.findViewById(R.id.et_message)).setText("Calls drop early");
        // The counter is message length over the limit: "Calls drop early" has 16 characters,
        // hence "16 / 500".
        assertEquals("16 / 500", ((TextView) screen.findViewById(R.id.text_message_count)).getText().toString());

        assertTrue(screen.findViewById(R.id.btn_submit).performClick());
        // The request completes asynchronously, so the test polls for the answer dialog instead of
        // asserting at once.
        waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        // Index sent is the first body this test added, so bodies recorded earlier are skipped.
        JsonObject body = TestSupport.backend().recorded("contactUs").get(sent);
        // msisdn is the base64 of the bare number, not of the number with its calling code.
        assertEquals(AppHelper.getInstance().convertStringtoBase64("9000001311"), body.get("msisdn").getAsString());
        assertEquals("ravi@mail.example", body.get("email").getAsString());
        assertEquals("Calls drop early", body.get("query").getAsString());
        assertEquals(AppSharedPrefs.getInstance().getUserId(), body.get("userId").getAsString());
        // calling_code is checked against the stored country code, not against the "91" set as
        // calling code in register.
        assertEquals(AppSharedPrefs.getInstance().getCountryCode(), body.get("calling_code").getAsString());

        AlertDialog answer = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Thank you, we will get back to you soon.", shadowOf(answer).getMessage().toString());
        answer.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Tapping OK queues work on the main looper; idling runs it, so the finish takes effect
        // before the check.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void contactUsNeedsAConnectionAndAValidEmail() throws Exception {
        // A number not used by the other tests' registrations.
        register("9000001312");
        int sent = contactsSent();
        ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Kept so the connection can be restored for the email check.
        NetworkInfo network = cm.getActiveNetworkInfo();
        // With no active network the submit must stop at a toast.
        shadowOf(cm).setActiveNetworkInfo(null);
        fill("ravi@mail.example", "Hello").findViewById(R.id.btn_submit).performClick();
        assertEquals(app().getString(R.string.no_internet_connection), ShadowToast.getTextOfLatestToast());

        shadowOf(cm).setActiveNetworkInfo(network);
        // Back online, an address without @ must now fail the email check instead.
        fill("ravi at mail", "Hello").findViewById(R.id.btn_submit).performClick();
        assertEquals(app().getString(R.string.invalid_email_id), ShadowToast.getTextOfLatestToast());
        // Idling lets any queued request run; the count must still equal the earlier value,
        // proving neither attempt reached the server.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(sent, contactsSent());
    }

    @Test
    public void contactUsFromADeviceTheServerNoLongerKnowsLogsOut() throws Exception {
        register("9000001313");
        // An id the backend does not know, so the contactUs reply is the removed-device answer.
        AppSharedPrefs.getInstance().setUserId("unknown");
        fill("ravi@mail.example", "Hello").findViewById(R.id.btn_submit).performClick();
        waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog removed = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app().getString(R.string.device_remove), shadowOf(removed).getMessage().toString());
        // Confirming resets the user state to NONE and starts the splash screen.
        removed.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(AppHelper.User_State.NONE, AppHelper.getInstance().getUserState());
        assertEquals(SplashActivity.class.getName(), shadowOf(app()).getNextStartedActivity().getComponent().getClassName());
    }

    private static WebView web(Activity page, int id) {
        return page.findViewById(id);
    }

    private static String title(Activity page) {
        return ((TextView) page.findViewById(R.id.toolbarTitle)).getText().toString();
    }

    @Test
    public void faqLoadsWithCallingCodeLanguageAndDeviceAndClosesOnSuccess() {
        AppSharedPrefs.getInstance().setCallingCode("91");
        FAQWebViewActivity faq = Robolectric.buildActivity(FAQWebViewActivity.class).setup().get();
        WebView view = web(faq, R.id.faq_webview);
        // cc_code comes from the stored calling code, followed by the language and device type.
        assertEquals("http://faq-site.example/faqs.php?cc_code=91&lang=en&device_type=android", shadowOf(view).getLastLoadedUrl());
        assertTrue(view.getSettings().getJavaScriptEnabled());
        assertEquals(app().getString(R.string.faq), title(faq));

        // true tells the WebView the client handled the URL, so it is not loaded and the page
        // stays open.
        assertTrue(shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "http://faq-site.example/other.php"));
        assertFalse(faq.isFinishing()); // in-page links are not followed
        // Finishing on the success page closes the FAQ screen.
        shadowOf(view).getWebViewClient().onPageFinished(view, "http://faq-site.example/success.php");
        assertTrue(faq.isFinishing());
    }

    @Test
    public void faqWithoutCallingCodeUsesTheDeviceCountryCode() {
        // Only the device country code is set here, so the FAQ URL is expected to carry it as
        // cc_code.
        AppHelper.getInstance().setCountryCode();
        FAQWebViewActivity faq = Robolectric.buildActivity(FAQWebViewActivity.class).setup().get();
        assertEquals("http://faq-site.example/faqs.php?cc_code=" + AppHelper.getInstance().getCountryCode() + "&lang=en&device_type=android",
                shadowOf(web(faq, R.id.faq_webview)).getLastLoadedUrl());
        // Keeps the URL check meaningful: it must not pass with cc_code left empty.
        assertFalse(AppHelper.getInstance().getCountryCode().isEmpty());
    }

    @Test
    public void termsPageLoadsAndBackCloses() {
        TncwebActivity terms = Robolectric.buildActivity(TncwebActivity.class).setup().get();
        assertEquals("https://app.example/terms-and-conditions.html", shadowOf(web(terms, R.id.tnc_webview)).getLastLoadedUrl());
        assertEquals(app().getString(R.string.tnc_title), title(terms));
        // The toolbar back image finishes the screen.
        terms.findViewById(R.id.toolbarBackImg).performClick();
        assertTrue(terms.isFinishing());
    }

    @Test
    public void privacyPageLoads() {
        PrivacyPolicyWebActivity privacy = Robolectric.buildActivity(PrivacyPolicyWebActivity.class).setup().get();
        assertEquals("https://app.example/privacy-policy.html", shadowOf(web(privacy, R.id.ppolicy_webview)).getLastLoadedUrl());
        assertEquals(app().getString(R.string.privacy_policy_text), title(privacy));
    }

    @Test
    public void playAndWinLoadsTheTrendingPageAndItsBackBridgeCloses() throws Exception {
        AppHelper.getInstance().setCountryCode();
        // The stored trending URL already ends in ?, so the screen appends its parameters straight
        // after it.
        AppSharedPrefs.getInstance().setTrendingUrl("https://games.example/play?");
        AppSharedPrefs.getInstance().setTrendingTitle("Play & Win");
        PlayWinWebActivity games = Robolectric.buildActivity(PlayWinWebActivity.class).setup().get();
        WebView view = web(games, R.id.activity_playwin_webview);
        // Expected: the stored prefix, then cc= with the device country code, then &lang= with the
        // system locale's language.
        assertEquals("https://games.example/play?cc=" + AppHelper.getInstance().getCountryCode() + "&lang="
                + Resources.getSystem().getConfiguration().locale.getLanguage(), shadowOf(view).getLastLoadedUrl());
        assertEquals("Play & Win", title(games));
        assertTrue(view.getSettings().getDomStorageEnabled());

        // Unlike the FAQ page, a link here is loaded in the same WebView, which the last loaded
        // URL shows.
        shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "https://games.example/level2");
        assertEquals("https://games.example/level2", shadowOf(view).getLastLoadedUrl()); // links open in the page

        // The object the page registered as backButton; the test holds it only as Object, so its
        // method is found by reflection.
        Object bridge = shadowOf(view).getJavascriptInterface("backButton");
        Method back = bridge.getClass().getMethod("onbackClick");
        // Lets the call through even when the bridge's class is not public.
        back.setAccessible(true);
        // Calling from a separate thread means the bridge has to hand the finish to the main
        // thread; join waits for the call, and idling the main looper then runs what it posted.
        Thread page = new Thread(() -> {
            try {
                back.invoke(bridge);
            } catch (ReflectiveOperationException e) {
                throw new AssertionError(e);
            }
        }, "JavaBridge"); // the page's script calls it on the bridge thread
        page.start();
        page.join();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(games.isFinishing());
    }
}
