/*
 * Builds analytics upload payloads and posts them. The four EventBean builders each produce a
 * string of "&key=value" pairs, and each payload starts with an mq name made from TABLE_HEAD plus
 * a fixed suffix. buildCommonData instead serialises an AppCommonBean to a JSON body with Gson,
 * and can AES-encrypt the data list. sendData wraps any non-empty payload in a PostRequest and
 * hands it to the HTTPServer singleton. getIp picks the endpoint from the mutable public static
 * mCurrentIpType and the two URL fields.
 */
package com.valvavia.analytics.android.sdk.net;

import android.text.TextUtils;

import com.google.gson.Gson;

import com.valvavia.analytics.android.sdk.SALog;
import com.valvavia.analytics.android.sdk.ValvaviaDataAPI;
import com.valvavia.analytics.android.sdk.mode.AppCommonBean;
import com.valvavia.analytics.android.sdk.mode.AppCommonBeanServer;
import com.valvavia.analytics.android.sdk.mode.AppCommonBeanServerEncrypt;
import com.valvavia.analytics.android.sdk.mode.EventBean;
import com.valvavia.analytics.android.sdk.request.HTTPServer;
import com.valvavia.analytics.android.sdk.request.HttpResponseHandler;
import com.valvavia.analytics.android.sdk.request.PostRequest;
import com.valvavia.analytics.android.sdk.request.ValvaviaResponse;
import com.valvavia.analytics.android.sdk.util.AESZeroPadding;
import com.valvavia.analytics.android.sdk.util.Tools;

import java.net.URLEncoder;

public class RequestClient {

    /**
     * Used as the log tag for the payload logged in sendData.
     */
    public static final String TAG = "RequestClient";
    //test server address
    public static final int IP_TYPE_TEST = 0x1101;
    //release server address
    public static final int IP_TYPE_RELEASE = 0x1103;
    /**
     * Public and non-final, so it can be reassigned at runtime; getIp reads the current value on
     * every call.
     */
    public static String SERVER_URL_TEST = "http://10.0.4.46:8888/?opt=put&type=json";
    public static String SERVER_URL_RELEASE = "https://analytics.example/?opt=put&type=json";
    /**
     * Chooses which URL getIp returns, and defaults to release. Any value other than the two
     * IP_TYPE constants makes getIp return an empty string.
     */
    public static int mCurrentIpType = IP_TYPE_RELEASE;
    /**
     * Prefixed to every mq name in the four EventBean builders. With the empty default,
     * buildTrackData sends "&mq=app_sdk_trackview".
     */
    public static String TABLE_HEAD = "";

    /**
     * Resolves the endpoint at call time, so a change to mCurrentIpType or to a URL field affects
     * only later calls.
     */
    public static String getIp() {
        // Stays empty, and is returned as is, when mCurrentIpType matches neither case.
        String address = "";
        switch (mCurrentIpType) {
            case IP_TYPE_TEST:
                address = SERVER_URL_TEST;
                break;
            case IP_TYPE_RELEASE:
                address = SERVER_URL_RELEASE;
                break;
        }
        return address;
    }

    public static void sendData(String data, HttpResponseHandler<ValvaviaResponse> handler) {


        // Null or empty data returns at once, without building a request or calling the handler.
        if (TextUtils.isEmpty(data)) {
            return;
        }
        SALog.i(TAG, "<sendData> data:" + data);
        // The request gets only the payload and the handler; request.getUrl() is logged after
        // doRequest returns.
        PostRequest request = new PostRequest(data, handler);
        HTTPServer.getInstance().doRequest(request);
        SALog.e(request.getUrl());


    }


    /**
     * Every builder returns a string that begins with "&" and has no leading "?", with fields
     * appended in a fixed order. Only some values go through URLEncoder; the rest are appended
     * raw. For example, a screen of width 1080 and height 1920 gives "&dev_resolution=1080*1920".
     */
    public static String buildStartData(EventBean appStartBean) {
        if (appStartBean == null) {
            return null;
        }
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("&mq="
                + TABLE_HEAD + "app_sdk_start");
        // The first pair is "data" and its value begins with "createtime=". The date is
        // URL-encoded, so its own characters cannot split this pair.
        stringBuilder.append("&data=createtime="
                + URLEncoder.encode(Tools.fomatDate(appStartBean.getTime())));
        stringBuilder.append("&sessionid=" + appStartBean.getSessionId());
        stringBuilder.append("&uid=" + appStartBean.getLoginId());
        stringBuilder.append("&orgchannel="
                + URLEncoder.encode(appStartBean.getProperties().get$channel()));
        stringBuilder.append("&sdk_ver=" + appStartBean.getLib().get$lib_version());
        stringBuilder.append("&app_version="
                + appStartBean.getLib().get$app_version());
        stringBuilder.append("&app_key=" + appStartBean.getProperties().get$app_key());
        stringBuilder.append("&app_package="
                + appStartBean.getProperties().get$package_name());
        // The os value is the literal "Android" and is not read from the bean.
        stringBuilder.append("&os=Android");
        stringBuilder.append("&os_version="
                + appStartBean.getProperties().get$os_version());
        stringBuilder.append("&os_root=" + appStartBean.getProperties().get$is_root());
        stringBuilder.append("&issimulator="
                + appStartBean.getProperties().get$isEmulator());
        stringBuilder.append("&deviceid=" + appStartBean.getProperties().get$device_id());
        stringBuilder.append("&dev_brand="
                + appStartBean.getProperties().get$manufacturer());
        stringBuilder.append("&dev_model="
                + URLEncoder.encode(appStartBean.getProperties().get$model()));
        stringBuilder.append("&dev_resolution="
                + appStartBean.getProperties().get$screen_width() + "*"
                + appStartBean.getProperties().get$screen_height());
        stringBuilder.append("&imei=" + appStartBean.getProperties().get$imei());
        // idfa is always sent with an empty value.
        stringBuilder.append("&idfa=");
        stringBuilder.append("&mac=" + appStartBean.getProperties().get$mac());
        stringBuilder.append("&mem_total="
                + appStartBean.getProperties().get$total_size());
        stringBuilder.append("&mem_left="
                + appStartBean.getProperties().get$remain_size());
        stringBuilder.append("&countryiso="
                + appStartBean.getProperties().get$country_iso());
        stringBuilder.append("&ip=" + appStartBean.getProperties().get$ip());
        stringBuilder.append("&connection="
                + appStartBean.getProperties().get$network_type());
        stringBuilder.append("&carrie="
                + URLEncoder.encode(appStartBean.getProperties().get$carrier()));
        stringBuilder.append("&lng=" + appStartBean.getProperties().get$lng());
        stringBuilder.append("&lat=" + appStartBean.getProperties().get$lat());
        stringBuilder.append("&wifi_bssid="
                + appStartBean.getProperties().get$wifi_bssid());
        stringBuilder.append("&wifi_ssid="
                + URLEncoder.encode(appStartBean.getProperties().get$wifi_ssid()));
        // track_type is derived from the event name by Tools.getTrackType, not read from
        // properties.
        stringBuilder.append("&track_type="
                + Tools.getTrackType(appStartBean.getEvent()));
        stringBuilder.append("&duration="
                + appStartBean.getProperties().get$event_duration());
        // Booleans are mapped to "1" for true and "2" for false, so "2" here means the app was not
        // resumed from background.
        stringBuilder.append("&from_background="
                + (appStartBean.getProperties().is$resume_from_background() ? "1"
                : "2"));
        // Uses the same 1/2 mapping as from_background.
        stringBuilder.append("&is_first_time="
                + (appStartBean.getProperties().is$is_first_time() ? "1" : "2"));
        return stringBuilder.toString();
    }

    /**
     * Builds a page-view payload with a smaller field set than buildStartData. Note the key
     * "appversion" here, where the start and crash payloads use "app_version".
     */
    public static String buildTrackData(EventBean trackPageBean) {
        if (trackPageBean == null) {
            return null;
        }
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("&mq=" + TABLE_HEAD + "app_sdk_trackview");
        stringBuilder.append("&data=createtime="
                + URLEncoder.encode(Tools.fomatDate(trackPageBean.getTime())));
        stringBuilder.append("&sessionid=" + trackPageBean.getSessionId());
        stringBuilder.append("&uid=" + trackPageBean.getLoginId());
        stringBuilder.append("&orgchannel="
                + URLEncoder.encode(trackPageBean.getProperties().get$channel()));
        stringBuilder.append("&appversion="
                + trackPageBean.getLib().get$app_version());
        stringBuilder.append("&app_key=" + trackPageBean.getProperties().get$app_key());
        stringBuilder.append("&os=Android");
        stringBuilder.append("&os_version="
                + trackPageBean.getProperties().get$os_version());
        stringBuilder.append("&sdk_ver=" + trackPageBean.getLib().get$lib_version());
        stringBuilder.append("&deviceid=" + trackPageBean.getProperties().get$device_id());
        stringBuilder.append("&ip=" + trackPageBean.getProperties().get$ip());
        stringBuilder.append("&connection="
                + trackPageBean.getProperties().get$network_type());
        // page_url and org_pageurl are appended unencoded; only page_title goes through
        // URLEncoder.
        stringBuilder.append("&page_url=" + trackPageBean.getProperties().get$screen_name());
        stringBuilder.append("&page_title="
                + URLEncoder.encode(trackPageBean.getProperties().get$title()));
        stringBuilder.append("&org_pageurl="
                + trackPageBean.getProperties().get$referrer());
        return stringBuilder.toString();
    }

    /**
     * Builds a click-event payload: the page-view fields plus category, label, action and value,
     * each URL-encoded, and imei at the end.
     */
    public static String buildClickData(EventBean trackBean) {
        if (trackBean == null) {
            return null;
        }
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("&mq=" + TABLE_HEAD + "app_sdk_trackevent");
        stringBuilder.append("&data=createtime="
                + URLEncoder.encode(Tools.fomatDate(trackBean.getTime())));
        stringBuilder.append("&sessionid=" + trackBean.getSessionId());
        stringBuilder.append("&uid=" + trackBean.getLoginId());
        stringBuilder.append("&orgchannel="
                + URLEncoder.encode(trackBean.getProperties().get$channel()));
        // The key is "appversion", as in buildTrackData, not "app_version".
        stringBuilder.append("&appversion=" + trackBean.getLib().get$app_version());
        stringBuilder.append("&app_key=" + trackBean.getProperties().get$app_key());
        stringBuilder.append("&os=Android");
        stringBuilder.append("&os_version="
                + trackBean.getProperties().get$os_version());
        stringBuilder.append("&sdk_ver=" + trackBean.getLib().get$lib_version());
        stringBuilder.append("&deviceid=" + trackBean.getProperties().get$device_id());
        stringBuilder.append("&ip=" + trackBean.getProperties().get$ip());
        stringBuilder.append("&connection="
                + trackBean.getProperties().get$network_type());
        stringBuilder.append("&page_url=" + trackBean.getProperties().get$screen_name());
        stringBuilder.append("&page_title="
                + URLEncoder.encode(trackBean.getProperties().get$title()));
        stringBuilder.append("&category="
                + URLEncoder.encode(trackBean.getProperties().get$category()));
        stringBuilder.append("&label="
                + URLEncoder.encode(trackBean.getProperties().get$label()));
        stringBuilder.append("&action="
                + URLEncoder.encode(trackBean.getProperties().get$action()));
        // value is URL-encoded like the other click fields, so a value such as "a b" is sent as
        // "a+b".
        stringBuilder.append("&value=" + URLEncoder.encode(trackBean.getProperties().get$value()));
        stringBuilder.append("&imei=" + trackBean.getProperties().get$imei());

        return stringBuilder.toString();
    }

    /**
     * Builds a crash payload: the device fields of the start payload plus the crash reason. It has
     * no imei, mac or location fields.
     */
    public static String buildCrashData(EventBean crashBean) {
        if (crashBean == null) {
            return null;
        }
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("&mq=" + TABLE_HEAD + "sdk_app_error_001");
        stringBuilder.append(
                "&data=createtime=" + URLEncoder.encode(Tools.fomatDate(crashBean.getTime())));
        stringBuilder.append("&sessionid=" + crashBean.getSessionId());
        stringBuilder.append("&uid=" + crashBean.getLoginId());
        stringBuilder.append(
                "&orgchannel=" + URLEncoder.encode(crashBean.getProperties().get$channel()));
        stringBuilder.append("&app_version=" + crashBean.getLib().get$app_version());
        stringBuilder.append("&app_key=" + crashBean.getProperties().get$app_key());
        stringBuilder.append("&sdk_ver=" + crashBean.getLib().get$lib_version());
        stringBuilder.append("&os=Android");
        stringBuilder.append("&os_version=" + crashBean.getProperties().get$os_version());
        stringBuilder.append("&os_root=" + crashBean.getProperties().get$is_root());
        stringBuilder.append("&issimulator=" + crashBean.getProperties().get$isEmulator());
        stringBuilder.append("&deviceid=" + crashBean.getProperties().get$device_id());
        stringBuilder.append("&dev_brand=" + crashBean.getProperties().get$manufacturer());
        stringBuilder.append(
                "&dev_model=" + URLEncoder.encode(crashBean.getProperties().get$model()));
        stringBuilder.append(
                "&dev_resolution=" + crashBean.getProperties().get$screen_width() + "*"
                        + crashBean.getProperties().get$screen_height());
        stringBuilder.append("&ip=" + crashBean.getProperties().get$ip());
        stringBuilder.append("&connection=" + crashBean.getProperties().get$network_type());
        // The crash reason is URL-encoded, so spaces and line breaks inside it cannot break the
        // "&"-separated format.
        stringBuilder.append(
                "&errormsg=" + URLEncoder.encode(crashBean.getProperties().getApp_crashed_reason()));

        return stringBuilder.toString();
    }


    /**
     * Builds the JSON body for a common event. With shouldEncrypt false, the data list is sent as readable
     * objects; with shouldEncrypt true, the same list is sent as one encrypted string. Returns null for a
     * null bean.
     */
    public static String buildCommonData(AppCommonBean appCommonBean, boolean shouldEncrypt) {
        // A null bean gives null, and nothing on the caller's objects is changed.
        if (appCommonBean == null) {
            return null;
        }

        //明文
        AppCommonBeanServer commonBeanServer = new AppCommonBeanServer();
        // One ParaItem carries the mq name from the SDK's shared instance. Both branches below set
        // this same name.
        AppCommonBeanServer.ParaItem paraItem = new AppCommonBeanServer.ParaItem();
        paraItem.setMq(ValvaviaDataAPI.sharedInstance().getTable_name_v2_common());

        // These setters change the caller's bean in place, so the five fields stay URL-encoded
        // after the method returns. Building twice from one bean encodes them twice: a space
        // becomes "+" and then "%2B".
        appCommonBean.getAppBaseBeanV2().setCarrier(URLEncoder.encode(appCommonBean.getAppBaseBeanV2().getCarrier()));
        appCommonBean.getAppBaseBeanV2().setCountry(URLEncoder.encode(appCommonBean.getAppBaseBeanV2().getCountry()));
        appCommonBean.getAppBaseBeanV2().setProvince(URLEncoder.encode(appCommonBean.getAppBaseBeanV2().getProvince()));
        appCommonBean.getAppBaseBeanV2().setCity(URLEncoder.encode(appCommonBean.getAppBaseBeanV2().getCity()));
        appCommonBean.getAppBaseBeanV2().setEvent_properties(URLEncoder.encode(appCommonBean.getAppBaseBeanV2().getEvent_properties()));

        // The bean's AppBaseBeanV2 is the only element in the data list.
        paraItem.getData().add(appCommonBean.getAppBaseBeanV2());

        // The plain structure is built even when encrypting, but then only paraItem.getData() is
        // reused and commonBeanServer is not returned.
        commonBeanServer.getPara().add(paraItem);
        //加密
        if (shouldEncrypt) {
            // The encrypted body has the same shape, a para list with one item carrying mq, but
            // its data is a single string and not an object list.
            AppCommonBeanServerEncrypt appCommonBeanServerEncrypt = new AppCommonBeanServerEncrypt();
            AppCommonBeanServerEncrypt.ParaItem encryptedParaItem = new AppCommonBeanServerEncrypt.ParaItem();
            encryptedParaItem.setMq(ValvaviaDataAPI.sharedInstance().getTable_name_v2_common());
            // Only the JSON of the data list is encrypted. The mq name set on encryptedParaItem stays in
            // plain text beside it.
            String encrypt = AESZeroPadding.ENCRYPT.doFinal(new Gson().toJson(paraItem.getData()), "YOUR_AES_KEY_16B");
            // The data list's JSON is encrypted with a fixed key literal, and the ciphertext
            // replaces the list in the item.
            encryptedParaItem.setData(encrypt);
            appCommonBeanServerEncrypt.getPara().add(encryptedParaItem);
            // Returns the encrypted wrapper as JSON, so the output is the mq name plus one
            // encrypted data string.
            return new Gson().toJson(appCommonBeanServerEncrypt);
        }

        // Without encryption, the output is JSON with para holding one item whose data list has
        // one readable object, with the fields URL-encoded as above.
        return new Gson().toJson(commonBeanServer);
    }
}
