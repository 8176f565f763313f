/*
 * Carries the property set of one event: device, app, network, location and page fields, stored as
 * public fields with bean-style accessors. Most getters hand back the raw field, which may be
 * null. A few pass the value through TextUtils.isEmpty so that null or empty comes back as "", and
 * the two size getters also strip every space. Because the fields are public, code that reads them
 * directly skips that normalization, so the getter and the field can disagree for the same object.
 */
package com.valvavia.analytics.android.sdk.mode;

import android.text.TextUtils;

import java.io.Serializable;

/**
 * Implements Serializable with no explicit serialVersionUID, so the JVM derives one from the class
 * shape, and adding, removing or retyping a field changes it.
 */
public class AppStartBean implements Serializable {

    /************************公共属性******************************/
    public String $action;  //行为
    public String $app_key; //appkey
    public String $device_id; //设备ID
    public String $app_version;
    public String $manufacturer; //设备厂商
    public String $lib;//采集库类型
    public String $lib_version;//采集库版本
    public String $model;//设备型号
    public String $os;//操作系统
    public String $os_version;//操作系统版本
    public String $screen_width;
    public String $screen_height;
    /**
     * A primitive boolean, so it reads false until set, unlike the String fields, which stay null.
     */
    public boolean $wifi;
    public String $lng;//经度
    public String $total_size;
    public String $isEmulator;
    public String $referrer;
    public String $lat;//纬度
    /**
     * These two flags and $resume_from_background default to false, so an unset flag cannot be
     * told apart from a real false.
     */
    public boolean $is_first_day;
    public boolean $is_first_time;
    public String $is_root;
    public String $title;
    public String $screen_name;
    public String $category;
    public String $value;
    public String $package_name;
    public String $label;
    public String $imei;
    public String $network_type;
    public String $wifi_ssid;
    public String $wifi_bssid;
    public String $mac;
    public String $country_iso;

    public String $channel;//渠道
    public String $carrier;//运营商
    public String $ip;
    public String $remain_size;
    public boolean $resume_from_background;
    public String $event_duration;
    /**
     * Lacks the $ prefix the other properties use; its accessors follow the same plain pattern.
     */
    public String app_crashed_reason;

    public String getApp_crashed_reason() {
        return app_crashed_reason;
    }

    public void setApp_crashed_reason(String app_crashed_reason) {
        this.app_crashed_reason = app_crashed_reason;
    }
    public String get$action() {
        return $action;
    }

    public void set$action(String $action) {
        this.$action = $action;
    }

    public String get$app_key() {
        // Null or empty becomes "", so code reading the app key through this getter never sees
        // null.
        return TextUtils.isEmpty($app_key) ? "" : $app_key;
    }

    public void set$app_key(String $app_key) {
        this.$app_key = $app_key;
    }

    public String get$device_id() {
        // Returns the field as stored; null stays null, unlike the normalized getters.
        return $device_id;
    }

    public void set$device_id(String $device_id) {
        this.$device_id = $device_id;
    }

    public String get$app_version() {
        return $app_version;
    }

    public void set$app_version(String $app_version) {
        this.$app_version = $app_version;
    }

    public String get$manufacturer() {
        return $manufacturer;
    }

    public void set$manufacturer(String $manufacturer) {
        this.$manufacturer = $manufacturer;
    }

    public String get$lib() {
        return $lib;
    }

    public void set$lib(String $lib) {
        this.$lib = $lib;
    }

    public String get$lib_version() {
        return $lib_version;
    }

    public void set$lib_version(String $lib_version) {
        this.$lib_version = $lib_version;
    }

    public String get$model() {
        return $model;
    }

    public void set$model(String $model) {
        this.$model = $model;
    }

    public String get$os() {
        return $os;
    }

    public void set$os(String $os) {
        this.$os = $os;
    }

    public String get$os_version() {
        return $os_version;
    }

    public void set$os_version(String $os_version) {
        this.$os_version = $os_version;
    }

    public String get$screen_width() {
        return $screen_width;
    }

    public void set$screen_width(String $screen_width) {
        this.$screen_width = $screen_width;
    }

    public String get$screen_height() {
        return $screen_height;
    }

    public void set$screen_height(String $screen_height) {
        this.$screen_height = $screen_height;
    }

    public String get$wifi_ssid() {
        return $wifi_ssid;
    }

    public void set$wifi_ssid(String $wifi_ssid) {
        this.$wifi_ssid = $wifi_ssid;
    }

    public String get$wifi_bssid() {
        // Stored and returned as given; no format check on the BSSID is done here.
        return $wifi_bssid;
    }

    public void set$wifi_bssid(String $wifi_bssid) {
        this.$wifi_bssid = $wifi_bssid;
    }

    public String get$mac() {
        return $mac;
    }

    public void set$mac(String $mac) {
        this.$mac = $mac;
    }

    public String get$country_iso() {
        return $country_iso;
    }

    public void set$country_iso(String $country_iso) {
        this.$country_iso = $country_iso;
    }

    public String get$network_type() {
        return $network_type;
    }

    public void set$network_type(String $network_type) {
        this.$network_type = $network_type;
    }

    public String get$remain_size() {
        // TextUtils.isEmpty treats null and "" alike; any other value has every space removed, so
        // " 12.5 GB" becomes "12.5GB".
        return TextUtils.isEmpty($remain_size) ? "" : $remain_size.replace(" ", "");
    }

    public void set$remain_size(String $remain_size) {
        this.$remain_size = $remain_size;
    }

    public String get$total_size() {
        // Same rule as the remaining-size getter: null or empty gives "", and "64 GB" comes back
        // as "64GB".
        return TextUtils.isEmpty($total_size) ? "" : $total_size.replace(" ", "");
    }

    public void set$total_size(String $total_size) {
        this.$total_size = $total_size;
    }

    public String get$lng() {
        // Longitude is kept as text, so no numeric range is checked here.
        return $lng;
    }

    public void set$lng(String $lng) {
        this.$lng = $lng;
    }

    public String get$lat() {
        return $lat;
    }

    public void set$lat(String $lat) {
        this.$lat = $lat;
    }

    public boolean is$wifi() {
        // Boolean getters use the is prefix, matching bean naming for a primitive boolean.
        return $wifi;
    }

    public void set$wifi(boolean $wifi) {
        this.$wifi = $wifi;
    }

    public String get$imei() {
        return $imei;
    }

    public void set$imei(String $imei) {
        this.$imei = $imei;
    }

    public String get$isEmulator() {
        // Kept as a String rather than a boolean, with null or empty turned into "".
        return TextUtils.isEmpty($isEmulator)?"":$isEmulator;
    }

    public void set$isEmulator(String $isEmulator) {
        this.$isEmulator = $isEmulator;
    }

    public String get$is_root() {
        // Unlike the emulator flag, this String flag is returned raw and may be null.
        return $is_root;
    }

    public void set$is_root(String $is_root) {
        this.$is_root = $is_root;
    }

    public String get$referrer() {
        // A null or empty referrer reads as "".
        return TextUtils.isEmpty($referrer) ? "" : $referrer;
    }

    public void set$referrer(String $referrer) {
        this.$referrer = $referrer;
    }

    public String get$ip() {
        return $ip;
    }

    public void set$ip(String $ip) {
        this.$ip = $ip;
    }

    public String get$screen_name() {
        // The screen name is normalized to "" while the title below is returned raw.
        return TextUtils.isEmpty($screen_name) ? "" : $screen_name;
    }

    public void set$screen_name(String $screen_name) {
        this.$screen_name = $screen_name;
    }

    public String get$title() {
        return $title;
    }

    public void set$title(String $title) {
        this.$title = $title;
    }

    public boolean is$resume_from_background() {
        return $resume_from_background;
    }

    public void set$resume_from_background(boolean $resume_from_background) {
        this.$resume_from_background = $resume_from_background;
    }

    public boolean is$is_first_time() {
        return $is_first_time;
    }

    public void set$is_first_time(boolean $is_first_time) {
        this.$is_first_time = $is_first_time;
    }

    public String get$category() {
        return $category;
    }

    public void set$category(String $category) {
        this.$category = $category;
    }

    public String get$value() {
        return $value;
    }

    public void set$value(String $value) {
        this.$value = $value;
    }

    public boolean is$is_first_day() {
        // Independent of $is_first_time; nothing here keeps the two flags consistent.
        return $is_first_day;
    }

    public void set$is_first_day(boolean $is_first_day) {
        this.$is_first_day = $is_first_day;
    }

    public String get$package_name() {
        return $package_name;
    }

    public void set$package_name(String $package_name) {
        this.$package_name = $package_name;
    }

    public String get$label() {
        return $label;
    }

    public void set$label(String $label) {
        this.$label = $label;
    }

    public String get$channel() {
        return $channel;
    }

    public void set$channel(String $channel) {
        this.$channel = $channel;
    }

    public String get$carrier() {
        return $carrier;
    }

    public void set$carrier(String $carrier) {
        this.$carrier = $carrier;
    }

    public String get$event_duration() {
        // Duration is text here; null or empty gives "", and any other value, numeric or not,
        // passes through unchanged.
        return TextUtils.isEmpty($event_duration) ? "" : $event_duration;
    }

    public void set$event_duration(String $event_duration) {
        this.$event_duration = $event_duration;
    }

}
