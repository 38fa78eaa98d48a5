// Stand-in for the Linphone Android app's org.linphone.LinphoneService (the Linphone SDK and app are
// not served here): the service that makes the LinphoneManager and its core. Declared in the manifest.
package org.linphone;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class LinphoneService extends Service {
    private static volatile LinphoneService instance;

    /** True once the service has made the LinphoneManager and its LinphoneCore. */
    public static boolean isReady() {
        return instance != null && LinphoneManager.isInstanciated();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        LinphoneManager.createAndStart(this);
        instance = this;
    }

    @Override
    public void onDestroy() {
        instance = null;
        LinphoneManager.destroy();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
