/*
 * Keeps one process-wide state (context, channel, login ID, session) in a single instance. init
 * sets the context and session and reconciles the login ID with the stored preference, and login
 * and logout update both. customizeReport wraps each event in device and app properties, maps the
 * record to an AppCommonBean and hands it to RequestClient. Calls made before init only change
 * fields and report nothing; a login made then is persisted by init.
 */
package com.valvavia.analytics.android.sdk;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import com.valvavia.analytics.android.sdk.mode.AppCommonBean;
import com.valvavia.analytics.android.sdk.net.RequestClient;
import com.valvavia.analytics.android.sdk.request.HttpResponseHandler;
import com.valvavia.analytics.android.sdk.request.ValvaviaResponse;
import com.valvavia.analytics.android.sdk.util.JSONUtils;
import com.valvavia.analytics.android.sdk.util.MSharedPreferenceHelper;

import org.json.JSONObject;

import java.io.File;

/**
 * The SDK's entry point. sharedInstance() is there from the start, so login and logout can be
 * called at any time; nothing is sent until init has run (the app runs it once the user agreed to
 * the privacy policy). Custom events go out as the v2 JSON body (RequestClient.buildCommonData).
 */
public class ValvaviaDataAPI {
    public static final String TAG = "ValvaviaDataAPI";
    public static final String SDK_VERSION = "1.0.0";
    /**
     * Created when the class loads, so sharedInstance never returns null and every caller shares
     * one state.
     */
    private static final ValvaviaDataAPI INSTANCE = new ValvaviaDataAPI();

    /** Null until init. */
    public Context context;
    /**
     * channel and loginId start empty rather than null, so login before init and the isEmpty check
     * in init need no null checks.
     */
    public String channel = "";
    public String loginId = "";
    /** A new session for each start of the app (seconds of the start time). */
    public int sessionId;

    public static void init(Context context) {
        // Keeps the application context rather than an activity. A non-null context is what
        // customizeReport and login treat as initialised.
        INSTANCE.context = context.getApplicationContext();
        MSharedPreferenceHelper prefs = MSharedPreferenceHelper.getInstance(context);
        // A login made before init is kept, else the last stored one is restored.
        if (INSTANCE.loginId.isEmpty()) {
            INSTANCE.loginId = prefs.getStr(MSharedPreferenceHelper.KEY_LOGIN_ID);
        } else {
            prefs.saveStr(MSharedPreferenceHelper.KEY_LOGIN_ID, INSTANCE.loginId);
        }
        // Current time divided by 1000 and narrowed to int; a later init call replaces it.
        INSTANCE.sessionId = (int) (System.currentTimeMillis() / 1000);
    }

    public static ValvaviaDataAPI sharedInstance() {
        return INSTANCE;
    }

    /** Debug: the test server and info logs; release: the release server. */
    public void setDebug(boolean debug) {
        // Sets static fields of RequestClient, so the choice applies to every later request.
        // PostRequest reads the server address when it is built.
        RequestClient.mCurrentIpType = debug ? RequestClient.IP_TYPE_TEST : RequestClient.IP_TYPE_RELEASE;
        SALog.debug = debug;
    }

    /** The channel goes out as each record's product_id. */
    public void setChannel(String channel) {
        this.channel = channel;
    }

    public void login(String loginId) {
        this.loginId = loginId;
        // Before init only the field changes. init later persists it because the field is then no
        // longer empty.
        if (context != null) {
            MSharedPreferenceHelper.getInstance(context).saveStr(MSharedPreferenceHelper.KEY_LOGIN_ID, loginId);
        }
    }

    public void logout() {
        // Clears the ID in memory and, once initialised, in the stored preference too.
        login("");
    }

    /** The mq name of the v2 JSON body. */
    public String getTable_name_v2_common() {
        return RequestClient.TABLE_HEAD + "app_sdk_common_v2";
    }

    /** Sends one custom event with the app's properties; dropped before init. */
    public void customizeReport(String event, JSONObject properties) {
        if (context == null) {
            SALog.i(TAG, "<customizeReport> not initialised, dropped: " + event);
            return;
        }
        try {
            JSONObject preset = new JSONObject();
            preset.put("$lib_version", SDK_VERSION);
            preset.put("$app_key", channel);
            // getPackageInfo can throw. Like every failure in this block, it lands in the outer
            // catch, which logs through SALog.e and drops the event.
            preset.put("$app_version", context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName);
            preset.put("$package_name", context.getPackageName());
            DisplayMetrics metrics = context.getResources().getDisplayMetrics();
            preset.put("$screen_width", String.valueOf(metrics.widthPixels));
            preset.put("$screen_height", String.valueOf(metrics.heightPixels));
            preset.put("$os", "Android");
            preset.put("$os_version", Build.VERSION.RELEASE);
            // Counts the device as rooted when an su binary exists at either of two system paths;
            // the value is 1 or 0.
            preset.put("$is_root", new File("/system/bin/su").exists() || new File("/system/xbin/su").exists() ? 1 : 0);
            // Guesses an emulator from the build fingerprint prefix and the hardware name; any
            // match gives 1.
            preset.put("$isEmulator", Build.FINGERPRINT.startsWith("generic") || Build.HARDWARE.contains("goldfish") || Build.HARDWARE.contains("ranchu") ? 1 : 0);
            preset.put("$manufacturer", Build.MANUFACTURER);
            preset.put("$model", Build.MODEL);
            preset.put("$network_type", networkType());
            TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // Without a telephony service the carrier is empty. String.valueOf turns a null
            // operator name into the text "null".
            preset.put("$carrier", telephony == null ? "" : String.valueOf(telephony.getNetworkOperatorName()));
            // The record has no field for the event's name, so it goes with its properties.
            JSONObject eventProperties = new JSONObject(properties == null ? "{}" : properties.toString());
            eventProperties.put("event", event);
            // Stored as a JSON string, not a nested object, matching the String field
            // event_properties in AppBaseBeanV2.
            preset.put("event_properties", eventProperties.toString());
            JSONObject record = new JSONObject();
            record.put("time", System.currentTimeMillis());
            record.put("type", "track");
            record.put("event", event);
            record.put("loginId", loginId);
            record.put("sessionId", String.valueOf(sessionId));
            record.put("properties", preset);
            // JSONUtils turns this record into the bean the v2 body is built from. The handler
            // below only logs the outcome, and no retry happens here.
            AppCommonBean bean = JSONUtils.jsonToAppCommonBean(record.toString());
            RequestClient.sendData(RequestClient.buildCommonData(bean, false), new HttpResponseHandler<ValvaviaResponse>() {
                @Override
                public void onSuccess(ValvaviaResponse response) {
                    SALog.i(TAG, "<customizeReport> sent, answer: " + response.body);
                }

                @Override
                public void onFailure(Exception e) {
                    SALog.i(TAG, "<customizeReport> not sent: " + e);
                }
            });
        } catch (Exception e) {
            SALog.e("<customizeReport> " + e);
        }
    }

    private String networkType() {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        // No active network, or no connectivity service, reports "NULL".
        if (info == null || !info.isConnected()) {
            return "NULL";
        }
        // Any connected network that is not Wi-Fi, such as Ethernet, reports "MOBILE".
        return info.getType() == ConnectivityManager.TYPE_WIFI ? "WIFI" : "MOBILE";
    }
}
