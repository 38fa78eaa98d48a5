// Stand-in for the Linphone Android app's org.linphone.LinphoneUtils (only the member this app uses).
package org.linphone;

import org.linphone.core.LinphoneCall;
import org.linphone.core.LinphoneCore;

public class LinphoneUtils {
    public static LinphoneCall[] getLinphoneCalls(LinphoneCore lc) {
        return lc.getCalls();
    }
}
