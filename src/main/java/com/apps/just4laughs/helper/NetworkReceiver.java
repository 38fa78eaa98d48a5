/*
 * Relays connectivity broadcasts to LinphoneManager, passing the ConnectivityManager and whether
 * the intent reports no connectivity.
 */
package com.apps.just4laughs.helper;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import org.linphone.LinphoneManager;

public class NetworkReceiver extends BroadcastReceiver {

	private String TAG = "NetworkReceiver :: ";

	@Override
	public void onReceive(Context context, Intent intent) {

		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Defaults to false when the extra is absent, which treats the broadcast as connected.
		Boolean noConnectivity = intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false);
		// Broadcasts arriving before LinphoneManager exists are dropped, not queued.
		if (LinphoneManager.isInstanciated()){
			LinphoneManager.getInstance().connectivityChanged(cm, noConnectivity);
		}


	}
}
