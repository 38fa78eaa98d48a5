/*
 * Calls the test backend through the app's Retrofit client: asking for an OTP succeeds, and
 * account init with a wrong OTP fails with a reason.
 */
package com.apps.just4laughs.utils;

import com.apps.just4laughs.TestSupport;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import retrofit2.Response;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ApiClientTest {

    @Before
    public void setUp() throws Exception {
        // Sets up the backend before each test, so calls through ApiClient reach it.
        TestSupport.backend();
    }

    /**
     * The API takes the msisdn Base64-encoded from its UTF-8 bytes.
     */
    private static String b64(String text) {
        return Base64.getEncoder().encodeToString(text.getBytes(StandardCharsets.UTF_8));
    }

    @Test
    public void logsInThroughTheServer() throws Exception {
        // Gets the service from getClient() here and from getApiService() below, so both routes
        // are exercised.
        ApiInterface api = ApiClient.getClient().create(ApiInterface.class);
        JsonObject getOtp = new JsonObject();
        getOtp.addProperty("msisdn", b64("9876543210"));
        getOtp.addProperty("cc_code", "91");
        assertEquals("success", api.getOtp(getOtp).execute().body().get("status").getAsString());

        JsonObject accountInit = new JsonObject();
        // Account init takes the full number with country code, while getOtp takes the bare number
        // plus cc_code.
        accountInit.addProperty("msisdn", b64("919876543210"));
        accountInit.addProperty("otp", "wrong");
        Response<JsonObject> refused = ApiClient.getApiService().accountInit(accountInit).execute();
        assertEquals("failed", refused.body().get("status").getAsString());
        assertTrue(refused.body().has("reason"));
    }
}
