package com.apps.just4laughs.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.format.Formatter;
import android.util.Base64;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.view.inputmethod.InputMethodManager;

import androidx.core.app.NotificationCompat;

import com.apps.just4laughs.R;
import com.apps.just4laughs.linphone.MyLinphoneManager;
import com.apps.just4laughs.models.Ambiences;
import com.apps.just4laughs.models.Appconfigurations;
import com.apps.just4laughs.models.Country;
import com.apps.just4laughs.models.Message;
import com.apps.just4laughs.models.PackDesignModel;
import com.apps.just4laughs.models.Voices;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * App-wide helper: the state shared between screens (selected voice or background, echo test,
 * flags), the user state and codes kept in AppSharedPrefs, number formatting for calls, device and
 * network facts, and the small dialogs every screen shows. The context comes from MyAppContext.
 */
public class AppHelper {

    public enum User_State {
        NONE, REGISTERED
    }

    /** Folder, under the app's storage, that holds downloaded and bundled sounds. */
    private static final String SOUNDS_DIR = ".just4laughs/Sounds";
    /** Asset folder whose files copyAssets puts into SOUNDS_DIR. */
    private static final String SOUNDS_ASSET_DIR = "Sounds";
    /** User part that, after the voice prefix, makes the SIP server echo the caller's voice. */
    private static final String ECHO_TARGET = "echo";
    private static final String NOTIFICATION_CHANNEL_ID = "channel-push";

    private static AppHelper instance;

    public Voices selectedVoice;
    public Ambiences selectedbgsound;
    /** "+<calling code>" to country name, filled by getCountries. */
    public HashMap<String, String> getCountryNamebycode = new HashMap<>();
    public boolean isLanguagePopUpShownOnce;
    public boolean isLanguageChange;
    public boolean isReadingcontact;
    public boolean showDiscountDialog;
    public boolean isRunningCall;
    public boolean isClearSelection;
    /** This build has no production ad unit, so rewarded ads load the test unit. */
    public boolean isTestAds = true;
    public boolean isTesting;
    /** Free internal memory, cached by getAvailableInternalMemorySize. */
    public String availablememory = "";

    private boolean isEcho;
    private boolean isFromCallingActivity;
    /** The latest message from the server (in-call SIP message or push). */
    private Message callMessage;

    private AppHelper() {
    }

    public static AppHelper getInstance() {
        if (instance == null) {
            instance = new AppHelper();
        }
        return instance;
    }

    private Context context() {
        return MyAppContext.getInstance();
    }

    // User state.

    /** NONE until the OTP is verified; a stored name that is not a state counts as NONE. */
    public User_State getUserState() {
        String state = AppSharedPrefs.getInstance().getUserState();
        for (User_State s : User_State.values()) {
            if (s.name().equals(state)) {
                return s;
            }
        }
        return User_State.NONE;
    }

    public void setUserState(User_State state) {
        AppSharedPrefs.getInstance().setUserState(state.name());
    }

    // Countries and calling codes.

    /**
     * Reads the JSON array in assets/fileName (objects with country_name, country_code with "+",
     * countryIsoCode) and refills getCountryNamebycode. A later entry with the same code wins, so
     * "+1" names the United States rather than Canada. An unreadable file gives an empty list.
     */
    public ArrayList<Country> getCountries(String fileName) {
        ArrayList<Country> countries = null;
        try (InputStream in = context().getAssets().open(fileName)) {
            countries = new Gson().fromJson(new InputStreamReader(in, StandardCharsets.UTF_8),
                    new TypeToken<ArrayList<Country>>() {
                    }.getType());
        } catch (IOException e) {
            DebugLogManager.getInstance().logsForError("AppHelper", "countries: " + e.getMessage());
        }
        if (countries == null) {
            countries = new ArrayList<>();
        }
        getCountryNamebycode.clear();
        for (Country country : countries) {
            getCountryNamebycode.put(country.getCountry_code(), country.getCountry_name());
        }
        return countries;
    }

    /**
     * Stores the calling code (without "+") of the country the SIM, else the network, else the
     * device locale names. A country missing from the list stores nothing.
     */
    public void setCountryCode() {
        String iso = "";
        TelephonyManager tm = (TelephonyManager) context().getSystemService(Context.TELEPHONY_SERVICE);
        if (tm != null) {
            iso = tm.getSimCountryIso();
            if (iso == null || iso.isEmpty()) {
                iso = tm.getNetworkCountryIso();
            }
        }
        if (iso == null || iso.isEmpty()) {
            iso = Resources.getSystem().getConfiguration().locale.getCountry();
        }
        for (Country country : getCountries("countries.json")) {
            if (country.getCountryIsoCode().equalsIgnoreCase(iso)) {
                AppSharedPrefs.getInstance().setCountryCode(country.getCountry_code().replace("+", ""));
                return;
            }
        }
    }

    /** The device country's calling code as stored by setCountryCode ("" before that). */
    public String getCountryCode() {
        return AppSharedPrefs.getInstance().getCountryCode();
    }

    public String getCountryCodeWithoutPlus() {
        return getCountryCode().replace("+", "");
    }

    // Numbers.

    /**
     * Keeps the digits of a number as stored or typed, and a "+" only when it leads:
     * "+44 (20) 7946-0018" gives "+442079460018".
     */
    public static String formattedNumber(String number) {
        if (number == null) {
            return "";
        }
        String digits = number.replaceAll("[^0-9]", "");
        return number.trim().startsWith("+") ? "+" + digits : digits;
    }

    /**
     * The international number, digits only, that the SIP server dials: "+" or "00" is dropped; a
     * trunk "0" is replaced by the calling code; a number longer than 10 digits that already starts
     * with the calling code is kept (the rule LoginActivity applies to typed numbers); any other
     * number gets the calling code in front. The calling code is the one chosen at login, else the
     * device country's.
     */
    public String getFormattedNumberForCall(String number) {
        String callingCode = AppSharedPrefs.getInstance().getCallingCode().replace("+", "");
        if (callingCode.isEmpty()) {
            callingCode = getCountryCodeWithoutPlus();
        }
        number = formattedNumber(number);
        if (number.startsWith("+")) {
            return number.substring(1);
        }
        if (number.startsWith("00")) {
            return number.substring(2);
        }
        if (number.startsWith("0")) {
            return callingCode + number.substring(1);
        }
        if (!callingCode.isEmpty() && number.startsWith(callingCode) && number.length() > 10) {
            return number;
        }
        return callingCode + number;
    }

    public String convertStringtoBase64(String text) {
        if (text == null) {
            return "";
        }
        return Base64.encodeToString(text.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }

    public String hashmaptoJSON(HashMap<String, Object> map) {
        return new Gson().toJson(map);
    }

    // Device and network.

    public String getDeviceName() {
        return Build.MANUFACTURER + " " + Build.MODEL;
    }

    /** Device name with Android release and API level, e.g. "Google Pixel 4, Android 11 (30)". */
    public String getDeviceInfo() {
        return getDeviceName() + ", Android " + Build.VERSION.RELEASE + " (" + Build.VERSION.SDK_INT + ")";
    }

    public String getDeviceId() {
        return Settings.Secure.getString(context().getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /** The SIM operator's (else the network's) MCC, "" when neither is known. */
    public String getPrimaryMcc() {
        String operator = getOperator();
        return operator.length() >= 3 ? operator.substring(0, 3) : "";
    }

    public String getPrimaryMnc() {
        String operator = getOperator();
        return operator.length() > 3 ? operator.substring(3) : "";
    }

    private String getOperator() {
        TelephonyManager tm = (TelephonyManager) context().getSystemService(Context.TELEPHONY_SERVICE);
        if (tm == null) {
            return "";
        }
        String operator = tm.getSimOperator();
        if (operator == null || operator.isEmpty()) {
            operator = tm.getNetworkOperator();
        }
        return operator == null ? "" : operator;
    }

    private NetworkInfo getActiveNetwork(Context ctx) {
        ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    /** A network is connected or connecting. */
    public boolean isInternetOn() {
        NetworkInfo info = getActiveNetwork(context());
        return info != null && info.isConnectedOrConnecting();
    }

    /** A network is connected (not just connecting), so a request can go out now. */
    public boolean isWorkingInternetPersent() {
        NetworkInfo info = getActiveNetwork(context());
        return info != null && info.isConnected();
    }

    /** True when the active network is mobile data rather than wifi. */
    public boolean checkMobileData() {
        NetworkInfo info = getActiveNetwork(context());
        return info != null && info.getType() == ConnectivityManager.TYPE_MOBILE;
    }

    /** "wifi", "2G", "3G", "4G", "5G" or "unknown", for the call's user agent. */
    public String getNetworkClass(Context ctx) {
        NetworkInfo info = getActiveNetwork(ctx);
        if (info == null || !info.isConnected()) {
            return "unknown";
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return "wifi";
        }
        switch (info.getSubtype()) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
            case TelephonyManager.NETWORK_TYPE_GSM:
                return "2G";
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
            case TelephonyManager.NETWORK_TYPE_TD_SCDMA:
                return "3G";
            case TelephonyManager.NETWORK_TYPE_LTE:
            case TelephonyManager.NETWORK_TYPE_IWLAN:
                return "4G";
            case TelephonyManager.NETWORK_TYPE_NR:
                return "5G";
            default:
                return "unknown";
        }
    }

    /** Free internal storage, formatted ("1.23 GB"); the result is also kept in availablememory. */
    public String getAvailableInternalMemorySize() {
        StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
        availablememory = Formatter.formatFileSize(context(), stat.getAvailableBytes());
        return availablememory;
    }

    public String getAppVersionName() {
        try {
            Context ctx = context();
            return ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0).versionName;
        } catch (Exception e) {
            return "";
        }
    }

    // Language.

    /** The language chosen in the app ("en", "hi"), "en" until one is chosen. */
    public String getAppLanguageCode() {
        String language = AppSharedPrefs.getInstance().getlanguage();
        return language.isEmpty() ? "en" : language;
    }

    /** The device's own language, unaffected by the app locale that updateLanguage sets. */
    public String getDevice_lang() {
        return Resources.getSystem().getConfiguration().locale.getLanguage();
    }

    // Voice, background and the echo test.

    public void setSelectedVoice(Voices voice) {
        selectedVoice = voice;
    }

    public void setSelectedBackgroundSound(Ambiences ambience) {
        selectedbgsound = ambience;
    }

    public void setEcho(boolean echo) {
        isEcho = echo;
    }

    public boolean isEcho() {
        return isEcho;
    }

    /**
     * The echo test: a short SIP call through MyLinphoneManager to the voice server, which plays
     * the caller's own speech back in the selected voice. The address is the one CallingActivity
     * builds for a voice call with ECHO_TARGET in place of the number. HomeActivity, the call-state
     * listener, times the call out and ends it through stopEcho. Nothing is dialled without a
     * selected voice, a ready SIP service, or a server address in the app configuration.
     */
    public void startEcho() {
        Appconfigurations config = new Gson().fromJson(AppSharedPrefs.getInstance().getAppConfiguration(),
                Appconfigurations.class);
        if (selectedVoice == null || selectedVoice.getShort_code() == null || config == null
                || config.getHmp_short_code() == null || config.getCalling_server_ip() == null
                || config.getCalling_server_port() == null
                || !MyLinphoneManager.getInstance().isServiceReady()) {
            DebugLogManager.getInstance().logsForError("AppHelper", "echo test not possible");
            return;
        }
        setEcho(true);
        MyLinphoneManager.getInstance().makeCall("sip:" + config.getHmp_short_code()
                + selectedVoice.getShort_code() + ECHO_TARGET + "@" + config.getCalling_server_ip()
                + ":" + config.getCalling_server_port());
    }

    // Sound files.

    /** The app's own storage: its external files folder, else its internal one. */
    private File getStorageBase() {
        Context ctx = context();
        File base = ctx.getExternalFilesDir(null);
        return base != null ? base : ctx.getFilesDir();
    }

    /** Where a sound named fileName is (or will be) kept; the folder is created if needed. */
    public File getSoundFile(String fileName) {
        File dir = new File(getStorageBase(), SOUNDS_DIR);
        dir.mkdirs();
        return new File(dir, fileName);
    }

    /**
     * The file fileName (a leading "/" is allowed) in dir under the app's storage, or null when it
     * is not there. dir is ".just4laughs/Sounds" for sounds.
     */
    public File isFileExist(String fileName, String dir) {
        File file = new File(new File(getStorageBase(), dir), fileName);
        return file.exists() ? file : null;
    }

    /** Copies the bundled sounds (assets/Sounds) into the sounds folder, skipping those present. */
    public void copyAssets() {
        AssetManager assets = context().getAssets();
        String[] names;
        try {
            names = assets.list(SOUNDS_ASSET_DIR);
        } catch (IOException e) {
            return;
        }
        if (names == null) {
            return;
        }
        for (String name : names) {
            File target = getSoundFile(name);
            if (target.exists()) {
                continue;
            }
            try (InputStream in = assets.open(SOUNDS_ASSET_DIR + "/" + name);
                 OutputStream out = new FileOutputStream(target)) {
                byte[] buffer = new byte[8192];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                }
            } catch (IOException e) {
                target.delete();
            }
        }
    }

    /** Mixes the sound at filePath into the running call. */
    public void playEmoticon(String filePath, int mode) {
        MyLinphoneManager.getInstance().playEmoticon(filePath, mode);
    }

    // Dialogs and views.

    private boolean canShowDialog(Context ctx) {
        return ctx instanceof Activity && !((Activity) ctx).isFinishing();
    }

    public void showAlertDialog(Context ctx, String message) {
        if (!canShowDialog(ctx)) {
            return;
        }
        new AlertDialog.Builder(ctx)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    /** An alert whose OK closes the screen, e.g. when it cannot work offline. */
    public void showAlertDialogWithFinishActivity(final Activity activity, String message) {
        if (!canShowDialog(activity)) {
            return;
        }
        new AlertDialog.Builder(activity)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        activity.finish();
                    }
                })
                .show();
    }

    /**
     * The server no longer knows this device. OK logs the user out: the state goes back to NONE
     * and the app restarts at its launcher screen (the splash), which then opens the login.
     */
    public void showRemoveDeviceDialog(String message, final Context ctx) {
        if (!canShowDialog(ctx)) {
            return;
        }
        new AlertDialog.Builder(ctx)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        setUserState(User_State.NONE);
                        Intent intent = ctx.getPackageManager().getLaunchIntentForPackage(ctx.getPackageName());
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        ctx.startActivity(intent);
                    }
                })
                .show();
    }

    public void hideSoftKeyboard(Activity activity) {
        if (activity == null) {
            return;
        }
        View focus = activity.getCurrentFocus();
        if (focus != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
    }

    /** Hides the keyboard and takes the focus off the field that had it. */
    public void hideKeyboard(Activity activity) {
        hideSoftKeyboard(activity);
        if (activity != null && activity.getCurrentFocus() != null) {
            activity.getCurrentFocus().clearFocus();
        }
    }

    /** A short bounce of the tapped icon. */
    public void animateIcon(View view, Context ctx) {
        ScaleAnimation bounce = new ScaleAnimation(0.7f, 1f, 0.7f, 1f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        bounce.setDuration(600);
        bounce.setInterpolator(new MyBounceInterpolator(0.2, 20));
        view.startAnimation(bounce);
    }

    /** A rounded button background in the given colour. */
    public Drawable setRoundedBackGround(int color) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(color);
        drawable.setCornerRadius(20 * context().getResources().getDisplayMetrics().density);
        return drawable;
    }

    /** Pack cards cycle through three themes by position. */
    public PackDesignModel getPackTheme(int position) {
        switch (position % 3) {
            case 0:
                return new PackDesignModel(R.drawable.pack_theme_back_1, R.drawable.pack_theme_offer_1, "#E53935");
            case 1:
                return new PackDesignModel(R.drawable.pack_theme_back_2, R.drawable.pack_theme_offer_2, "#1E88E5");
            default:
                return new PackDesignModel(R.drawable.pack_theme_back_3, R.drawable.pack_theme_offer_3, "#43A047");
        }
    }

    // Messages and notifications.

    /** A system notification that opens intent when tapped. */
    public void showNotification(Context ctx, String title, String message, Intent intent) {
        NotificationManager manager = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(NOTIFICATION_CHANNEL_ID,
                    ctx.getString(R.string.app_name), NotificationManager.IMPORTANCE_HIGH));
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent pendingIntent = PendingIntent.getActivity(ctx, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(ctx, NOTIFICATION_CHANNEL_ID)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(title)
                .setContentText(message)
                .setAutoCancel(true)
                .setDefaults(NotificationCompat.DEFAULT_ALL)
                .setContentIntent(pendingIntent);
        manager.notify((int) System.currentTimeMillis(), builder.build());
    }

    public void setCallMessage(Message message) {
        callMessage = message;
    }

    public void setFromCallingActivity(boolean fromCallingActivity) {
        isFromCallingActivity = fromCallingActivity;
    }
}
