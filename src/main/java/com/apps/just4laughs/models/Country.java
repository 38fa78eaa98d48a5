package com.apps.just4laughs.models;

/**
 * A country of the login spinner, read with Gson from the countries.json asset; field names are
 * the JSON keys. country_code is the calling code with "+".
 */
public class Country {
    private String country_name;
    private String country_code;
    private String countryIsoCode;

    public String getCountry_name() {
        return country_name;
    }

    public String getCountry_code() {
        return country_code;
    }

    public String getCountryIsoCode() {
        return countryIsoCode;
    }
}
