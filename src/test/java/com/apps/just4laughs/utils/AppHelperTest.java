/*
 * Tests AppHelper and AppSharedPrefs: number formatting for calls, country lookup from the SIM,
 * locale and assets, user state and language held in preferences, the joined msisdn and a single
 * runtime permission request. Each test sets MyAppContext to the Robolectric application before
 * getting the singletons.
 */
package com.apps.just4laughs.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.telephony.TelephonyManager;

import com.apps.just4laughs.models.Country;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.util.ArrayList;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AppHelperTest {

    private AppHelper helper;
    private AppSharedPrefs prefs;

    @Before
    public void setUp() {
        MyAppContext.setInstance("AppHelperTest", RuntimeEnvironment.getApplication());
        helper = AppHelper.getInstance();
        prefs = AppSharedPrefs.getInstance();
    }

    /**
     * Sets the SIM country the helper reads through the shadow TelephonyManager.
     */
    private void setSimCountry(String iso) {
        TelephonyManager tm = (TelephonyManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.TELEPHONY_SERVICE);
        Shadows.shadowOf(tm).setSimCountryIso(iso);
    }

    // Number formatting for calls.

    @Test
    public void formattedNumberKeepsDigitsAndALeadingPlus() {
        // Spaces, brackets and dashes go; only digits and a leading plus stay.
        assertEquals("+442079460018", AppHelper.formattedNumber("+44 (20) 7946-0018"));
        assertEquals("09876543210", AppHelper.formattedNumber("098765 43210"));
    }

    @Test
    public void numberForCallIsInternationalWithoutPlus() {
        prefs.setCallingCode("91");
        // A leading plus or 00 is dropped, a leading 0 is replaced by the calling code 91, and a
        // bare ten-digit number gets 91 in front.
        assertEquals("442079460018", helper.getFormattedNumberForCall("+44 20 7946 0018"));
        assertEquals("442079460018", helper.getFormattedNumberForCall("0044 20 7946 0018"));
        assertEquals("919876543210", helper.getFormattedNumberForCall("09876543210"));
        assertEquals("919876543210", helper.getFormattedNumberForCall("98765 43210"));
        // already carries the calling code: longer than 10 digits and starting with it
        assertEquals("919876543210", helper.getFormattedNumberForCall("919876543210"));
    }

    @Test
    public void numberForCallFallsBackToTheDeviceCountryCode() {
        // With no stored calling code, the code comes from the SIM: gb gives 44, and 07946001800
        // loses its 0 to become 447946001800.
        prefs.setCallingCode("");
        setSimCountry("gb");
        helper.setCountryCode();
        assertEquals("447946001800", helper.getFormattedNumberForCall("07946001800"));
    }

    // Country lookup.

    @Test
    public void countriesComeFromTheAssetWithNamesByCode() {
        ArrayList<Country> countries = helper.getCountries("countries.json");
        assertTrue(countries.size() >= 30);
        // The map keys include the plus sign.
        assertEquals("India", helper.getCountryNamebycode.get("+91"));
        assertEquals("United Kingdom", helper.getCountryNamebycode.get("+44"));
        // Canada shares +1; the later entry names the code
        assertEquals("United States", helper.getCountryNamebycode.get("+1"));
    }

    @Test
    public void countryCodeFollowsTheSimElseTheLocale() {
        setSimCountry("in");
        helper.setCountryCode();
        // The SIM country in gives 91, without the plus, and the same value is saved to
        // preferences.
        assertEquals("91", helper.getCountryCodeWithoutPlus());
        // read back by the screens that send calling_code
        assertEquals("91", prefs.getCountryCode());

        setSimCountry("");
        helper.setCountryCode();
        // An empty SIM country makes the helper fall back to the locale's country.
        assertEquals("1", helper.getCountryCodeWithoutPlus()); // Robolectric's locale is en_US
    }

    // User state through preferences.

    @Test
    public void userStateRoundTripsThroughPreferences() {
        // A fresh install has no stored state and reads as NONE.
        assertEquals(AppHelper.User_State.NONE, helper.getUserState());
        helper.setUserState(AppHelper.User_State.REGISTERED);
        // The state is stored as the enum constant's name.
        assertEquals("REGISTERED", prefs.getUserState());
        assertEquals(AppHelper.User_State.REGISTERED, helper.getUserState());
    }

    // One caller writes, another reads the same key.

    @Test
    public void languageSetAtLoginIsTheAppLanguage() {
        // With no stored language the app language is en.
        assertEquals("en", helper.getAppLanguageCode());
        prefs.setlanguage("hi");
        assertEquals("hi", helper.getAppLanguageCode());
    }

    @Test
    public void msisdnWithCountryCodeJoinsTheStoredCodeAndNumber() {
        prefs.setCallingCode("44");
        prefs.setUserMsisdn("7946001800");
        // Joins the stored calling code and number, 44 and 7946001800 into 447946001800, and
        // stores the result.
        prefs.setMsisdnwithcountrycode();
        assertEquals("447946001800", prefs.getMsisdnwithcountrycode());
    }

    @Test
    public void singlePermissionRequestAsksForThePermissionItNames() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Asking by the call-phone request code must request exactly CALL_PHONE and nothing else.
        RuntimePermissionsHelper.getInstance().verifySingleRuntimePermission(activity, RuntimePermissionsHelper.MY_PERMISSIONS_REQUEST_FOR_CALL_PHONE);
        assertArrayEquals(new String[]{Manifest.permission.CALL_PHONE}, Shadows.shadowOf(activity).getLastRequestedPermission().requestedPermissions);
    }
}
