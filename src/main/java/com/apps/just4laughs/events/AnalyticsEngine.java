/*
 * Turns app actions into analytics events: each public method builds an EventModel, sets its type
 * from an EventType wire string, fills a JSON payload whose keys are ApisKey constant names, and
 * passes the model to sendEventListener as its last step. The two enums are the shared vocabulary,
 * EventType for event names and ApisKey for payload field names, and no state is kept between
 * calls. sendEventListener does nothing in this class, so events only reach storage or a server
 * when a subclass overrides it. Most methods stamp the time with setTs, while openScreen,
 * register, appPermission, registrationMethod and referralShare put it inside the payload under ts
 * instead.
 */
package com.apps.just4laughs.events;

import com.apps.just4laughs.utils.AppHelper;
import com.apps.just4laughs.utils.AppSharedPrefs;

import org.json.JSONException;
import org.json.JSONObject;

public class AnalyticsEngine{
    private static String LOG_TAG = "AnalyticsEngine :: ";

    /**
     * Event names as they are sent: each constant carries its own wire string, returned by
     * getText, which can differ from the constant name, e.g. screenOpen is sent as "screen",
     * languageChnage as "lang_sel" and subPackSelection as "pack_sel".
     */
    public enum EventType {

        screenOpen("screen"),
        echoTest("echo_test"),
        bgTest("bg_test"),
        echoClose("echo_close"),
        bgtestClose("bgtest_close"),
        gamesClick("games_click"),
        vipPassClick("vip_pass_click"),
        watchadclick("watch_ad_click"),
        sociallogin("sociallogin"),
        callAttempt("call_attempted"),
        callConnected("call_connected"),
        callError("call_error"),
        enterBackground("background"),
        enterForeground("foreground"),
        apiFailure("api_fail"),
        contactUs("contact_us"),
        appPermission("permission"),
        deviceRemoved("device_removed"),
        otpMethod("otp_method"),
        sendOtp("send_otp_click"),
        resendOtp("resend_otp_click"),
        verifyOtp("verify_otp_click"),
        buypack("buy_pack"),
        impulsepopupclose("close_impulse_popup"),
        trialpopupclose("close_trial_popup"),
        buytrialpack("buy_trial_pack"),
        premiumItemSel("premium_item_sel"),
        homeCallClick("home_call_click"),
        buyimpulsepack("buy_impulse_pack"),
        buysubscription("buy_subscription"),
        subPackSelection("pack_sel"),
        referNowSelection("refer_now_sel"),
        register ("register"),
        webview ("webview"),
        start("start"),
        availableMemory("available_memory"),
        cashfreePaynowclick("cashfree_paynow_click"),
        cashfreeSkipclick("cashfree_skip_click"),
        installReferrerReceived("install_referrer_received"),
        installReferrerNotReceived("install_referrer_not_received"),
        languageChnage("lang_sel"),
        redeemSelection("redeem_pack_sel");



    /**
     * Set once by the constructor for each constant; every event method reads it through getText
     * to fill the model's event type.
     */
    private String text;

        EventType(String text) {
            this.text = text;
        }

        public String getText() {
            return text;
        }

        /**
         * Reverse lookup from a wire string: it scans values() in declaration order and compares
         * ignoring case, so "SCREEN" or "screen" both return screenOpen. It returns null when
         * nothing matches, including for a null argument, because equalsIgnoreCase(null) is false;
         * callers must check for null.
         */
        public static EventType fromString(String text) {
            for (EventType b : EventType.values()) {
                if (b.text.equalsIgnoreCase(text)) {
                    return b;
                }
            }
            return null;
        }

    }

    /**
     * Payload field names: the methods use name(), so the constant identifier itself becomes the
     * JSON key, e.g. device_info is written as "device_info" and packInappId as "packInappId".
     * Renaming a constant changes the key that is sent.
     */
    public enum ApisKey {

        name,
        ts,
        otpVendor,
        otpCode,
        categoryId,
        userId,
        bparty,
        action,
        videoId,
        cid,
        imageId,
        reason,
        parameter,
        permissionType,
        status,
        reasonid,
        cc,
        source,
        msisdn,
        error,
        device_info,
        mcc_mnc,
        language,
        type,
        sharename,
        email,
        webpage,
        registertype,
        logintype,
        nextadNumber,
        internalmemorysize,
        transactionId,
        packInappId,
        packId,
        referrer_data

    }

    /**
     * Logs a screen visit with the screen's text under name. setTs is not called; the time exists
     * only in the payload as ts. If a put throws, setEventData is skipped but the model is still
     * handed to sendEventListener without data.
     */
    public void openScreen(EventTypeKeys.Screens screen){
        EventModel eventModel = new EventModel();
        eventModel.setEventType(EventType.screenOpen.getText());
        JSONObject jsonObject  = new JSONObject();
        try {
            jsonObject.put(ApisKey.name.name(), screen.getText());
            jsonObject.put(ApisKey.ts.name(), System.currentTimeMillis());
            eventModel.setEventData(jsonObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        sendEventListener(eventModel);
    }


    /**
     * Records a registration: email under email and the logintype argument under the registertype
     * key. As in openScreen, the time is a payload field rather than set with setTs.
     */
    public void register(String email,String logintype){
        EventModel eventModel = new EventModel();
        eventModel.setEventType(EventType.register.getText());
        JSONObject jsonObject  = new JSONObject();
        try {
            jsonObject.put(ApisKey.email.name(), email);
            jsonObject.put(ApisKey.registertype.name(),logintype);
            jsonObject.put(ApisKey.ts.name(), System.currentTimeMillis());
            eventModel.setEventData(jsonObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        sendEventListener(eventModel);
    }
    /**
     * The page address is stored under webpage and the time with setTs. With org.json, a null
     * pageurl leaves the webpage key out of the payload instead of failing.
     */
    public void openWeb(String pageurl){
        EventModel eventModel = new EventModel();
        eventModel.setEventType(EventType.webview.getText());
        eventModel.setTs(System.currentTimeMillis());

        JSONObject jsonObject  = new JSONObject();
        try {
            jsonObject.put(ApisKey.webpage.name(), pageurl);
            eventModel.setEventData(jsonObject.toString());

        } catch (JSONException e) {
            e.printStackTrace();
        }
        sendEventListener(eventModel);
    }
    /**
     * nextAd is put as an int, so the payload holds a JSON number under nextadNumber, e.g.
     * {"nextadNumber":3}, not a string.
     */
    public void watchAdClick(int nextAd){
        EventModel eventModel = new EventModel();
        eventModel.setEventType(EventType.watchadclick.getText());
        eventModel.setTs(System.currentTimeMillis());

        JSONObject jsonObject  = new JSONObject();
        try {
            jsonObject.put(ApisKey.nextadNumber.name(), nextAd);
            eventModel.setEventData(jsonObject.toString());

        } catch (JSONException e) {
            e.printStackTrace();
        }
        sendEventListener(eventModel);
    }
    /**
     * Reads the current OTP vendor from AppSharedPrefs at the moment of the click, so the event
     * reflects whichever vendor is stored then.
     */
    public void sendOtp(){
        EventModel eventModel = new EventModel();
        eventModel.setEventType(EventType.sendOtp.getText());
        eventModel.setTs(System.currentTimeMillis());
        JSONObject jsonObject  = new JSONObject();
        try {
            jsonObject.put(ApisKey.otpVendor.name(), AppSharedPrefs.getInstance().getOtpVendor());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Unlike the other methods, the payload is written outside the try block, so it is set
        // even when the put fails, in that case as "{}".
        eventModel.setEventData(jsonObject.toString());
        sendEventListener(eventModel);
    }
    /**
     * Carries no fields: the payload is the empty object "{}", and only the type and the setTs
     * time identify the event.
     */
    public void gamesClick(){
        EventModel eventModel = new EventModel();
        eventModel.setEventType(EventType.gamesClick.getText());
        eventModel.setTs(System.currentTimeMillis());
        JSONObject jsonObject  = new JSONObject();
        eventModel.setEventData(jsonObject.toString());
        sendEventListener(eventModel);
    }
    /**
     * Same shape as gamesClick: an empty "{}" payload and a setTs timestamp.
     */
    public void vipPassClick(){
        EventModel eventModel = new EventModel();
        eventModel.setEventType(EventType.vipPassClick.getText());
        eventModel.setTs(System.currentTimeMillis());
        JSONObject jsonObject  = new JSONObject();
        eventModel.setEventData(jsonObject.toString());
        sendEventListener(eventModel);
    }
    /**
     * Sends all three identifiers of the payment attempt; note the productId argument goes under
     * the packInappId key, not a productId key.
     */
    public void cashfreePaynowclick(String packId,String transactionId,String productId){
        EventModel eventModel = new EventModel();
        eventModel.setEventType(EventType.cashfreePaynowclick.getText());
        eventModel.setTs(System.currentTimeMillis());
        JSONObject jsonObject  = new JSONObject();
        try {
            jsonObject.put(ApisKey.packId.name(), packId);
            jsonObject.put(ApisKey.packInappId.name(), productId);
            jsonObject.put(ApisKey.transactionId.name(), transactionId);
            eventModel.setEventData(jsonObject.toString());

        } catch (JSONException e) {
            e.printStackTrace();
        }
        sendEventListener(eventModel);
    }
    /**
     * Uses the same packId and packInappId keys as cashfreePaynowclick but has no transactionId,
     * since a skip carries none.
     */
    public void cashfreeSkipclick(String packId,String productId){
        EventModel eventModel = new EventModel();
        eventModel.setEventType(EventType.cashfreeSkipclick.getText());
        eventModel.setTs(System.currentTimeMillis());
        JSONObject jsonObject  = new JSONObject();
        try {
            jsonObject.put(ApisKey.packId.name(), packId);
            jsonObject.put(ApisKey.packInappId.name(), productId);
            eventModel.setEventData(jsonObject.toString());

        } catch (JSONException e) {
            e.printStackTrace();
        }
        sendEventListener(eventModel);
    }
    /**
     * size is stored as given, a string under internalmemorysize; the method does no parsing or
     * unit conversion.
     */
    public void checkAvailableMemory(String size){
        EventModel eventModel = new EventModel();
        eventModel.setEventType(EventType.availableMemory.getText());
        eventModel.setTs(System.currentTimeMillis());
        JSONObject jsonObject  = new JSONObject();
        try {

            jsonObject.put(ApisKey.internalmemorysize.name(), size);
            eventModel.setEventData(jsonObject.toString());

        } catch (JSONException e) {
            e.printStackTrace();
        }
        sendEventListener(eventModel);
    }
    /**
     * The called party goes under bparty; callConnected and callError use the same key, so the
     * three events for one call can be matched on it.
     */
    public void callAttempt(String bParty){
        EventModel eventModel = new EventModel();
        eventModel.setEventType(EventType.callAttempt.getText());
        eventModel.setTs(System.currentTimeMillis());
        JSONObject jsonObject  = new JSONObject();
        try {
            jsonObject.put(ApisKey.bparty.name(), bParty);
            eventModel.setEventData(jsonObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        sendEventListener(eventModel);
    }

    /**
     * Same payload as callAttempt, distinguished only by the call_connected type.
     */
    public void callConnected(String bParty){
        EventModel eventModel = new EventModel();
        eventModel.setEventType(EventType.callConnected.getText());
        eventModel.setTs(System.currentTimeMillis());
        JSONObject jsonObject  = new JSONObject();
        try {
            jsonObject.put(ApisKey.bparty.name(), bParty);
            eventModel.setEventData(jsonObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        sendEventListener(eventModel);
    }

    /**
     * Adds the failure reason under reason next to bparty; the key matches the one used by
     * installReferrerNotReceived.
     */
    public void callError(String bParty, String reason){
        EventModel eventModel = new EventModel();
        eventModel.setEventType(EventType.callError.getText());
        eventModel.setTs(System.currentTimeMillis());
        JSONObject jsonObject  = new JSONObject();
        try {
            jsonObject.put(ApisKey.bparty.name(), bParty);
            jsonObject.put(ApisKey.reason.name(), reason);
            eventModel.setEventData(jsonObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        sendEventListener(eventModel);
    }
    /**
     * Empty payload; only the start type and setTs time are recorded.
     */
    public void start(){
        EventModel eventModel = new EventModel();
        eventModel.setEventType(EventType.start.getText());
        eventModel.setTs(System.currentTimeMillis());
        JSONObject jsonObject  = new JSONObject();
        eventModel.setEventData(jsonObject.toString());
        sendEventListener(eventModel);
    }
    /**
     * Empty payload marking the app going to the background; paired with enterForeground.
     */
    public void enterBackground(){
        EventModel eventModel = new EventModel();
        eventModel.setEventType(EventType.enterBackground.getText());
        eventModel.setTs(System.currentTimeMillis());
        JSONObject jsonObject  = new JSONObject();
        eventModel.setEventData(jsonObject.toString());
        sendEventListener(eventModel);
    }

    /**
     * Empty payload marking the return to the foreground.
     */
    public void enterForeground(){
        EventModel eventModel = new EventModel();
        eventModel.setEventType(EventType.enterForeground.getText());
        eventModel.setTs(System.currentTimeMillis());
        JSONObject jsonObject  = new JSONObject();
        eventModel.setEventData(jsonObject.toString());
        sendEventListener(eventModel);
    }

    /**
     * The API name goes under name and the reason under error, so the name key means a screen in
     * openScreen but an API here; consumers must read it together with the event type.
     */
    public void apiFailure(String api, String reason){
        EventModel eventModel = new EventModel();
        eventModel.setEventType(EventType.apiFailure.getText());
        eventModel.setTs(System.currentTimeMillis());
        JSONObject jsonObject  = new JSONObject();
        try {
            jsonObject.put(ApisKey.name.name(), api);
            jsonObject.put(ApisKey.error.name(), reason);
            eventModel.setEventData(jsonObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        sendEventListener(eventModel);
    }

    /**
     * The referrer string is stored unparsed under referrer_data.
     */
    public void installReferrerReceived(String input){
        EventModel eventModel = new EventModel();
        eventModel.setEventType(EventType.installReferrerReceived.getText());
        eventModel.setTs(System.currentTimeMillis());
        JSONObject jsonObject  = new JSONObject();
        try {
            jsonObject.put(ApisKey.referrer_data.name(), input);
            eventModel.setEventData(jsonObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        sendEventListener(eventModel);
    }

    /**
     * Only the reason is sent, under reason.
     */
    public void installReferrerNotReceived(String reason){
        EventModel eventModel = new EventModel();
        eventModel.setEventType(EventType.installReferrerNotReceived.getText());
        eventModel.setTs(System.currentTimeMillis());
        JSONObject jsonObject  = new JSONObject();
        try {
            jsonObject.put(ApisKey.reason.name(), reason);
            eventModel.setEventData(jsonObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        sendEventListener(eventModel);
    }

    /**
     * Picks the event type from type: exactly "voice", case-sensitive, gives echo_test, while
     * null, "" or "Voice" give bg_test. type is still written to the payload as given, and
     * org.json drops a key whose value is null.
     */
    public void echoTest(String type, String text){
        EventModel eventModel = new EventModel();
        if (type!=null && !type.isEmpty() && type.equals("voice"))
            eventModel.setEventType(EventType.echoTest.getText());
        else
            eventModel.setEventType(EventType.bgTest.getText());
        eventModel.setTs(System.currentTimeMillis());
        JSONObject jsonObject  = new JSONObject();
        try {
            jsonObject.put(ApisKey.type.name(), type);
            jsonObject.put(ApisKey.name.name(), text);
            eventModel.setEventData(jsonObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        sendEventListener(eventModel);
    }
    /**
     * Close counterpart of echoTest with the same rule: "voice" gives echo_close, anything else,
     * including null, gives bgtest_close.
     */
    public void echoClose(String type, String text){
        EventModel eventModel = new EventModel();
        if (type!=null && !type.isEmpty() && type.equals("voice"))
            eventModel.setEventType(EventType.echoClose.getText());
        else
            eventModel.setEventType(EventType.bgtestClose.getText());
        eventModel.setTs(System.currentTimeMillis());
        JSONObject jsonObject  = new JSONObject();
        try {
            jsonObject.put(ApisKey.type.name(), type);
            jsonObject.put(ApisKey.name.name(), text);
            eventModel.setEventData(jsonObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        sendEventListener(eventModel);
    }

    /**
     * Stores the item type under type and the category name under name.
     */
    public void premiumItemClick(String type, String catName){
        EventModel eventModel = new EventModel();
        eventModel.setEventType(EventType.premiumItemSel.getText());
        eventModel.setTs(System.currentTimeMillis());
        JSONObject jsonObject  = new JSONObject();
        try {
            jsonObject.put(ApisKey.type.name(), type);
            jsonObject.put(ApisKey.name.name(), catName);
            eventModel.setEventData(jsonObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        sendEventListener(eventModel);
    }
    //impulsePopupClosed
    public void impulsePopupClosed(String packId){
        // Only the pack id is sent when the impulse popup is dismissed.
        EventModel eventModel = new EventModel();
        eventModel.setEventType(EventType.impulsepopupclose.getText());
        eventModel.setTs(System.currentTimeMillis());
        JSONObject jsonObject  = new JSONObject();
        try {
            jsonObject.put(ApisKey.packId.name(), packId);
            eventModel.setEventData(jsonObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        sendEventListener(eventModel);
    }
    //buyImpulse
    public void buyImpulse(String packId,String transactionID,boolean isSuccess){
        // isSuccess is put as a JSON boolean under status, e.g. "status":true, whereas
        // appPermission writes status as the text "Allow" or "Disallow".
        EventModel eventModel = new EventModel();
        eventModel.setEventType(EventType.buyimpulsepack.getText());
        eventModel.setTs(System.currentTimeMillis());
        JSONObject jsonObject  = new JSONObject();
        try {
            jsonObject.put(ApisKey.packId.name(), packId);
            jsonObject.put(ApisKey.transactionId.name(), transactionID);
            jsonObject.put(ApisKey.status.name(), isSuccess);
            eventModel.setEventData(jsonObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        sendEventListener(eventModel);
    }
    //freeTrialPopupClosed
    public void freeTrialPopupClosed(String packId){
        // Trial counterpart of impulsePopupClosed: packId only, with the close_trial_popup type.
        EventModel eventModel = new EventModel();
        eventModel.setEventType(EventType.trialpopupclose.getText());
        eventModel.setTs(System.currentTimeMillis());
        JSONObject jsonObject  = new JSONObject();
        try {
            jsonObject.put(ApisKey.packId.name(), packId);
            eventModel.setEventData(jsonObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        sendEventListener(eventModel);
    }
    //buyFreeTrial
    public void buyFreeTrial(String packId,String transactionId,boolean isSuccess){
        // Same fields as buyImpulse, with status again a JSON boolean, but typed buy_trial_pack.
        EventModel eventModel = new EventModel();
        eventModel.setEventType(EventType.buytrialpack.getText());
        eventModel.setTs(System.currentTimeMillis());
        JSONObject jsonObject  = new JSONObject();
        try {
            jsonObject.put(ApisKey.packId.name(), packId);
            jsonObject.put(ApisKey.transactionId.name(), transactionId);
            jsonObject.put(ApisKey.status.name(), isSuccess);
            eventModel.setEventData(jsonObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        sendEventListener(eventModel);
    }

    /**
     * name_number is stored under name, so that key may hold either a contact name or a number.
     */
    public void homeCallClick(String type, String name_number){
        EventModel eventModel = new EventModel();
        eventModel.setEventType(EventType.homeCallClick.getText());
        eventModel.setTs(System.currentTimeMillis());
        JSONObject jsonObject  = new JSONObject();
        try {
            jsonObject.put(ApisKey.type.name(), type);
            jsonObject.put(ApisKey.name.name(), name_number);
            eventModel.setEventData(jsonObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        sendEventListener(eventModel);
    }


    /**
     * Maps the flag to text: true gives "Allow" and false gives "Disallow", stored under status
     * with the permission under name. The time is written into the payload; setTs is not called.
     */
    public  void appPermission(String mpermission, boolean status){
        String mstatus  = (!status)?"Disallow" :"Allow";
        EventModel eventModel = new EventModel();
        eventModel.setEventType(EventType.appPermission.getText());
        JSONObject jsonObject  = new JSONObject();
        try {
            jsonObject.put(ApisKey.name.name(), mpermission);
            jsonObject.put(ApisKey.status.name(), mstatus);
            jsonObject.put(ApisKey.ts.name(), System.currentTimeMillis());
            eventModel.setEventData(jsonObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        sendEventListener(eventModel);
    }
    /**
     * Empty payload with a setTs time.
     */
    public void deviceRemoved(){
        EventModel eventModel = new EventModel();
        eventModel.setEventType(EventType.deviceRemoved.getText());
        eventModel.setTs(System.currentTimeMillis());
        JSONObject jsonObject  = new JSONObject();
        eventModel.setEventData(jsonObject.toString());
        sendEventListener(eventModel);
    }

    /**
     * Records the chosen OTP method with device details from AppHelper; mcc_mnc joins the two
     * codes with a colon, so mcc "404" and mnc "45" give "404:45". The time goes into the payload
     * only.
     */
    public void registrationMethod(String methodName){
        EventModel eventModel = new EventModel();
        eventModel.setEventType(EventType.otpMethod.getText());
        JSONObject jsonObject  = new JSONObject();
        try {
        jsonObject.put(ApisKey.name.name(), methodName);
        jsonObject.put(ApisKey.device_info.name(), AppHelper.getInstance().getDeviceInfo());
        jsonObject.put(ApisKey.mcc_mnc.name(), AppHelper.getInstance().getPrimaryMcc() + ":" + AppHelper.getInstance().getPrimaryMnc());
        jsonObject.put(ApisKey.ts.name(), System.currentTimeMillis());
        eventModel.setEventData(jsonObject.toString());
        } catch (JSONException e) {
        e.printStackTrace();
        }
        sendEventListener(eventModel);
    }
    /**
     * Resend carries the current OTP vendor from AppSharedPrefs, like sendOtp, but sets the
     * payload inside the try block.
     */
    public void resendOtp(){
        EventModel eventModel = new EventModel();
        eventModel.setEventType(EventType.resendOtp.getText());
        eventModel.setTs(System.currentTimeMillis());
        JSONObject jsonObject  = new JSONObject();
        try {
            jsonObject.put(ApisKey.otpVendor.name(), AppSharedPrefs.getInstance().getOtpVendor());
            eventModel.setEventData(jsonObject.toString());

        } catch (JSONException e) {
            e.printStackTrace();
        }
        sendEventListener(eventModel);
    }
    /**
     * Sends the vendor together with the code the user entered, under otpVendor and otpCode.
     */
    public void verifyOtpClick(String otpCode){
        EventModel eventModel = new EventModel();
        eventModel.setEventType(EventType.verifyOtp.getText());
        eventModel.setTs(System.currentTimeMillis());
        JSONObject jsonObject  = new JSONObject();
        try {
            jsonObject.put(ApisKey.otpVendor.name(), AppSharedPrefs.getInstance().getOtpVendor());
            jsonObject.put(ApisKey.otpCode.name(), otpCode);
            eventModel.setEventData(jsonObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        sendEventListener(eventModel);
    }
    /**
     * Stores the pack id under packId and the pack name under name.
     */
    public void subscription(String packId, String packName){
        EventModel eventModel = new EventModel();
        eventModel.setEventType(EventType.buysubscription.getText());
        eventModel.setTs(System.currentTimeMillis());
        JSONObject jsonObject  = new JSONObject();
        try {
            jsonObject.put(ApisKey.packId.name(), packId);
            jsonObject.put(ApisKey.name.name(), packName);
            eventModel.setEventData(jsonObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        sendEventListener(eventModel);
    }

    /**
     * The cc argument is written under the userId key and the share target under sharename; the
     * time is a payload field rather than set with setTs.
     */
    public void referralShare(String cc, String ShareName) {
        EventModel eventModel = new EventModel();
        eventModel.setEventType(EventType.referNowSelection.getText());

        JSONObject jsonObject = new JSONObject();
        try {

            jsonObject.put(AnalyticsEngine.ApisKey.userId.name(), cc);
            jsonObject.put(AnalyticsEngine.ApisKey.sharename.name(), ShareName);
            jsonObject.put(ApisKey.ts.name(), System.currentTimeMillis());
            eventModel.setEventData(jsonObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        sendEventListener(eventModel);
    }
    /**
     * Hook called at the end of every event method with the finished model. It is empty here, so a
     * subclass must override it for events to be stored or sent.
     */
    protected void sendEventListener(EventModel eventModel) {

    }
}
