// Stand-in for the Linphone SDK's org.linphone.core.LinphoneCore, with the voice-changer calls of the
// app's own SIP build (setbg, removebg, setem, removeem, setmv), and for the SIP server, which can't be
// had here. It keeps the accounts saved through LinphonePreferences.AccountBuilder, in its own shared
// preferences as the SDK keeps them in its configuration file, so a core made after a restart of the
// service has them again, and registers them (an account registers when register is on, the network
// is up and it has a password), and runs an outgoing call through its states on the main looper.
// Holds only the members the app calls.
package org.linphone.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LinphoneCore {

    /** Receives the call states and the incoming SIP MESSAGE texts (LinphoneManager). */
    public interface Listener {
        void callState(LinphoneCall call, LinphoneCall.State state, String message);

        void textReceived(String text);
    }

    /** Local SIP ports; -1 asks for a random port. */
    public static class Transports {
        public int udp;
        public int tcp;
        public int tls;

        Transports(int udp, int tcp, int tls) {
            this.udp = udp;
            this.tcp = tcp;
            this.tls = tls;
        }
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final AudioManager audioManager;
    private final Listener listener;
    private final SharedPreferences config;
    private Transports transports = new Transports(5060, 5060, 5061);
    private final List<LinphoneProxyConfig> proxyConfigs = new ArrayList<>();
    private LinphoneProxyConfig defaultProxyConfig;
    private final Map<String, String> authInfos = new HashMap<>();
    private final List<LinphoneCall> calls = new ArrayList<>();
    private final PayloadType[] audioCodecs = {new PayloadType("opus"), new PayloadType("speex"),
            new PayloadType("PCMU"), new PayloadType("PCMA"), new PayloadType("G722")};
    private boolean keepAlive;
    private boolean ipv6 = true;
    private boolean micMuted;
    private boolean networkReachable = true;
    private boolean destroyed;
    private String userAgent;

    public LinphoneCore(Context context, Listener listener) {
        this.audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        this.listener = listener;
        this.config = context.getSharedPreferences("linphonerc_standin", Context.MODE_PRIVATE);
        for (Map.Entry<String, ?> auth : config.getAll().entrySet()) {
            if (auth.getKey().startsWith("auth:")) {
                authInfos.put(auth.getKey().substring(5), (String) auth.getValue());
            }
        }
        for (String account : config.getString("accounts", "").split("\n")) {
            String[] fields = account.split(" ");
            try {
                if (fields.length == 3) {
                    addProxyConfig(new LinphoneProxyConfig(LinphoneCoreFactory.instance().createLinphoneAddress(fields[0]),
                            fields[1], LinphoneAddress.TransportType.valueOf(fields[2])));
                }
            } catch (LinphoneCoreException e) {
                // an unreadable saved account is left out
            }
        }
    }

    /** Writes the accounts and their passwords, as the SDK writes its configuration file. */
    private void saveConfig() {
        SharedPreferences.Editor editor = config.edit().clear();
        for (Map.Entry<String, String> auth : authInfos.entrySet()) {
            editor.putString("auth:" + auth.getKey(), auth.getValue());
        }
        StringBuilder accounts = new StringBuilder();
        for (LinphoneProxyConfig cfg : proxyConfigs) {
            accounts.append(cfg.getIdentity()).append(' ').append(cfg.proxy).append(' ').append(cfg.transport.name()).append('\n');
        }
        editor.putString("accounts", accounts.toString()).apply();
    }

    public synchronized Transports getSignalingTransportPorts() {
        return new Transports(transports.udp, transports.tcp, transports.tls);
    }

    public synchronized void setSignalingTransportPorts(Transports t) {
        transports = new Transports(t.udp, t.tcp, t.tls);
    }

    public synchronized void enableKeepAlive(boolean enable) {
        keepAlive = enable;
    }

    public synchronized void enableIpv6(boolean enable) {
        ipv6 = enable;
    }

    public synchronized void setUserAgent(String name, String version) {
        userAgent = name + "/" + version;
    }

    public synchronized String getUserAgent() {
        return userAgent;
    }

    // ---- accounts and registration

    public synchronized void addAuthInfo(String username, String password) {
        authInfos.put(username, password);
        saveConfig();
    }

    /** Adds the account, makes it the default one and registers it. */
    public synchronized void addProxyConfig(LinphoneProxyConfig cfg) {
        cfg.core = this;
        proxyConfigs.add(cfg);
        defaultProxyConfig = cfg;
        register(cfg);
        saveConfig();
    }

    public synchronized void removeProxyConfig(LinphoneProxyConfig cfg) {
        cfg.registered = false;
        proxyConfigs.remove(cfg);
        if (defaultProxyConfig == cfg) {
            defaultProxyConfig = proxyConfigs.isEmpty() ? null : proxyConfigs.get(0);
        }
        saveConfig();
    }

    public synchronized LinphoneProxyConfig[] getProxyConfigList() {
        return proxyConfigs.toArray(new LinphoneProxyConfig[0]);
    }

    public synchronized LinphoneProxyConfig getDefaultProxyConfig() {
        return defaultProxyConfig;
    }

    synchronized void register(LinphoneProxyConfig cfg) {
        String password = authInfos.get(cfg.identity.getUserName());
        cfg.registered = cfg.registerEnabled && networkReachable && !destroyed
                && password != null && !password.isEmpty();
    }

    public synchronized void refreshRegisters() {
        for (LinphoneProxyConfig cfg : proxyConfigs) {
            register(cfg);
        }
    }

    public synchronized void clearProxyConfigs() {
        for (LinphoneProxyConfig cfg : proxyConfigs) {
            cfg.registered = false;
        }
        proxyConfigs.clear();
        defaultProxyConfig = null;
        saveConfig();
    }

    public synchronized void clearAuthInfos() {
        authInfos.clear();
        saveConfig();
    }

    /** Network lost: accounts unregister and new calls fail; network back: accounts register again. */
    public synchronized void setNetworkReachable(boolean reachable) {
        networkReachable = reachable;
        refreshRegisters();
    }

    /** Unregisters the accounts; the saved ones stay for the next core. */
    public synchronized void destroy() {
        terminateAllCalls();
        for (LinphoneProxyConfig cfg : proxyConfigs) {
            cfg.registered = false;
        }
        destroyed = true;
    }

    public synchronized boolean isDestroyed() {
        return destroyed;
    }

    // ---- calls

    /** The stand-in server answers a registered account's call; otherwise the call fails. */
    public synchronized LinphoneCall invite(LinphoneAddress to) {
        LinphoneCall call = new LinphoneCall(to);
        calls.add(call);
        change(call, LinphoneCall.State.OutgoingInit, "Starting outgoing call");
        if (!networkReachable) {
            later(call, LinphoneCall.State.OutgoingInit, LinphoneCall.State.Error, "Network is unreachable", 100);
        } else if (defaultProxyConfig == null || !defaultProxyConfig.registered) {
            later(call, LinphoneCall.State.OutgoingInit, LinphoneCall.State.Error, "Unauthorized", 100);
        } else {
            later(call, LinphoneCall.State.OutgoingInit, LinphoneCall.State.OutgoingProgress, "Outgoing call in progress", 100);
            later(call, LinphoneCall.State.OutgoingProgress, LinphoneCall.State.OutgoingRinging, "Remote ringing", 300);
            later(call, LinphoneCall.State.OutgoingRinging, LinphoneCall.State.Connected, "Connected", 1000);
            later(call, LinphoneCall.State.Connected, LinphoneCall.State.StreamsRunning, "Streams running", 1100);
        }
        return call;
    }

    public synchronized LinphoneCall[] getCalls() {
        return calls.toArray(new LinphoneCall[0]);
    }

    /** The call in progress that is not on hold, or null. */
    public synchronized LinphoneCall getCurrentCall() {
        for (LinphoneCall call : calls) {
            if (isActive(call)) {
                return call;
            }
        }
        return null;
    }

    public synchronized LinphoneAddress getRemoteAddress() {
        LinphoneCall call = getCurrentCall();
        return call != null ? call.remoteAddress : null;
    }

    public synchronized boolean pauseCall(LinphoneCall call) {
        if (call == null || (call.state != LinphoneCall.State.StreamsRunning && call.state != LinphoneCall.State.Connected)) {
            return false;
        }
        change(call, LinphoneCall.State.Pausing, "Pausing call");
        later(call, LinphoneCall.State.Pausing, LinphoneCall.State.Paused, "Call paused", 200);
        return true;
    }

    public synchronized boolean resumeCall(LinphoneCall call) {
        if (call == null || (call.state != LinphoneCall.State.Paused && call.state != LinphoneCall.State.Pausing)) {
            return false;
        }
        change(call, LinphoneCall.State.Resuming, "Resuming");
        later(call, LinphoneCall.State.Resuming, LinphoneCall.State.StreamsRunning, "Streams running", 200);
        return true;
    }

    public synchronized void terminateCall(LinphoneCall call) {
        if (call != null && calls.contains(call) && call.state != LinphoneCall.State.Error
                && call.state != LinphoneCall.State.CallEnd && call.state != LinphoneCall.State.CallReleased) {
            change(call, LinphoneCall.State.CallEnd, "");
        }
    }

    public synchronized void terminateAllCalls() {
        for (LinphoneCall call : getCalls()) {
            terminateCall(call);
        }
    }

    /** The text of an in-call SIP MESSAGE the stand-in server sends: JSON as LinphoneMessageParser
     * reads it ("userAction", "userMessage", "pack"). Handed to the listener on the main looper. */
    public void receiveMessage(final String text) {
        handler.post(() -> listener.textReceived(text));
    }

    private boolean isActive(LinphoneCall call) {
        switch (call.state) {
            case Pausing:
            case Paused:
            case Error:
            case CallEnd:
            case CallReleased:
                return false;
            default:
                return true;
        }
    }

    /** Sets the state now and tells the listener on the main looper; an ended call is released. */
    private void change(final LinphoneCall call, final LinphoneCall.State state, final String message) {
        call.state = state;
        if (state == LinphoneCall.State.Error || state == LinphoneCall.State.CallEnd) {
            later(call, state, LinphoneCall.State.CallReleased, "Call released", 100);
        } else if (state == LinphoneCall.State.CallReleased) {
            calls.remove(call);
        }
        handler.post(() -> listener.callState(call, state, message));
    }

    /** Moves the call from one state to the next after a delay, if nothing moved it meanwhile. */
    private void later(final LinphoneCall call, final LinphoneCall.State from, final LinphoneCall.State to,
                       final String message, long delayMs) {
        handler.postDelayed(() -> {
            synchronized (LinphoneCore.this) {
                if (call.state == from) {
                    change(call, to, message);
                }
            }
        }, delayMs);
    }

    // ---- audio

    public void enableSpeaker(boolean enable) {
        audioManager.setSpeakerphoneOn(enable);
    }

    public synchronized void muteMic(boolean mute) {
        micMuted = mute;
    }

    public synchronized boolean isMicMuted() {
        return micMuted;
    }

    public synchronized PayloadType[] getAudioCodecs() {
        return audioCodecs.clone();
    }

    public synchronized PayloadType findPayloadType(String mime) {
        for (PayloadType pt : audioCodecs) {
            if (pt.mime.equalsIgnoreCase(mime)) {
                return pt;
            }
        }
        return null;
    }

    public synchronized boolean isPayloadTypeEnabled(PayloadType pt) {
        return pt != null && pt.enabled;
    }

    public synchronized void enablePayloadType(PayloadType pt, boolean enable) throws LinphoneCoreException {
        if (pt == null || findPayloadType(pt.mime) != pt) {
            throw new LinphoneCoreException("Unknown payload type " + pt);
        }
        pt.enabled = enable;
    }

    // ---- acting on the current call

    public synchronized void sendDtmf(char digit) {
        LinphoneCall call = getCurrentCall();
        if (call != null) {
            call.dtmfs.append(digit);
        }
    }

    public synchronized void sendDtmfs(String digits) {
        LinphoneCall call = getCurrentCall();
        if (call != null) {
            call.dtmfs.append(digits);
        }
    }

    /** Background ambience mixed into the call (demoMode: a preview call). */
    public synchronized void setbg(String path, int level, int demoMode) {
        LinphoneCall call = getCurrentCall();
        if (call != null) {
            call.background = path;
            call.backgroundLevel = level;
        }
    }

    public synchronized void removebg() {
        LinphoneCall call = getCurrentCall();
        if (call != null) {
            call.background = null;
        }
    }

    /** An emoticon sound played into the call. */
    public synchronized void setem(String path, int mode) {
        LinphoneCall call = getCurrentCall();
        if (call != null) {
            call.emoticon = path;
        }
    }

    public synchronized void removeem() {
        LinphoneCall call = getCurrentCall();
        if (call != null) {
            call.emoticon = null;
        }
    }

    /** The voice effect applied to the user's voice. */
    public synchronized void setmv(int voiceType, int level) {
        LinphoneCall call = getCurrentCall();
        if (call != null) {
            call.voiceType = voiceType;
            call.voiceLevel = level;
        }
    }
}
