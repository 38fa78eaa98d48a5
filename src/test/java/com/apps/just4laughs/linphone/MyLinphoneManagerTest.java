/*
 * Tests MyLinphoneManager against a live Linphone core inside a Robolectric LinphoneService. The
 * main test registers a profile before the service exists, then starts the service from the intent
 * the manager asked for and waits for registration and codec setup. Next it places, holds, resumes
 * and hangs up a call, checking the ordered states a listener records, and finally restarts the
 * service to see the saved account registered again. A second test checks that ringing plays the
 * app's ring resource through MediaPlayer.
 */
package com.apps.just4laughs.linphone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;

import com.apps.just4laughs.R;
import com.apps.just4laughs.linphone.MyLinphoneManager.CallState;
import com.apps.just4laughs.models.SipServer;
import com.apps.just4laughs.models.UserCallProfile;
import com.apps.just4laughs.utils.MyAppContext;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.linphone.LinphoneManager;
import org.linphone.LinphoneService;
import org.linphone.core.LinphoneCore;
import org.linphone.core.LinphoneProxyConfig;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MyLinphoneManagerTest {
    /**
     * Call states in the order the listener receives them; cleared before each phase so each
     * assertion covers only that phase.
     */
    private final List<CallState> states = new ArrayList<>();
    private ServiceController<LinphoneService> service;

    /**
     * Destroys whatever service a test built so no core is left running for the next test.
     */
    @After
    public void stopService() {
        if (service != null) {
            service.destroy();
        }
    }

    @Test
    public void registersTheUserThenCallsHoldsResumesAndHangsUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        MyAppContext.setInstance("test", app);
        MyLinphoneManager manager = MyLinphoneManager.getInstance();
        manager.initializeSipLibrary(app);

        SipServer server = new SipServer();
        server.setIpAddress("sip.test");
        server.setPort("5070");
        UserCallProfile profile = new UserCallProfile();
        profile.setUserId("919876543210");
        profile.setPassword("secret");
        profile.setSipServer(server);
        manager.registerUser(profile); // the service is not up yet: registered once it is

        // Robolectric only records startService; create the service from that intent as Android would.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(LinphoneService.class.getName(), started.getComponent().getClassName());
        // Runs onCreate and then onStartCommand with flags 0 and start id 1, after which the
        // manager reports the service ready.
        service = Robolectric.buildService(LinphoneService.class, started).create().startCommand(0, 1);
        assertTrue(manager.isServiceReady());

        LinphoneCore lc = LinphoneManager.getLc();
        // Polls every 20 ms for at most 5 seconds of wall time, because the registration and codec
        // work runs on its own thread and not on the looper Robolectric drives.
        long deadline = System.currentTimeMillis() + 5000;
        // The wait thread registers the pending profile, then leaves PCMU as the only codec.
        while (!(lc.isPayloadTypeEnabled(lc.findPayloadType("PCMU")) && !lc.isPayloadTypeEnabled(lc.findPayloadType("opus")))
                && System.currentTimeMillis() < deadline) {
            Thread.sleep(20);
        }
        LinphoneProxyConfig account = lc.getDefaultProxyConfig();
        // The identity joins user id, server address and port from the profile; the same port 5070
        // becomes the TLS signalling port.
        assertEquals("sip:919876543210@sip.test:5070", account.getIdentity());
        assertTrue(account.isRegistered());
        assertEquals(5070, lc.getSignalingTransportPorts().tls);
        assertTrue(lc.isPayloadTypeEnabled(lc.findPayloadType("PCMU")));
        assertFalse(lc.isPayloadTypeEnabled(lc.findPayloadType("opus")));

        MyLinphoneManager.addCallStateListener(new MyCallStateChangeListener() {
            @Override
            public void onCallStateChanged(CallState state, String message) {
                states.add(state);
            }

            @Override
            public void onMessageReceived(String text) {
            }
        });
        manager.setUserAgent("{\"user\":\"ANDROID\"}");
        // The manager keeps the given string as the start of the user agent and appends a slash
        // and more after it.
        assertTrue(manager.getUserAgent().startsWith("{\"user\":\"ANDROID\"}/"));
        manager.makeCall("sip:125550100@sip.test:5070");
        idle();
        // An outgoing call goes through these five states in this order once the looper has idled.
        assertEquals(Arrays.asList(CallState.CallOutgoingInit, CallState.CallOutgoingProgress,
                CallState.CallOutgoingRinging, CallState.CallConnected, CallState.CallStreamsRunning), states);

        states.clear();
        // With no call on hold, a resume request does nothing and returns false.
        assertFalse(manager.pauseOrResumeCall(false)); // nothing on hold to resume
        assertTrue(manager.pauseOrResumeCall(true));
        idle();
        // While the call is paused there is no current call.
        assertNull(manager.getCurrentCall());
        assertTrue(manager.pauseOrResumeCall(false));
        idle();
        assertEquals(Arrays.asList(CallState.CallPausing, CallState.CallPaused,
                CallState.CallResuming, CallState.CallStreamsRunning), states);

        manager.enableMic(true);
        // enableMic(true) leaves the core's microphone muted.
        assertTrue(lc.isMicMuted());

        states.clear();
        manager.hangUpAllCall();
        idle();
        // Hanging up gives exactly End then Released, and clears the current call.
        assertEquals(Arrays.asList(CallState.CallEnd, CallState.CallReleased), states);
        assertNull(manager.getCurrentCall());

        // The service ends and is started again, as on the app's return to the foreground: the new
        // core registers the saved account, and a call connects.
        service.destroy();
        // Destroying the service makes the manager report it not ready, until initializeSipLibrary
        // starts it again.
        assertFalse(manager.isServiceReady());
        manager.initializeSipLibrary(app);
        service = Robolectric.buildService(LinphoneService.class, shadowOf(app).getNextStartedService()).create();
        // The new core registers the saved account with no further registerUser call.
        assertTrue(LinphoneManager.getLc().getDefaultProxyConfig().isRegistered());
        states.clear();
        manager.makeCall("sip:125550100@sip.test:5070");
        idle();
        assertEquals(CallState.CallStreamsRunning, states.get(states.size() - 1));
    }

    @Test
    public void ringingPlaysTheRingFile() {
        Application app = RuntimeEnvironment.getApplication();
        MyAppContext.setInstance("test", app);
        List<MediaPlayer> players = new ArrayList<>();
        // Collects every MediaPlayer created, so the first one can be checked after ringing
        // starts.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        // Gives every data source 1000 ms of media with no preparation delay, so the shadow player
        // can be prepared and played.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        MyLinphoneManager manager = MyLinphoneManager.getInstance();
        manager.initializeSipLibrary(app);
        service = Robolectric.buildService(LinphoneService.class, shadowOf(app).getNextStartedService()).create();

        manager.startRinging(MyLinphoneManager.RingType.RingTypeRinging);
        assertTrue(players.get(0).isPlaying());
        // The player must be playing the raw ring resource, addressed by an android.resource URI
        // with the package name and resource id.
        assertEquals(DataSource.toDataSource(app, Uri.parse("android.resource://" + app.getPackageName() + "/" + R.raw.ring)),
                shadowOf(players.get(0)).getDataSource());
        manager.stopRinging(false);
    }

    /**
     * Runs the main looper for three seconds of virtual time, enough for the posted call state
     * changes to arrive.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
    }
}
