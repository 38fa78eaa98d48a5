package com.apps.just4laughs.linphone;

/**
 * Gets the SIP call states and in-call SIP MESSAGE texts; added with
 * MyLinphoneManager.addCallStateListener and called on the main thread.
 */
public interface MyCallStateChangeListener {

    void onCallStateChanged(MyLinphoneManager.CallState state, String message);

    /** text is the JSON of the SIP MESSAGE, as read by LinphoneMessageParser. */
    void onMessageReceived(String text);
}
