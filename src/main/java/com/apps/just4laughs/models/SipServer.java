package com.apps.just4laughs.models;

/**
 * Address of the SIP server; the fields are read directly by MyLinphoneManager.
 */
public class SipServer {
    public String ipAddress;
    public String port;

    public void setIpAddress(String ipAddress) {
        this.ipAddress = ipAddress;
    }

    public void setPort(String port) {
        this.port = port;
    }
}
