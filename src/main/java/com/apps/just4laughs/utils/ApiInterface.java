/*
 * Declares the server endpoints as Retrofit methods, and ApiClient.getApiService turns the
 * interface into a working implementation. Every method takes an untyped Gson JsonObject as its
 * body and returns a Call yielding a JsonObject. Field names sent and read are therefore checked
 * only at run time by the callers.
 */
package com.apps.just4laughs.utils;

import com.google.gson.JsonObject;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

/**
 * The app's server calls. Each one posts a JSON body and answers a JSON object.
 */
public interface ApiInterface {

    /**
     * Each relative path is resolved against the base URL set in ApiClient, and Retrofit refuses
     * to build if that base URL lacks a trailing slash.
     */
    @POST("api/appInit")
    Call<JsonObject> appInit(@Body JsonObject body);

    @POST("api/getOtp")
    Call<JsonObject> getOtp(@Body JsonObject body);

    @POST("api/accountInit")
    Call<JsonObject> accountInit(@Body JsonObject body);

    @POST("api/requestAppData")
    Call<JsonObject> requestAppData(@Body JsonObject body);

    @POST("api/checkBalance")
    Call<JsonObject> checkBalance(@Body JsonObject body);

    @POST("api/submitCallError")
    Call<JsonObject> submitCallError(@Body JsonObject body);

    @POST("api/getPacks")
    Call<JsonObject> getPacks(@Body JsonObject body);

    @POST("api/initiateTransaction")
    Call<JsonObject> initiateTransaction(@Body JsonObject body);

    /**
     * A returned Call does nothing until execute or enqueue runs it, and each Call runs once, so a
     * retry needs clone().
     */
    @POST("api/completePayment")
    Call<JsonObject> completePayment(@Body JsonObject body);

    @POST("api/contactUs")
    Call<JsonObject> contactUs(@Body JsonObject body);

    @POST("api/pushToken")
    Call<JsonObject> pushToken(@Body JsonObject body);

    @POST("api/saveReferrerData")
    Call<JsonObject> saveReferrerData(@Body JsonObject body);

    @POST("api/showAdsStatus")
    Call<JsonObject> showAdsStatus(@Body JsonObject body);

    @POST("api/notifyAdView")
    Call<JsonObject> notifyAdView(@Body JsonObject body);

    @POST("api/notifyAdError")
    Call<JsonObject> notifyAdError(@Body JsonObject body);

    /**
     * Adding an endpoint needs only one more annotated method here; ApiClient needs no change.
     */
    @POST("api/sendEvents")
    Call<JsonObject> sendEvents(@Body JsonObject body);
}
