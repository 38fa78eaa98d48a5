package com.apps.just4laughs.models;

/**
 * The SIP account MyLinphoneManager registers; the fields are read directly there.
 */
public class UserCallProfile {
    public String userId;
    public String password;
    public SipServer sipServer;

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setSipServer(SipServer sipServer) {
        this.sipServer = sipServer;
    }
}
