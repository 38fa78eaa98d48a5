// Stand-in for mediastreamer's org.linphone.mediastream.video.capture.hwconf.Hacks (device quirks).
package org.linphone.mediastream.video.capture.hwconf;

import android.os.Build;

public final class Hacks {
    /** The first Samsung Galaxy S (GT-I9000) needs its audio mode switched while ringing. */
    public static boolean needGalaxySAudioHack() {
        return "samsung".equalsIgnoreCase(Build.MANUFACTURER) && Build.MODEL.startsWith("GT-I9000");
    }
}
