/*
 * Wraps the Linphone SIP stack behind an app-wide singleton. initializeSipLibrary starts the
 * Linphone service and a background thread that waits for it, applies core preferences, and then
 * completes any registration that registerUser asked for before the service was ready.
 * Registration builds a TLS account from the stored UserCallProfile and limits audio codecs to
 * PCMU. Call control, DTMF, speaker, mic and the core's sound and voice effect calls all go
 * through LinphoneManager's core and do nothing when it is null. Ringing plays raw ring resources
 * through a MediaPlayer on the voice-call stream, and static proximity helpers dim and hide the
 * listed activities while the sensor reads near.
 */
package com.apps.just4laughs.linphone;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.PowerManager;
import android.os.Vibrator;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.apps.just4laughs.R;
import com.apps.just4laughs.models.UserCallProfile;
import com.apps.just4laughs.utils.AppHelper;
import com.apps.just4laughs.utils.AppSharedPrefs;
import com.apps.just4laughs.utils.DebugLogManager;
import com.apps.just4laughs.utils.MyAppContext;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.linphone.BluetoothManager;
import org.linphone.LinphoneManager;
import org.linphone.LinphonePreferences;
import org.linphone.LinphoneService;
import org.linphone.LinphoneUtils;
import org.linphone.core.LinphoneAddress;
import org.linphone.core.LinphoneCall;
import org.linphone.core.LinphoneCore;
import org.linphone.core.LinphoneCoreException;
import org.linphone.core.LinphoneCoreFactory;
import org.linphone.core.LinphoneProxyConfig;
import org.linphone.core.PayloadType;
import org.linphone.mediastream.video.capture.hwconf.Hacks;

public class MyLinphoneManager {
    private String TAG = "LinphoneManager:::";
    /**
     * Holds the service-waiting thread while it runs; the thread sets it back to null when it
     * finishes.
     */
    private ServiceWaitThread mThread;
    private Context appContext;
    /**
     * Profile last passed to registerUser; registerUserInfo and saveCreatedAccount read its server
     * address, port and credentials from here.
     */
    UserCallProfile userProfile;
    /**
     * Set by registerUser when the service is not ready yet, so the waiting thread registers the
     * stored profile once the service comes up.
     */
    private boolean isUserregistartionPending = false;
    /**
     * makeCall and both hang-up methods reset this and isCallPaused before they act on the core.
     */
    LinphoneCall currentRunningCall;
    boolean isCallPaused;
    /**
     * Once disableRinging sets this, startRinging only routes audio to the speaker and plays
     * nothing.
     */
    private boolean disableRinging = false;
    private boolean isRinging;
    /**
     * Ring resource URI chosen by the last beep or ringing request; a normal ring reuses it.
     */
    private String selectedRingToneFile;
    private Resources mR;

    /**
     * Polls LinphoneService.isReady every 30 ms on its own thread, so initializeSipLibrary does
     * not block. An interruption becomes a RuntimeException that ends the thread. Core preferences
     * are applied only after the service is ready, because setLinphonePrefs uses the core
     * directly.
     */
    private class ServiceWaitThread extends Thread {
        @Override
        public void run() {
            while (!LinphoneService.isReady()) {
                try {
                    sleep(30);
                } catch (InterruptedException e) {
                    throw new RuntimeException("waiting thread sleep() has been interrupted");
                }
            }
            DebugLogManager.getInstance().logsForDebugging(TAG, "Started Linphone Service ");
            // Runs before any pending registration, so debug logging, random ports and disabled
            // IPv6 are in place when the account is saved.
            setLinphonePrefs();
            // registerUser sets this flag when the service was not ready at call time; the profile
            // it stored then is the one registered here. Both hold the manager's lock, so a
            // registerUser that finds the service not ready sets the flag before this check.
            synchronized (MyLinphoneManager.this) {
                if (isUserregistartionPending) {
                    registerUserInfo();
                }
            }
            mThread = null;
        }
    }

    private PowerManager mPowerManager;
    private PowerManager.WakeLock mIncallWakeLock;


    public void disableRinging() {
        disableRinging = true;
    }

    /**
     * Needs appContext from initializeSipLibrary. The partial wake lock keeps the CPU running with
     * the screen off. The same lock object is reused across calls and is acquired only when it is
     * not already held, so repeated calls do not stack acquisitions.
     */
    public void aquireWakeLock() {
        mPowerManager = (PowerManager) appContext.getSystemService(Context.POWER_SERVICE);
        if (mIncallWakeLock == null) {
            mIncallWakeLock = mPowerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "incall");
        }
        if (!mIncallWakeLock.isHeld()) {
            Log.i(TAG, "New call active : acquiring incall (CPU only) wake lock");
            mIncallWakeLock.acquire();
        } else {
            Log.i(TAG, "New call active while incall (CPU only) wake lock already active");
        }
    }

    /**
     * Must run before the ringing and wake-lock methods, since it stores the context and
     * AudioManager they use. Starting the service is asynchronous, so readiness is awaited on
     * ServiceWaitThread. A failure to start is only printed, and the thread is still started and
     * keeps polling.
     */
    public void initializeSipLibrary(Context appContext) {
        Log.i(TAG, "initializing SIP");
        this.appContext = appContext;
        mAudioManager = (AudioManager) appContext.getSystemService(Context.AUDIO_SERVICE);
        try {
            MyAppContext.getInstance().startService(new Intent(Intent.ACTION_MAIN).setClass(this.appContext, LinphoneService.class));
        } catch (Exception e) {
            e.printStackTrace();
        }
        mThread = new ServiceWaitThread();
        mThread.start();
    }

    public boolean isServiceReady() {
        if (LinphoneService.isReady()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Synchronized with the waiting thread's check of the pending flag. When the service is ready
     * the profile is registered at once; otherwise it is stored and registered by
     * ServiceWaitThread after setLinphonePrefs. A later call made before then replaces the stored
     * profile, so only the latest one is registered.
     */
    public synchronized void registerUser(UserCallProfile profile) {
        this.userProfile = profile;
        if (isServiceReady()) {
            registerUserInfo();
        } else {
            isUserregistartionPending = true;
        }
    }

    private void registerUserInfo() {
        if (userProfile != null) {
            if (userProfile.sipServer != null) {
                if (userProfile.sipServer.ipAddress != null) {
                    if (userProfile.sipServer.port != null) {
                        if (userProfile.userId != null) {
                            if (userProfile.password != null) {
                                String sipserverAddres = userProfile.sipServer.ipAddress + ":" + userProfile.sipServer.port;
                                String userWithSh = "sip:" + userProfile.userId + "@" + sipserverAddres;
                                LinphoneAddress address = null;
                                try {
                                    address = LinphoneCoreFactory.instance().createLinphoneAddress(userWithSh);
                                } catch (LinphoneCoreException e) {
                                    e.printStackTrace();
                                }
                                Log.d("userid", ":::::::" + userProfile.userId);
                                if (address != null) {
                                    address.setUserName(userProfile.userId);
                                    address.setDomain(userProfile.sipServer.ipAddress);
                                }
                                // The account is saved with the ip:port string as its domain, and
                                // then PCMU is left as the only enabled audio codec.
                                saveCreatedAccount(userProfile.userId, userProfile.password, sipserverAddres);
                                enableCodecs("PCMU");
                            } else {
                                Log.e(TAG, "Password for User id not found");
                            }
                        } else {
                            Log.e(TAG, "User id not found");
                        }

                    } else {
                        Log.e(TAG, "Port id not found");
                    }
                } else {
                    Log.e(TAG, "IP address is missing");
                }

            } else {
                Log.e(TAG, "sip server info not found");
            }
        }
    }

    /**
     * Returns without effect when the core is null. The port is read from userProfile, so
     * registerUser must have set a profile first. A port that is not a decimal integer makes
     * Integer.parseInt throw NumberFormatException, which is not caught here.
     */
    public void saveCreatedAccount(String username, String password, String domain) {
        if (LinphoneManager.getLc() == null) {
            return;
        }
        LinphoneCore.Transports transports = LinphoneManager.getLc().getSignalingTransportPorts();
        LinphoneAddress.TransportType transport = LinphoneAddress.TransportType.LinphoneTransportTls;

        // The 1183 default applies only when the profile has no port, which registerUserInfo rules
        // out before it calls this method.
        String portStr = "1183";
        if (userProfile.sipServer.port != null) {
            portStr = userProfile.sipServer.port;
        }

        int port = Integer.parseInt(portStr);

        if (AppHelper.getInstance().isTesting) {
            AppSharedPrefs.getInstance();
        }


        // Both sides of each comparison are fixed strings, so the TLS branch runs. The profile
        // port becomes the TLS signaling port, and TCP and UDP are set to -1.
        if ("tls".equalsIgnoreCase("tcp")) {
            transport = LinphoneAddress.TransportType.LinphoneTransportTcp;
            transports.tls = port;
            transports.tcp = -1;
            transports.udp = -1;
        } else if ("tls".equalsIgnoreCase("tls")) {
            transport = LinphoneAddress.TransportType.LinphoneTransportTls;
            transports.tls = port;
            transports.tcp = -1;
            transports.udp = -1;
        } else {
            transport = LinphoneAddress.TransportType.LinphoneTransportUdp;
            transports.tls = -1;
            transports.tcp = -1;
            transports.udp = port;

        }

        // The account is built for LinphonePreferences with no explicit proxy. Transport ports and
        // keep-alive are set on the core before saveNewAccount. A LinphoneCoreException from any
        // of the three calls is printed, and the rest of the try block is skipped.
        LinphonePreferences.AccountBuilder builder = new LinphonePreferences.AccountBuilder(LinphoneManager.getLc()).setUsername(username).setDomain(domain).setProxy(null).setTransport(transport).setPassword(password);
        try {
            LinphoneManager.getLc().setSignalingTransportPorts(transports);
            LinphoneManager.getLc().enableKeepAlive(true);
            builder.saveNewAccount();
        } catch (LinphoneCoreException e) {
            e.printStackTrace();
        }
    }

    public void clearLinphone() {
        if (LinphoneManager.getLc() != null)
            LinphoneManager.getLc().destroy();
    }

    /**
     * Removes every proxy configuration and stored credential from the core, so a core must exist.
     */
    private void clearProxyConfig() {
        LinphoneManager.getLc().clearProxyConfigs();
        LinphoneManager.getLc().clearAuthInfos();
    }

    /**
     * Changes to a proxy config take effect between edit() and done(); here the default proxy is
     * switched to registering. A default proxy config is required.
     */
    private void startSipRegistration() {
        LinphoneProxyConfig prxCfg = LinphoneManager.getLc().getDefaultProxyConfig();
        prxCfg.edit();
        prxCfg.enableRegister(true);
        prxCfg.done();
    }

    private void sipRefreshRegister() {
        LinphoneManager.getLc().refreshRegisters();
    }

    /**
     * Unregisters the default proxy before destroying the core. With no default proxy config, the
     * core is left as it is.
     */
    private void destroySip() {
        LinphoneProxyConfig prxCfg = LinphoneManager.getLc().getDefaultProxyConfig();
        if (prxCfg != null) {
            prxCfg.edit();
            prxCfg.enableRegister(false);
            prxCfg.done();
            LinphoneManager.getLc().destroy();
        }
    }

    /**
     * Ignored for a null agent or when the service is not ready. The app's versionName is sent
     * with the agent string, falling back to 0.0 if the package lookup fails.
     */
    public void setUserAgent(String userAgent) {
        if (userAgent == null)
            return;
        if (!LinphoneService.isReady())
            return;
        String versionName;
        try {
            versionName = MyAppContext.getInstance().getPackageManager().getPackageInfo(MyAppContext.getInstance().getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException nnfe) {
            nnfe.printStackTrace();
            versionName = "0.0";
        }
        LinphoneManager.getLc().setUserAgent(userAgent, versionName);
    }

    /**
     * Returns an empty string rather than null when there is no core.
     */
    public String getUserAgent() {
        if (LinphoneManager.getLc() != null) {
            return LinphoneManager.getLc().getUserAgent();
        } else {
            return "";
        }
    }

    /**
     * Resets the local call tracking first. When the service is ready, every call on the core is
     * terminated; otherwise the service is stopped instead of touching the core.
     */
    public void hangUpAllCall() {
        Log.e(TAG, "hangUpAllCall()");
        if (currentRunningCall != null) {
            currentRunningCall = null;
        }
        isCallPaused = false;
        if (LinphoneService.isReady()) {
            LinphoneCore lc = LinphoneManager.getLc();
            Log.e(TAG, "calls terminated");
            lc.terminateAllCalls();
        } else {
            Log.e(TAG, "calls not terminated LinphoneServiceNotReady()");
            MyAppContext.getInstance().stopService(new Intent(MyAppContext.getInstance(), LinphoneService.class));
        }
    }

    /**
     * Local call state is reset even when call is null or there is no core, in which case nothing
     * is terminated.
     */
    public void hangUpCurrentCall(LinphoneCall call) {
        if (currentRunningCall != null) {
            currentRunningCall = null;
        }
        isCallPaused = false;
        if (LinphoneManager.getLc() != null && call != null) {
            LinphoneManager.getLc().terminateCall(call);
        }
    }

    /**
     * App-level mirror of LinphoneCall.State, produced by getCallState; it has no incoming-call
     * values.
     */
    public enum CallState {
        CallIdle,
        CallOutgoingInit,
        CallOutgoingProgress,
        CallOutgoingRinging,
        CallOutgoingEarlyMedia,
        CallConnected,
        CallPausing,
        CallPaused,
        CallResuming,
        CallError,
        CallEnd,
        CallReleased,

        CallStreamsRunning,
    }


    /**
     * Checks twice before switching the speaker: first that LinphoneManager is not destroyed, then
     * that a core exists.
     */
    public void enableSpeaker(boolean isChecked) {
        if (LinphoneManager.getLcIfManagerNotDestroyedOrNull() == null) {
            return;
        }
        if (LinphoneManager.getLc() != null) {
            LinphoneManager.getLc().enableSpeaker(isChecked);
        }
    }

    /**
     * The argument goes straight to muteMic, so true mutes the microphone and false unmutes it.
     */
    public void enableMic(boolean isMicMuted) {
        LinphoneCore lc = LinphoneManager.getLc();
        if (lc != null) {
            lc.muteMic(isMicMuted);
            Log.e(TAG, "LinphoneCore isMicMuted" + isMicMuted);
        } else {
            Log.e(TAG, "LinphoneCore object null");
        }
    }

    /**
     * Builds a new list of the core's calls whose state is in states, in the order LinphoneUtils
     * returns them. An empty list means no call matched.
     */
    public static final List<LinphoneCall> getCallsInState(LinphoneCore lc,
                                                           Collection<LinphoneCall.State> states) {
        List<LinphoneCall> foundCalls = new ArrayList<LinphoneCall>();
        LinphoneCall[] calls = LinphoneUtils.getLinphoneCalls(lc);

        for (LinphoneCall call : calls) {
            if (states.contains(call.getState())) {
                foundCalls.add(call);
                Log.e("Lin Call size", ">>>>>>>>" + foundCalls.size());
            }
        }
        return foundCalls;
    }

    /**
     * Returns null both when there is no core and when the core has no current call.
     */
    public LinphoneCall getCurrentCall() {
        if (LinphoneManager.getLc() != null) {
            return LinphoneManager.getLc().getCurrentCall();
        } else {
            Log.e(TAG, "LinphoneCore object null");
        }
        return null;
    }

    /**
     * true pauses the current call, and false resumes the first call found in Paused or Pausing
     * state. Returns the core's result, or false when there is no core, no current call to pause
     * or no paused call to resume. Example: with two calls paused, false resumes only the first
     * one in the core's list.
     */
    public boolean pauseOrResumeCall(Boolean currentCallStatus) {
        LinphoneCore lc = LinphoneManager.getLc();
        if (lc != null) {
            if (currentCallStatus) {
                LinphoneCall call = getCurrentCall();
                if (call != null) {
                    return lc.pauseCall(call);
                }
            } else {

                List<LinphoneCall> pausedCallsList = getCallsInState(lc, Arrays.asList(LinphoneCall.State.Paused, LinphoneCall.State.Pausing));
                if (pausedCallsList != null && pausedCallsList.size() > 0) {
                    LinphoneCall pausedCall = pausedCallsList.get(0);
                    if (pausedCall != null) {
                        return lc.resumeCall(pausedCall);
                    }
                }
            }
        }
        return false;
    }

    /**
     * The number is passed as both the address and the display name of the outgoing call. No call
     * is placed when LinphoneManager is destroyed.
     */
    public void makeCall(String callNumber) {
        if (currentRunningCall != null) {
            currentRunningCall = null;
        }
        isCallPaused = false;
        if (LinphoneManager.getLcIfManagerNotDestroyedOrNull() != null) {
            LinphoneManager.getInstance().newOutgoingCall(callNumber, callNumber);
        }
    }

    private void acceptCall(LinphoneCall incomingCall) {
        LinphoneManager.getInstance().acceptCall(incomingCall);
    }

    /**
     * The name comes from the core's remote address rather than from the call argument. A
     * non-empty username wins over the display name, and with no address the result is an empty
     * string. Example: display name Front desk with username 1001 gives 1001.
     */
    private String getCallerId(LinphoneCall call) {

        String name = "";
        LinphoneAddress address = LinphoneManager.getLc().getRemoteAddress();
        name = "";
        if (address != null) {
            name = address.getDisplayName();
            String userName = address.getUserName();
            if (userName != null && !userName.isEmpty()) {
                name = userName;
            }
        }


        return name;
    }

    /**
     * Sends one DTMF tone, and only while the core has a current call.
     */
    public void sendDtmf(char number) {
        if (LinphoneManager.getLc() != null && getCurrentCall() != null) {
            Log.e(TAG, "sendDtmf - " + number);
            LinphoneManager.getLc().sendDtmf(number);
        }
    }

    /**
     * Sends the whole digit string in one call and records in shared preferences that DTMF was
     * sent, which single-digit sendDtmf does not do.
     */
    public void sendDtmfs(String dtmf_code) {
        if (LinphoneManager.getLc() != null && getCurrentCall() != null) {

            LinphoneManager.getLc().sendDtmfs(dtmf_code);
            Log.e(TAG, "sending dtmfcode-" + dtmf_code);
            AppSharedPrefs.getInstance().setDTMFChanged(true);
        }
    }

    /**
     * Requires an existing core.
     */
    private boolean isAnyOngoingCall() {
        if (LinphoneManager.getLc().getCurrentCall() != null) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Forwards the file path, effect level and demo flag unchanged to the core's setbg;
     * stopSoundEffect undoes it with removebg.
     */
    public void changeSoundEffect(String filepath, int effectTypes, int isDemoMode) {
        Log.i(TAG, "changeSoundEffect filePath : " + filepath);

        LinphoneCore lc = LinphoneManager.getLc();
        if (lc != null) {
            Log.i(TAG, "changeSoundEffect success full filePath : " + filepath);
            Log.e(TAG, "Ambience- is Demo : " + isDemoMode);
            Log.e(TAG, "Ambience- is level : " + effectTypes);

            lc.setbg(filepath, effectTypes, isDemoMode);
            Log.e(TAG, " changeSoundEffect : setbg");
        }
    }

    public void stopSoundEffect() {
        LinphoneCore lc = LinphoneManager.getLc();
        if (lc != null) {
            Log.i(TAG, "stopSoundEffect");
            lc.removebg();
        }
    }

    /**
     * Forwards the path and mode to the core's setem, which stopEmoticon reverses with removeem.
     * Without a core, only the first log line is written.
     */
    public void playEmoticon(String filepath, int mode) {
        DebugLogManager.getInstance().logsForDebugging(TAG, "PlayEmoticon filePath : " + filepath);
        LinphoneCore lc = LinphoneManager.getLc();
        if (lc != null) {
            DebugLogManager.getInstance().logsForDebugging(TAG, "PlayEmoticon success full filePath : " + filepath);
            DebugLogManager.getInstance().logsForDebugging(TAG, "PlayEmoticon- is Demo : " + mode);

            lc.setem(filepath, mode);
        }
    }

    private void stopEmoticon() {
        Log.i(TAG, "Stop Emoticon : ");
        LinphoneCore lc = LinphoneManager.getLc();
        if (lc != null) {
            Log.i(TAG, "Stop Emoticon successfully");
            lc.removeem();
        }
    }

    /**
     * Passes the voice type and level unchanged to the core's setmv; nothing happens without a
     * core.
     */
    public void changeVoiceEffect(int voiceType, int effectTypes) {
        DebugLogManager.getInstance().logsForDebugging(TAG, "changeVoiceEffect : , tone : " + voiceType + "level : " + effectTypes);

        LinphoneCore lc = LinphoneManager.getLc();
        if (lc != null) {
            DebugLogManager.getInstance().logsForDebugging(TAG, "applying voice, tone : " + voiceType + "level : " + effectTypes);

            lc.setmv(voiceType, effectTypes);
        }
    }

    private void addCallStateNotification() {
    }

    private void addRegistrationStateNotification() {
    }

    /**
     * Enables every audio codec the core offers. A failure on one codec is printed, and the loop
     * moves on to the next.
     */
    private void transformCodecsToKeys() {

        PayloadType[] codecs = LinphoneManager.getLc().getAudioCodecs();
        for (int i = 0; i < codecs.length; i++) {
            PayloadType pt = codecs[i];
            try {
                LinphoneManager.getLc().enablePayloadType(pt, true);
            } catch (LinphoneCoreException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * All audio codecs are disabled first, so afterwards the named codec is the only one enabled.
     * Example: with PCMU, PCMA and opus present, enableCodecs with PCMU leaves just PCMU on.
     */
    private void enableCodecs(String codec) {
        DebugLogManager.getInstance().logsForDebugging(TAG, "Enable Codec : " + codec);

        LinphoneCore lc = LinphoneManager.getLc();
        if (lc == null)
            return;
        try {
            disableAllCodec();
            if (!lc.isPayloadTypeEnabled(lc.findPayloadType(codec))) {
                lc.enablePayloadType(lc.findPayloadType(codec), true);
            }
        } catch (LinphoneCoreException e) {
            e.printStackTrace();
        }
    }

    /**
     * An exception stops the loop, so codecs after the failing one stay as they were.
     */
    private void disableAllCodec() {
        LinphoneCore lc = LinphoneManager.getLc();
        if (lc == null)
            return;
        try {
            PayloadType[] codecs = lc.getAudioCodecs();
            for (PayloadType pt : codecs)
                lc.enablePayloadType(pt, false);
        } catch (LinphoneCoreException e) {
            e.printStackTrace();
        }
    }

    /**
     * Maps each listed LinphoneCall.State to its CallState. Any other state, including the
     * incoming ones and null, falls back to CallIdle.
     */
    public CallState getCallState(LinphoneCall.State state) {
        if (state == LinphoneCall.State.Idle) {
            return CallState.CallIdle;
        } else if (state == LinphoneCall.State.OutgoingInit) {
            return CallState.CallOutgoingInit;
        } else if (state == LinphoneCall.State.OutgoingProgress) {
            return CallState.CallOutgoingProgress;
        } else if (state == LinphoneCall.State.OutgoingRinging) {
            return CallState.CallOutgoingRinging;
        } else if (state == LinphoneCall.State.OutgoingEarlyMedia) {
            return CallState.CallOutgoingEarlyMedia;
        } else if (state == LinphoneCall.State.Connected) {
            return CallState.CallConnected;
        } else if (state == LinphoneCall.State.Pausing) {
            return CallState.CallPausing;
        } else if (state == LinphoneCall.State.Paused) {
            return CallState.CallPaused;
        } else if (state == LinphoneCall.State.Resuming) {
            return CallState.CallResuming;
        } else if (state == LinphoneCall.State.StreamsRunning) {
            return CallState.CallStreamsRunning;
        } else if (state == LinphoneCall.State.Error) {
            return CallState.CallError;
        } else if (state == LinphoneCall.State.CallEnd) {
            return CallState.CallEnd;
        } else if (state == LinphoneCall.State.CallReleased) {
            return CallState.CallReleased;
        }
        return CallState.CallIdle;
    }

    /**
     * Called by ServiceWaitThread once the service is ready, which is why the core can be used
     * directly. Turns on debug logging and a random local SIP port, and turns off IPv6.
     */
    private void setLinphonePrefs() {

        if (LinphonePreferences.instance() != null) {
            LinphonePreferences.instance().setDebugEnabled(true);
            LinphonePreferences.instance().useRandomPort(true);
            LinphoneManager.getLc().enableIpv6(false);
        }
    }

    /**
     * Deletes only the account at index 0 of LinphonePreferences, and only when a core exists.
     */
    public void removeAccount() {
        LinphoneCore lc = LinphoneManager.getLc();
        if (lc != null) {
            LinphonePreferences mPrefs = LinphonePreferences.instance();
            if (mPrefs != null) {
                mPrefs.deleteAccount(0);
            }
        }
    }

    private void enableBluetooth(boolean check) {

    }

    private void removeAccount(String accountid) {

    }

    private void removeAllAccount() {

    }

    /**
     * Set in initializeSipLibrary; startRinging and requestAudioFocus use it without a null check.
     */
    private AudioManager mAudioManager;
    /**
     * The single ring player: non-null while a tone is set up or playing, and released by
     * stopRinging.
     */
    private MediaPlayer mRingerPlayer;
    /**
     * Records a granted focus request so that focus is not requested again.
     */
    private boolean mAudioFocused;
    private Vibrator mVibrator;
    /**
     * Beep and Ringing play the ringback and ring raw resources; Normal reuses the last chosen
     * file and may vibrate instead.
     */
    public enum RingType {
        RingTypeBeep,
        RingTypeRinging,
        RingTypeNormal,
    }

    /**
     * Requests transient focus on the voice-call stream with no listener. The flag is set only on
     * a grant, so a denied request is tried again on the next ring.
     */
    private void requestAudioFocus() {
        if (!mAudioFocused) {
            int res = mAudioManager.requestAudioFocus(null,
                    AudioManager.STREAM_VOICE_CALL, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
            DebugLogManager.getInstance().logsForDebugging(TAG, "Audio focus requested: " + (res == AudioManager.AUDIOFOCUS_REQUEST_GRANTED ? "Granted" : "Denied"));
            if (res == AudioManager.AUDIOFOCUS_REQUEST_GRANTED)
                mAudioFocused = true;
        }
    }

    /**
     * Synchronized with stopRinging so player setup and release do not interleave. Beep and
     * Ringing route audio to the speaker. Normal instead vibrates with the pattern {0, 1000, 1000}
     * repeating from index 1, that is one second on and one second off, when the ringer is in
     * vibrate or normal mode and a vibrator is set. In vibrate mode, Normal stops there with no
     * sound.
     */
    public synchronized void startRinging(RingType ringType) {
        DebugLogManager.getInstance().logsForDebugging(TAG, "startRinging  ringType : " + ringType);

        // With ringing disabled, the speaker routing still happens, but isRinging is left
        // unchanged and no sound plays.
        if (disableRinging) {
            if (LinphoneManager.getLc() != null) {
                LinphoneManager.getInstance().routeAudioToSpeaker();
            }
            return;
        }
        if (LinphoneManager.getLc() != null) {
            LinphoneManager.getInstance().routeAudioToSpeaker();
        }

        // Devices flagged by Hacks get ringtone audio mode while ringing; stopRinging sets normal
        // mode back.
        if (Hacks.needGalaxySAudioHack())
            mAudioManager.setMode(AudioManager.MODE_RINGTONE);

        try {
            if (ringType == RingType.RingTypeBeep || ringType == RingType.RingTypeRinging) {
                if (LinphoneManager.getLc() != null) {
                    LinphoneManager.getInstance().routeAudioToSpeaker();
                }
            } else if (mAudioManager.getRingerMode() == AudioManager.RINGER_MODE_VIBRATE || mAudioManager.getRingerMode() == AudioManager.RINGER_MODE_NORMAL) {
                if (mVibrator != null) {
                    long[] patern = {0, 1000, 1000};
                    mVibrator.vibrate(patern, 1);
                }
            }

            // A Ringing request restarts playback from scratch. A Beep request with a player
            // already running keeps the current tone and only logs that it is already ringing.
            if (ringType == RingType.RingTypeRinging && mRingerPlayer != null) {
                mRingerPlayer.stop();
                mRingerPlayer.release();
                mRingerPlayer = null;
            }

            if (mAudioManager.getRingerMode() == AudioManager.RINGER_MODE_VIBRATE && ringType == RingType.RingTypeNormal) {
                isRinging = true;
                return;
            }

            // Focus is requested before a new player is built. The player uses the voice-call
            // stream and loops until stopRinging releases it.
            if (mRingerPlayer == null) {
                requestAudioFocus();
                mRingerPlayer = new MediaPlayer();
                mRingerPlayer.setAudioStreamType(AudioManager.STREAM_VOICE_CALL);
                if (ringType == RingType.RingTypeBeep) {
                    selectedRingToneFile = "android.resource://" + appContext.getPackageName() + "/" + R.raw.ringback;
                } else if (ringType == RingType.RingTypeRinging) {
                    selectedRingToneFile = "android.resource://" + appContext.getPackageName() + "/" + R.raw.ring;
                }

                // For RingTypeNormal no file is chosen here, so the file picked by an earlier call
                // is reused. If none was picked, the file is null, Uri.parse throws
                // NullPointerException, and the outer catch logs it.

                try {
                    mRingerPlayer.setDataSource(appContext, Uri.parse(selectedRingToneFile));
                } catch (IOException e) {
                    e.printStackTrace();
                    Log.e(TAG, "Cannot set ringtone");
                }

                mRingerPlayer.prepare();
                mRingerPlayer.setLooping(true);

                mRingerPlayer.start();
            } else {
                Log.e(TAG, "===already ringing");
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "===cannot handle incoming call");
        }
        isRinging = true;
    }

    /**
     * Releases the player, cancels vibration and restores normal audio mode on flagged devices.
     * isFromMissedCallIntent and the presence of a Bluetooth headset only decide whether the
     * earpiece log line is written; no audio routing happens here.
     */
    public synchronized void stopRinging(boolean isFromMissedCallIntent) {
        DebugLogManager.getInstance().logsForDebugging(TAG, "stopRinging");

        if (mRingerPlayer != null) {
            mRingerPlayer.stop();
            mRingerPlayer.release();
            mRingerPlayer = null;
        }

        if (mVibrator != null) {
            mVibrator.cancel();
        }

        if (Hacks.needGalaxySAudioHack())
            mAudioManager.setMode(AudioManager.MODE_NORMAL);

        isRinging = false;


        if (!isFromMissedCallIntent && !BluetoothManager.getInstance().isBluetoothHeadsetAvailable()) {
            Log.d(TAG, "Stopped ringing, routing back to earpiece");
        }
    }

    /**
     * Lazily creates the single instance and is synchronized so two threads cannot each create
     * one.
     */
    public static final synchronized MyLinphoneManager getInstance() {
        if (instance == null)
            instance = new MyLinphoneManager();
        return instance;
    }

    private static MyLinphoneManager instance;

    private MyLinphoneManager() {
    }

    /**
     * Registers the listener with LinphoneManager directly; this class keeps no list of its own.
     */
    public static void addCallStateListener(MyCallStateChangeListener listener) {
        LinphoneManager.addCallStateListener(listener);
    }

    /**
     * Reads as many bytes as available() reports in a single read and decodes them with the
     * platform default charset.
     */
    public String readFileFromRawDirectory(int resourceId) {
        InputStream iStream = MyAppContext.getInstance().getResources().openRawResource(resourceId);
        ByteArrayOutputStream byteStream = null;
        try {
            byte[] buffer = new byte[iStream.available()];
            iStream.read(buffer);
            byteStream = new ByteArrayOutputStream();
            byteStream.write(buffer);
            byteStream.close();
            iStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return byteStream.toString();
    }
    /**
     * @param event
     * @return True if the proximity sensor returns a near state.
     */
    public static Boolean isProximitySensorNearby(final SensorEvent event) {
        // Example: a sensor with a 5 cm range that reports 3 is near, because 3 < 4.001. A binary
        // sensor with range 1 lowers the threshold to 1, so 0 is near and 1 is far.
        float threshold = 4.001f; // <= 4 cm is near
        float distanceInCm = event.values[0];
        float maxDistance = event.sensor.getMaximumRange();
        Log.d("PrximitySnsrNearby test", "Proximity sensor report [," + distanceInCm + ",] , for max range [," + maxDistance
                + ",]");
        if (maxDistance <= threshold) {
            // Case binary 0/1 and short sensors
            threshold = maxDistance;
        }
        return distanceInCm < threshold;
    }

    /**
     * Dims the screen and hides the content view while the proximity sensor
     * reports near, and restores them otherwise.
     *
     * @param activity The activity whose window is changed.
     */
    private static void simulateProximitySensorNearby(final Activity activity, final boolean nearby) {
        Window window = activity.getWindow();
        WindowManager.LayoutParams layout = window.getAttributes();
        View mRoot = window.getDecorView().findViewById(android.R.id.content);
        // Takes the first child of the content frame, which is the activity's own layout root.
        mRoot = ((ViewGroup) mRoot).getChildAt(0);

        if (nearby) {
            layout.screenBrightness = 0.1f;
            mRoot.setVisibility(View.INVISIBLE);
        } else {
            // A brightness of -1 hands control back to the system brightness setting.
            layout.screenBrightness = -1f;
            mRoot.setVisibility(View.VISIBLE);
        }
        // Changed attributes take effect only once they are set back on the window.
        window.setAttributes(layout);
    }

    /**
     * Activities that are dimmed and hidden or restored on each proximity change; every one gets
     * the same latest value.
     */
    private static Set<Activity> sProximityDependentActivities = new HashSet<Activity>();
    /**
     * Most recent near reading, stored before it is applied to the activities.
     */
    private static boolean sLastProximitySensorValueNearby;

    private static void proximityNearbyChanged() {
        final boolean lastValue = sLastProximitySensorValueNearby;
        for (final Activity activity : sProximityDependentActivities) {
            simulateProximitySensorNearby(activity, lastValue);
        }
    }

    // Proximity
    private static SensorEventListener sProximitySensorListener = new SensorEventListener() {
        @Override
        public void onAccuracyChanged(final Sensor sensor, final int accuracy) {
        }

        @Override
        public void onSensorChanged(final SensorEvent event) {
            if (event.timestamp == 0) {
                return;
            }
            final boolean nearby = isProximitySensorNearby(event);
            sLastProximitySensorValueNearby = nearby;
            proximityNearbyChanged();
        }
    };
}
