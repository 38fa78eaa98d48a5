/*
 * Builds the user's SIP identity from stored phone data and registers it with the Linphone
 * manager, using the calling server held in the cached app configuration.
 * getUserMsisdnWithcountryCodeWithoutPlus forms the id. registerUser puts it into a
 * UserCallProfile only when the configuration supplies both a server address and a port.
 */
package com.apps.just4laughs.helper;

import android.content.Context;
import android.util.Log;

import com.apps.just4laughs.linphone.MyLinphoneManager;
import com.apps.just4laughs.models.Appconfigurations;
import com.apps.just4laughs.models.SipServer;
import com.apps.just4laughs.models.UserCallProfile;
import com.apps.just4laughs.utils.AppHelper;
import com.apps.just4laughs.utils.AppSharedPrefs;
import com.apps.just4laughs.utils.DebugLogManager;
import com.google.gson.Gson;

public class UserAccountConfiguration {

    private  String TAG = "UserAccountConfiguration::";
    private Context context;
    
    public UserAccountConfiguration(Context context) {
        this.context = context;
    }

    public String getUserMsisdnWithcountryCodeWithoutPlus() {
        String user_id;
        
        // A stored calling code wins, and the code from AppHelper is used only when it is empty.
        // Example: code +91 with number 12345 gives +9112345, which becomes 9112345 once the plus
        // is dropped.
        if (!AppSharedPrefs.getInstance().getCallingCode().equalsIgnoreCase("")) {
            user_id = AppSharedPrefs.getInstance().getCallingCode() + AppSharedPrefs.getInstance().getUserMsisdn();
        }else{
            user_id = AppHelper.getInstance().getCountryCode()+ AppSharedPrefs.getInstance().getUserMsisdn();
        }

        //remove plus(+) from string
        if(user_id.startsWith("+")) {
            user_id = user_id.substring(1);
            DebugLogManager.getInstance().logsForError(TAG, ":" + user_id);
        }
        return user_id;
    }


    public void registerUser() {

        String userId = getUserMsisdnWithcountryCodeWithoutPlus();
        Log.i(TAG, "Register user with user ID : " + userId);

        if (userId != null) {

            UserCallProfile userCallProfile = new UserCallProfile();

            // Parsed from the JSON string in preferences on each call; Gson returns null for a
            // null or empty string, and registration is then skipped.
            Appconfigurations  appconfigurations =new Gson().fromJson(AppSharedPrefs.getInstance().getAppConfiguration(),Appconfigurations.class);

            SipServer sipServer = new SipServer();
            // Without a server IP or port, nothing is registered and no error is reported to the
            // caller.
            if(appconfigurations != null && appconfigurations.getCalling_server_ip() != null && appconfigurations.getCalling_server_port() != null) {
                sipServer.setIpAddress(appconfigurations.getCalling_server_ip());
                sipServer.setPort(appconfigurations.getCalling_server_port());
                userCallProfile.setUserId(userId);
                userCallProfile.setPassword("SIP_PASSWORD_PLACEHOLDER");
                userCallProfile.setSipServer(sipServer);
                MyLinphoneManager.getInstance().registerUser(userCallProfile);
            }
        }

    }

}
