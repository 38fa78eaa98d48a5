// Stand-in for the Linphone SDK's org.linphone.core.LinphoneCall: one call of the stand-in core with
// its state and what was done on it (DTMF sent, background sound, emoticon, voice effect).
package org.linphone.core;

public class LinphoneCall {
    public enum State {
        Idle,
        OutgoingInit,
        OutgoingProgress,
        OutgoingRinging,
        OutgoingEarlyMedia,
        Connected,
        StreamsRunning,
        Pausing,
        Paused,
        Resuming,
        Error,
        CallEnd,
        CallReleased
    }

    final LinphoneAddress remoteAddress;
    volatile State state = State.Idle;
    final StringBuffer dtmfs = new StringBuffer();
    String background;
    int backgroundLevel;
    String emoticon;
    int voiceType = -1;
    int voiceLevel;

    LinphoneCall(LinphoneAddress remoteAddress) {
        this.remoteAddress = remoteAddress;
    }

    public State getState() {
        return state;
    }

    public String getDtmfs() {
        return dtmfs.toString();
    }

    public String getBackground() {
        return background;
    }

    public int getBackgroundLevel() {
        return backgroundLevel;
    }

    public String getEmoticon() {
        return emoticon;
    }

    public int getVoiceType() {
        return voiceType;
    }

    public int getVoiceLevel() {
        return voiceLevel;
    }
}
