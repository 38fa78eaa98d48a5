// Stand-in for the Linphone Android app's org.linphone.PhoneStateChangedReceiver: a GSM call ringing,
// answered or dialled while a SIP call runs puts the SIP call on hold.
package org.linphone;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import org.linphone.core.LinphoneCore;

public class PhoneStateChangedReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        String gsmState = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
        boolean gsmBusy = Intent.ACTION_NEW_OUTGOING_CALL.equals(intent.getAction())
                || TelephonyManager.EXTRA_STATE_RINGING.equals(gsmState)
                || TelephonyManager.EXTRA_STATE_OFFHOOK.equals(gsmState);
        LinphoneCore lc = LinphoneManager.getLcIfManagerNotDestroyedOrNull();
        if (gsmBusy && lc != null && lc.getCurrentCall() != null) {
            lc.pauseCall(lc.getCurrentCall());
        }
    }
}
