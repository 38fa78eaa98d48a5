/*
 * Unit tests for BackendServer, driven through its call(name, body, baseUrl) entry point with JSON
 * bodies. Helpers build bodies from key/value pairs, Base64-encode numbers for the msisdn fields,
 * log in through getOtp then accountInit using the OTP read from server.otps, and read a user's
 * credits from getPacks. The tests cover single-use OTPs, unknown users, credits used up by
 * balance checks, payments credited once, and ad rewards taken strictly in order.
 */
package backend;

import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class BackendServerTest {

    private BackendServer server;

    /**
     * A fresh server for each test, so OTPs, users and balances from one test never reach another.
     */
    @Before
    public void setUp() throws Exception {
        server = new BackendServer();
    }

    /**
     * Arguments are read in pairs, so an odd count throws ArrayIndexOutOfBoundsException. Every
     * value is added as a string, so tests that need a boolean or int field build the body
     * themselves.
     */
    private JsonObject call(String name, String... keysAndValues) {
        JsonObject body = new JsonObject();
        for (int i = 0; i < keysAndValues.length; i += 2)
            body.addProperty(keysAndValues[i], keysAndValues[i + 1]);
        return server.call(name, body, "http://localhost/");
    }

    private static String b64(String text) {
        return Base64.getEncoder().encodeToString(text.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * getOtp takes the bare number and the calling code separately, and the OTP is filed under
     * "44" + number (e.g. "447700900123"). accountInit then takes that full number,
     * Base64-encoded.
     */
    private String login(String number) {
        call("getOtp", "msisdn", b64(number), "cc_code", "44");
        String otp = server.otps.get("44" + number);
        return call("accountInit", "msisdn", b64("44" + number), "otp", otp).get("userId").getAsString();
    }

    private int credits(String userId) {
        // Every non-digit is dropped before parsing, e.g. a balance text of "\"25\"" gives 25. Any
        // minus sign would be dropped too.
        String balance = call("getPacks", "userId", userId, "sub_status", "0").get("creditBalance").getAsString();
        return Integer.parseInt(balance.replaceAll("\\D", ""));
    }

    @Test
    public void wrongOtpIsRefusedAndAnOtpWorksOnce() {
        call("getOtp", "msisdn", b64("7700900123"), "cc_code", "44");
        String otp = server.otps.get("447700900123");
        // Picks a code that is guaranteed to differ from the real one, whatever OTP was issued.
        String wrong = otp.equals("0000") ? "1111" : "0000";
        JsonObject refused = call("accountInit", "msisdn", b64("447700900123"), "otp", wrong);
        assertEquals("failed", refused.get("status").getAsString());
        assertFalse(refused.has("userId"));

        JsonObject accepted = call("accountInit", "msisdn", b64("447700900123"), "otp", otp);
        assertEquals("success", accepted.get("status").getAsString());
        assertTrue(accepted.getAsJsonObject("appData").getAsJsonArray("calloVoices").size() > 0);
        // The same correct OTP fails the second time, because it is spent once accepted.
        assertEquals("failed", call("accountInit", "msisdn", b64("447700900123"), "otp", otp).get("status").getAsString());
    }

    @Test
    public void unknownUserIsRemoved() {
        assertEquals("remove", call("requestAppData", "userId", "nobody").get("status").getAsString());
        // Both lookups, by userId and by number, report "remove" for someone never registered.
        assertEquals("remove", call("checkBalance", "msisdn", b64("440000000000")).get("status").getAsString());
    }

    @Test
    public void callsAreAllowedUntilTheCreditsRunOut() {
        String userId = login("7700900124");
        int calls = credits(userId);
        // Each balance check uses up one credit: with a balance of N, the first N checks pass and
        // check N+1 shows the credit screen.
        for (int i = 0; i < calls; i++)
            assertFalse(call("checkBalance", "msisdn", b64("447700900124")).get("showCreditScreen").getAsBoolean());
        JsonObject out = call("checkBalance", "msisdn", b64("447700900124"));
        assertTrue(out.get("showCreditScreen").getAsBoolean());
        assertTrue(out.get("alertMessage").getAsString().contains("0"));
        assertEquals(0, credits(userId));
    }

    @Test
    public void aPaymentIsCreditedOncePerTransaction() {
        String userId = login("7700900125");
        int before = credits(userId);
        // An unknown pack id is refused before any transaction id is issued.
        assertEquals("failed", call("initiateTransaction", "userid", userId, "pack_id", "none").get("status").getAsString());
        String transactionId = call("initiateTransaction", "userid", userId, "pack_id", "pack_50",
                "payment_type", "googlepay").get("transactionId").getAsString();
        JsonObject body = new JsonObject();
        body.addProperty("orderId", transactionId);
        body.addProperty("status", false);
        // A payment reported as failed is refused and adds nothing to the balance.
        assertEquals("failed", server.call("completePayment", body, "").get("status").getAsString());
        assertEquals(before, credits(userId));

        body.addProperty("status", true);
        assertEquals("success", server.call("completePayment", body, "").get("status").getAsString());
        // Completing the same order a second time is refused, so the balance rises by 50 only
        // once.
        assertEquals("failed", server.call("completePayment", body, "").get("status").getAsString());
        assertEquals(before + 50, credits(userId));
    }

    @Test
    public void eachRewardedAdIsCreditedOnceInOrder() {
        String userId = login("7700900126");
        int before = credits(userId);
        JsonObject ad = new JsonObject();
        ad.addProperty("msisdn", "447700900126");
        ad.addProperty("adNumber", 2);
        // Ad 2 is refused while ad 1 has not been credited; ad 1 is accepted, and a repeat of ad 1
        // is refused, for a net gain of one credit.
        assertEquals("failed", server.call("notifyAdView", ad, "").get("status").getAsString());
        ad.addProperty("adNumber", 1);
        assertEquals("success", server.call("notifyAdView", ad, "").get("status").getAsString());
        assertEquals("failed", server.call("notifyAdView", ad, "").get("status").getAsString());
        assertEquals(before + 1, credits(userId));
    }
}
