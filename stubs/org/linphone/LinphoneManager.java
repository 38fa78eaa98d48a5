// Stand-in for the Linphone Android app's org.linphone.LinphoneManager as the app's own SIP build has
// it (addCallStateListener handing call states to a MyCallStateChangeListener). Owns the LinphoneCore
// stand-in; written from this app's calls, holding only the members it uses.
package org.linphone;

import android.content.Context;
import android.net.ConnectivityManager;
import android.util.Log;

import com.apps.just4laughs.linphone.MyCallStateChangeListener;
import com.apps.just4laughs.linphone.MyLinphoneManager;

import org.linphone.core.LinphoneAddress;
import org.linphone.core.LinphoneCall;
import org.linphone.core.LinphoneCore;
import org.linphone.core.LinphoneCoreException;
import org.linphone.core.LinphoneCoreFactory;

public class LinphoneManager implements LinphoneCore.Listener {
    private static final String TAG = "LinphoneManager";
    private static volatile LinphoneManager instance;
    private static volatile MyCallStateChangeListener callStateListener;
    private final Context context;
    private final LinphoneCore lc;

    private LinphoneManager(Context context) {
        this.context = context;
        this.lc = new LinphoneCore(context, this);
    }

    static synchronized void createAndStart(Context context) {
        if (instance == null) {
            instance = new LinphoneManager(context);
            BluetoothManager.getInstance().initBluetooth();
        }
    }

    static synchronized void destroy() {
        if (instance != null) {
            instance.lc.destroy();
            instance = null;
        }
    }

    static Context getContext() {
        LinphoneManager m = instance;
        return m != null ? m.context : null;
    }

    public static boolean isInstanciated() {
        return instance != null;
    }

    public static LinphoneManager getInstance() {
        return instance;
    }

    public static LinphoneCore getLc() {
        LinphoneManager m = instance;
        return m != null ? m.lc : null;
    }

    public static LinphoneCore getLcIfManagerNotDestroyedOrNull() {
        LinphoneCore core = getLc();
        return core == null || core.isDestroyed() ? null : core;
    }

    /**
     * The listener added last gets the call states and messages: each screen adds itself before it
     * places its call (HomeActivity for the echo test, CallingActivity for a call), so the screen
     * below does not act on the other's call.
     */
    public static void addCallStateListener(MyCallStateChangeListener listener) {
        callStateListener = listener;
    }

    public void newOutgoingCall(String to, String displayName) {
        try {
            LinphoneAddress address = LinphoneCoreFactory.instance().createLinphoneAddress(to);
            address.setDisplayName(displayName);
            lc.invite(address);
        } catch (LinphoneCoreException e) {
            Log.e(TAG, "Cannot call " + to, e);
        }
    }

    /** The stand-in server never calls the user, so there is no incoming call to accept. */
    public boolean acceptCall(LinphoneCall call) {
        return false;
    }

    public void routeAudioToSpeaker() {
        lc.enableSpeaker(true);
    }

    public void connectivityChanged(ConnectivityManager cm, boolean noConnectivity) {
        lc.setNetworkReachable(!noConnectivity);
    }

    @Override
    public void callState(LinphoneCall call, LinphoneCall.State state, String message) {
        if (LinphonePreferences.instance().debugEnabled) {
            Log.d(TAG, "call state " + state + " : " + message);
        }
        MyCallStateChangeListener listener = callStateListener;
        if (listener != null) {
            listener.onCallStateChanged(MyLinphoneManager.getInstance().getCallState(state), message);
        }
    }

    @Override
    public void textReceived(String text) {
        MyCallStateChangeListener listener = callStateListener;
        if (listener != null) {
            listener.onMessageReceived(text);
        }
    }
}
