package com.apps.just4laughs.models;

/**
 * appData.refer_app_messages (Gson round-trip into prefs); no field of it is read in the app.
 */
public class ReferAppMessages {
}
