/*
 * Holds an alert's title, subtitle and button label as three strings that all start null; they are
 * reached only through getters and setters whose casing differs from the field names.
 */
package com.apps.just4laughs.models;

public class RechargeBalanceAlert {
    private String alertTitle;
    private String alertSubtitle;
    private String alertbuttontext;

    public String getAlerttitle() {
        return alertTitle;
    }

    public void setAlerttitle(String alerttitle) {
        this.alertTitle = alerttitle;
    }

    public String getAlertsubtitle() {
        return alertSubtitle;
    }

    public void setAlertsubtitle(String alertsubtitle) {
        this.alertSubtitle = alertsubtitle;
    }

    public String getAlertbuttontext() {
        return alertbuttontext;
    }

    public void setAlertbuttontext(String alertbuttontext) {
        this.alertbuttontext = alertbuttontext;
    }


}
