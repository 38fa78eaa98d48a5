package com.apps.just4laughs.utils;

import android.net.Uri;

import com.apps.just4laughs.R;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import backend.BackendServer;
import retrofit2.Response;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ApiClientTest {

    private BackendServer backend;

    @Before
    public void setUp() throws Exception {
        int port = Uri.parse(RuntimeEnvironment.getApplication().getString(R.string.api_base_url)).getPort();
        backend = new BackendServer().start(port);
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    private static String b64(String text) {
        return Base64.getEncoder().encodeToString(text.getBytes(StandardCharsets.UTF_8));
    }

    @Test
    public void logsInThroughTheServer() throws Exception {
        ApiInterface api = ApiClient.getClient().create(ApiInterface.class);
        JsonObject getOtp = new JsonObject();
        getOtp.addProperty("msisdn", b64("9876543210"));
        getOtp.addProperty("cc_code", "91");
        assertEquals("success", api.getOtp(getOtp).execute().body().get("status").getAsString());

        JsonObject accountInit = new JsonObject();
        accountInit.addProperty("msisdn", b64("919876543210"));
        accountInit.addProperty("otp", "wrong");
        Response<JsonObject> refused = ApiClient.getApiService().accountInit(accountInit).execute();
        assertEquals("failed", refused.body().get("status").getAsString());
        assertTrue(refused.body().has("reason"));
    }
}
