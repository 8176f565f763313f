/*
 * Converts analytics JSON payloads into model beans and pretty-prints JSON text for reading.
 * formatJson walks the text one character at a time, tracking whether it is inside a string and
 * how deep it is nested, and calls addIndentBlank for the tabs after each line break it inserts.
 * jsonToAppCommonBean and jsonToEventBean each parse a string with org.json and read every known
 * key behind a has() check, so a missing key falls back to 0, "" or false. jsonToAppCommonBean
 * also fills its location fields from LocationUtils rather than from the payload.
 * optionalStringKey is a separate reader for keys that may be absent or hold JSON null.
 */
package com.valvavia.analytics.android.sdk.util;

import android.text.TextUtils;

import com.valvavia.analytics.android.sdk.mode.AppCommonBean;
import com.valvavia.analytics.android.sdk.mode.AppStartBean;
import com.valvavia.analytics.android.sdk.mode.EventBean;
import com.valvavia.analytics.android.sdk.mode.LibBean;

import org.json.JSONException;
import org.json.JSONObject;

public class JSONUtils {
    /**
     * 向JSON字符串中添加缩进制表符
     */
    public static void addIndentBlank(StringBuilder sb, int indent) {
        try {
            // A zero or negative indent appends nothing, so when an unbalanced closing bracket
            // drives formatJson's depth below zero, the following lines simply get no tabs.
            for (int i = 0; i < indent; i++) {
                sb.append('\t');
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * JSON格式化
     */
    public static String formatJson(String jsonStr) {
        // Re-indents the text without parsing it: a line break follows each opening bracket and
        // each comma outside strings, and one comes before each closing bracket. Spaces and colons
        // are left untouched. For example {"a":1,"b":[2]} becomes the lines {, then tab "a":1,
        // then tab "b":[, then two tabs 2, then tab ], then }. Null or empty input, and any
        // exception thrown while formatting, give "".
        try {
            if (null == jsonStr || "".equals(jsonStr))
                return "";
            StringBuilder sb = new StringBuilder();
            // last holds the previous character, so a quote or comma that follows a backslash can
            // be recognised as escaped.
            char last = '\0';
            char current = '\0';
            int indent = 0;
            boolean isInQuotationMarks = false;
            for (int i = 0; i < jsonStr.length(); i++) {
                last = current;
                current = jsonStr.charAt(i);
                switch (current) {
                    case '"':
                        // An escaped quote such as \" inside a string value does not end the
                        // string, so brackets and commas after it stay on the same line.
                        if (last != '\\'){
                            isInQuotationMarks = !isInQuotationMarks;
                        }
                        sb.append(current);
                        break;
                    case '{':
                    case '[':
                        sb.append(current);
                        // Brackets inside string values are copied as they are; only structural
                        // ones start a new, deeper-indented line.
                        if (!isInQuotationMarks) {
                            sb.append('\n');
                            indent++;
                            addIndentBlank(sb, indent);
                        }
                        break;
                    case '}':
                    case ']':
                        // The line break and the reduced indent are written before the bracket, so
                        // a closing bracket lines up with the line that opened its block.
                        if (!isInQuotationMarks) {
                            sb.append('\n');
                            indent--;
                            addIndentBlank(sb, indent);
                        }
                        sb.append(current);
                        break;
                    case ',':
                        sb.append(current);
                        // Commas inside string values, or straight after a backslash, do not break
                        // the line.
                        if (last != '\\' && !isInQuotationMarks) {
                            sb.append('\n');
                            addIndentBlank(sb, indent);
                        }
                        break;
                    default:
                        sb.append(current);
                }
                // A backslash escaped by the one before it escapes nothing, so the next character
                // is not taken as escaped.
                if (last == '\\' && current == '\\') {
                    current = '\0';
                }
            }
            return sb.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * 布尔值转为1/0
     */
    public static int getValueByBoolean(boolean b) {
        // Turns a boolean into the 1/0 integer the AppCommonBean setters take; for example,
        // $is_first_day true is stored as 1.
        return b?1:0;
    }

    /**
     * Returns null only for a null or empty string. Otherwise it returns a bean even when a
     * JSONException occurs, because the exception is caught and the partly filled bean is handed
     * back. Top-level keys supply time, type, event, user id and session id, and the nested
     * properties object supplies the device and app fields.
     */
    public static AppCommonBean jsonToAppCommonBean(String jsonStr) {
        if (TextUtils.isEmpty(jsonStr)) {
            return null;
        }
        AppCommonBean appCommonBean = new AppCommonBean();
        try {
            // A string that is not a JSON object throws here, before any field is set, so the bean
            // is returned with only its constructor defaults.
            JSONObject jsonObject = new JSONObject(jsonStr);
            appCommonBean.getAppBaseBeanV2().setEvent_time(jsonObject.has("time") ? jsonObject.getLong("time") : 0L);
            appCommonBean.setType(jsonObject.has("type") ? jsonObject.getString("type") : "");
            appCommonBean.setEvent(jsonObject.has("event") ? jsonObject.getString("event") : "");
            appCommonBean.getAppBaseBeanV2().setUid(jsonObject.has("loginId") ? jsonObject.getString("loginId") : "");
            appCommonBean.getAppBaseBeanV2().setEvent_time(jsonObject.has("time") ? jsonObject.getLong("time"):0);
            appCommonBean.getAppBaseBeanV2().setSessionid(jsonObject.has("sessionId") ? jsonObject.getString("sessionId"):"");
            // Without a properties object, none of the device, app or location fields are set,
            // including the ones taken from LocationUtils.
            if (jsonObject.has("properties")) {
                JSONObject properties = jsonObject.getJSONObject("properties");
                appCommonBean.getAppBaseBeanV2().setSdk_version(properties.has("$lib_version") ? properties.getString("$lib_version") : "");
                appCommonBean.getAppBaseBeanV2().setProduct_id(properties.has("$app_key") ? properties.getString("$app_key") : "");
                appCommonBean.getAppBaseBeanV2().setApp_version(properties.has("$app_version") ? properties.getString("$app_version") : "");
                appCommonBean.getAppBaseBeanV2().setApp_package(properties.has("$package_name") ? properties.getString("$package_name") : "");
                appCommonBean.getAppBaseBeanV2().setScreen_width(properties.has("$screen_width") ? properties.getString("$screen_width") : "");
                appCommonBean.getAppBaseBeanV2().setScreen_height(properties.has("$screen_height") ? properties.getString("$screen_height") : "");
                appCommonBean.getAppBaseBeanV2().setOs(properties.has("$os") ? properties.getString("$os") : "");
                appCommonBean.getAppBaseBeanV2().setOs_version(properties.has("$os_version") ? properties.getString("$os_version") : "");
                // $is_root and $isEmulator are read as integers here, so a boolean or non-numeric
                // value throws, and every field after it is left unset.
                appCommonBean.getAppBaseBeanV2().setOs_root(properties.has("$is_root") ? properties.getInt("$is_root") : 0);
                appCommonBean.getAppBaseBeanV2().setIs_simulator(properties.has("$isEmulator") ? properties.getInt("$isEmulator") : 0);
                appCommonBean.getAppBaseBeanV2().setBrand(properties.has("$manufacturer") ? properties.getString("$manufacturer"):"");
                appCommonBean.getAppBaseBeanV2().setModel(properties.has("$model") ? properties.getString("$model") : "");
                appCommonBean.getAppBaseBeanV2().setIp(properties.has("$ip") ? properties.getString("$ip") : "");
                // These five values come from LocationUtils at the moment of parsing, not from the
                // JSON being converted.
                appCommonBean.getAppBaseBeanV2().setLongitude(LocationUtils.getInstance().getLongitude());
                appCommonBean.getAppBaseBeanV2().setLatitude(LocationUtils.getInstance().getLatitude());
                appCommonBean.getAppBaseBeanV2().setCountry(LocationUtils.getInstance().getCountry());
                appCommonBean.getAppBaseBeanV2().setProvince(LocationUtils.getInstance().getProvince());
                appCommonBean.getAppBaseBeanV2().setCity(LocationUtils.getInstance().getCity());
                appCommonBean.getAppBaseBeanV2().setNetwork_type(properties.has("$network_type") ? properties.getString("$network_type"):"");
                appCommonBean.getAppBaseBeanV2().setCarrier(properties.has("$carrier") ? properties.getString("$carrier") : "");
                // A missing $is_first_day counts as false and is stored as 0.
                appCommonBean.getAppBaseBeanV2().setIs_first_day(getValueByBoolean(properties.has("$is_first_day") ? properties.getBoolean("$is_first_day") : false));
                appCommonBean.getAppBaseBeanV2().setEvent_properties(properties.has("event_properties") ? properties.getString("event_properties") : "");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return appCommonBean;
    }

    /**
     * Uses the same null and error handling as jsonToAppCommonBean, but maps the payload into an
     * EventBean. Nested AppStartBean and LibBean objects are built from the properties and lib
     * objects, and each one is attached only when its object is present in the payload.
     */
    public static EventBean jsonToEventBean(String jsonStr) {
        if (TextUtils.isEmpty(jsonStr)) {
            return null;
        }
        EventBean eventBean = new EventBean();
        try {
            JSONObject jsonObject = new JSONObject(jsonStr);
            eventBean.set_track_id(jsonObject.has("_track_id") ? jsonObject.getInt("_track_id") : 0);
            eventBean.setTime(jsonObject.has("time") ? jsonObject.getLong("time") : 0);
            eventBean.setType(jsonObject.has("type") ? jsonObject.getString("type") : "");
            eventBean.setDistinct_id(jsonObject.has("distinct_id") ? jsonObject.getString("distinct_id") : "");
            eventBean.setEvent(jsonObject.has("event") ? jsonObject.getString("event") : "");
            // sessionId is read as an int here, whereas jsonToAppCommonBean reads it as a string.
            // A non-numeric session id therefore throws, and everything after it, including
            // properties and lib, is left unset.
            eventBean.setSessionId(jsonObject.has("sessionId") ? jsonObject.getInt("sessionId") : 0);
            eventBean.setLoginId(jsonObject.has("loginId") ? jsonObject.getString("loginId") : "");

            if (jsonObject.has("properties")) {
                JSONObject properties = jsonObject.getJSONObject("properties");
                AppStartBean applicationSystemBean = new AppStartBean();
                applicationSystemBean.set$device_id(properties.has("$device_id") ? properties.getString("$device_id") : "");
                applicationSystemBean.set$model(properties.has("$model") ? properties.getString("$model") : "");
                applicationSystemBean.set$mac(properties.has("$mac") ? properties.getString("$mac") : "");
                applicationSystemBean.set$os_version(properties.has("$os_version") ? properties.getString("$os_version") : "");
                applicationSystemBean.set$app_version(properties.has("$app_version") ? properties.getString("$app_version") : "");
                applicationSystemBean.set$package_name(properties.has("$package_name") ? properties.getString("$package_name") : "");
                applicationSystemBean.set$manufacturer(properties.has("$manufacturer") ? properties.getString("$manufacturer") : "");
                applicationSystemBean.set$screen_height(properties.has("$screen_height") ? properties.getString("$screen_height") : "");
                applicationSystemBean.set$os(properties.has("$os") ? properties.getString("$os") : "");
                applicationSystemBean.set$screen_width(properties.has("$screen_width") ? properties.getString("$screen_width") : "");
                applicationSystemBean.set$ip(properties.has("$ip") ? properties.getString("$ip") : "");
                applicationSystemBean.set$lib_version(properties.has("$lib_version") ? properties.getString("$lib_version") : "");
                applicationSystemBean.set$lib(properties.has("$lib") ? properties.getString("$lib") : "");
                // $wifi, $resume_from_background, $is_first_time and $is_first_day are read as
                // booleans, while $isEmulator and $is_root are kept as strings in this bean.
                applicationSystemBean.set$wifi(properties.has("$wifi") ? properties.getBoolean("$wifi") : false);
                applicationSystemBean.set$network_type(properties.has("$network_type") ? properties.getString("$network_type") : "");
                applicationSystemBean.set$resume_from_background(properties.has("$resume_from_background") ? properties.getBoolean("$resume_from_background") : false);
                applicationSystemBean.set$is_first_time(properties.has("$is_first_time") ? properties.getBoolean("$is_first_time") : false);
                applicationSystemBean.set$screen_name(properties.has("$screen_name") ? properties.getString("$screen_name") : "");
                applicationSystemBean.set$title(properties.has("$title") ? properties.getString("$title") : "");
                applicationSystemBean.set$is_first_day(properties.has("$is_first_day") ? properties.getBoolean("$is_first_day") : false);
                applicationSystemBean.set$imei(properties.has("$imei") ? properties.getString("$imei") : "");
                applicationSystemBean.set$country_iso(properties.has("$country_iso") ? properties.getString("$country_iso") : "");
                applicationSystemBean.set$carrier(properties.has("$carrier") ? properties.getString("$carrier") : "");
                applicationSystemBean.set$lng(properties.has("$lng") ? properties.getString("$lng") : "");
                applicationSystemBean.set$lat(properties.has("$lat") ? properties.getString("$lat") : "");
                applicationSystemBean.set$wifi_ssid(properties.has("$wifi_ssid") ? properties.getString("$wifi_ssid") : "");
                applicationSystemBean.set$wifi_bssid(properties.has("$wifi_bssid") ? properties.getString("$wifi_bssid") : "");
                applicationSystemBean.set$event_duration(properties.has("$event_duration") ? properties.getString("$event_duration") : "");
                applicationSystemBean.set$channel(properties.has("$channel") ? properties.getString("$channel") : "");
                applicationSystemBean.set$app_key(properties.has("$app_key") ? properties.getString("$app_key") : "");
                applicationSystemBean.set$total_size(properties.has("$total_size") ? properties.getString("$total_size") : "");
                applicationSystemBean.set$remain_size(properties.has("$remain_size") ? properties.getString("$remain_size") : "");
                applicationSystemBean.set$isEmulator(properties.has("$isEmulator") ? properties.getString("$isEmulator") : "");
                applicationSystemBean.set$is_root(properties.has("$is_root") ? properties.getString("$is_root") : "");
                applicationSystemBean.set$referrer(properties.has("$referrer") ? properties.getString("$referrer") : "");
                applicationSystemBean.set$category(properties.has("$category") ? properties.getString("$category") : "");
                applicationSystemBean.set$action(properties.has("$action") ? properties.getString("$action") : "");
                applicationSystemBean.set$label(properties.has("$label") ? properties.getString("$label") : "");
                applicationSystemBean.set$value(properties.has("$value") ? properties.getString("$value") : "");
                applicationSystemBean.setApp_crashed_reason(properties.has("app_crashed_reason") ? properties.getString("app_crashed_reason") : "");
                // The properties bean is attached only after all its keys are read, so if one read
                // fails, the EventBean gets no properties at all.
                eventBean.setProperties(applicationSystemBean);
            }

            // lib is read after properties, so a JSONException while reading properties skips lib
            // entirely.
            if (jsonObject.has("lib")) {
                JSONObject lib = jsonObject.getJSONObject("lib");
                LibBean libBean = new LibBean();
                libBean.set$lib(lib.has("$lib") ? lib.getString("$lib") : "");
                libBean.set$lib_version(lib.has("$lib_version") ? lib.getString("$lib_version") : "");
                libBean.set$app_version(lib.has("$app_version") ? lib.getString("$app_version") : "");
                libBean.set$lib_method(lib.has("$lib_method") ? lib.getString("$lib_method") : "");
                libBean.set$lib_detail(lib.has("$lib_detail") ? lib.getString("$lib_detail") : "");
                eventBean.setLib(libBean);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return eventBean;
    }

    /**
     * Unlike the has()-guarded reads above, this returns null both for an absent key and for a key
     * set to JSON null, so callers can tell a missing value apart from an empty string.
     */
    public static String optionalStringKey(JSONObject jsonObject, String key)
        throws JSONException {
        if (jsonObject.has(key) && !jsonObject.isNull(key)) {
            return jsonObject.getString(key);
        } else {
            return null;
        }
    }
}
