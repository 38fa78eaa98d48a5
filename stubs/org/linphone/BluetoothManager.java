// Stand-in for the Linphone Android app's org.linphone.BluetoothManager: finds a connected Bluetooth
// headset and routes the call audio to it.
package org.linphone;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.media.AudioManager;

/**
 * Shared singleton whose adapter stays null until initBluetooth runs; routing returns false
 * without a manager context or a connected headset.
 */
public class BluetoothManager {
    private static final BluetoothManager instance = new BluetoothManager();
    private BluetoothAdapter adapter;

    public static BluetoothManager getInstance() {
        return instance;
    }

    public void initBluetooth() {
        adapter = BluetoothAdapter.getDefaultAdapter();
    }

    public boolean isBluetoothHeadsetAvailable() {
        return adapter != null && adapter.isEnabled()
                && adapter.getProfileConnectionState(BluetoothProfile.HEADSET) == BluetoothProfile.STATE_CONNECTED;
    }

    public boolean routeAudioToBluetooth() {
        Context context = LinphoneManager.getContext();
        if (context == null || !isBluetoothHeadsetAvailable()) {
            return false;
        }
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        audioManager.startBluetoothSco();
        audioManager.setBluetoothScoOn(true);
        LinphoneManager.getLc().enableSpeaker(false);
        return true;
    }
}
