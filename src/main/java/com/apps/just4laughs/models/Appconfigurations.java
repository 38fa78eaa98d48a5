package com.apps.just4laughs.models;

/**
 * appData.app_configurations (Gson): the SIP server address and the dial prefixes of the call
 * kinds; field names are the JSON keys.
 */
public class Appconfigurations {
    private String calling_server_ip;
    private String calling_server_port;
    private String hmp_short_code;
    private String prank_short_code;
    private String bg_short_code;
    private boolean showRechargeBalance;

    public String getCalling_server_ip() {
        return calling_server_ip;
    }

    public String getCalling_server_port() {
        return calling_server_port;
    }

    public String getHmp_short_code() {
        return hmp_short_code;
    }

    public String getPrank_short_code() {
        return prank_short_code;
    }

    public String getBg_short_code() {
        return bg_short_code;
    }

    public boolean getShowRechargeBalance() {
        return showRechargeBalance;
    }
}
