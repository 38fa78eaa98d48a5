package com.apps.just4laughs.models;

/**
 * One number of a contact and its type label ("Mobile", "Home", ...).
 */
public class MultipleContactInfo {
    private String number;
    private String numberType;

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getNumberType() {
        return numberType;
    }

    public void setNumberType(String numberType) {
        this.numberType = numberType;
    }
}
