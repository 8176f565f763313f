/*
 * Mutable record with public fields plus setters, filled field by field before it is sent. Text
 * fields default to empty strings and numbers to zero, so a record with no setter calls still has
 * no null fields. It implements Serializable and holds nothing but values, with no checks or
 * derived fields.
 */
package com.valvavia.analytics.android.sdk.mode;

import java.io.Serializable;

/**
 * One record of the v2 JSON body; the field names are the names sent (Gson). Text fields start
 * empty, since RequestClient URL-encodes some of them.
 */
public class AppBaseBeanV2 implements Serializable {
    /**
     * event_time is the only long; the ints below hold whole numbers and the doubles default to
     * 0.0.
     */
    public long event_time;
    public String uid = "";
    public String sessionid = "";
    public String sdk_version = "";
    public String product_id = "";
    public String app_version = "";
    public String app_package = "";
    public String screen_width = "";
    public String screen_height = "";
    public String os = "";
    public String os_version = "";
    /**
     * os_root and is_simulator default to 0. customizeReport computes its $is_root and $isEmulator
     * properties as 1 or 0.
     */
    public int os_root;
    public int is_simulator;
    public String brand = "";
    public String model = "";
    public String ip = "";
    /**
     * LocationUtils returns 0 for both longitude and latitude, so these hold 0 whether or not they
     * are set from it.
     */
    public double longitude;
    public double latitude;
    public String country = "";
    public String province = "";
    public String city = "";
    public String network_type = "";
    public String carrier = "";
    public int is_first_day;
    /**
     * Holds JSON as text, as customizeReport builds it.
     */
    public String event_properties = "";

    /**
     * Setters are plain assignments with no checks; passing null replaces the empty default with
     * null.
     */
    public void setEvent_time(long event_time) {
        this.event_time = event_time;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setSessionid(String sessionid) {
        this.sessionid = sessionid;
    }

    public void setSdk_version(String sdk_version) {
        this.sdk_version = sdk_version;
    }

    public void setProduct_id(String product_id) {
        this.product_id = product_id;
    }

    public void setApp_version(String app_version) {
        this.app_version = app_version;
    }

    public void setApp_package(String app_package) {
        this.app_package = app_package;
    }

    public void setScreen_width(String screen_width) {
        this.screen_width = screen_width;
    }

    public void setScreen_height(String screen_height) {
        this.screen_height = screen_height;
    }

    public void setOs(String os) {
        this.os = os;
    }

    public void setOs_version(String os_version) {
        this.os_version = os_version;
    }

    public void setOs_root(int os_root) {
        this.os_root = os_root;
    }

    public void setIs_simulator(int is_simulator) {
        this.is_simulator = is_simulator;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    /**
     * Getters exist only for country, province, city, carrier and event_properties; the other
     * fields are read directly.
     */
    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setNetwork_type(String network_type) {
        this.network_type = network_type;
    }

    public String getCarrier() {
        return carrier;
    }

    public void setCarrier(String carrier) {
        this.carrier = carrier;
    }

    public void setIs_first_day(int is_first_day) {
        this.is_first_day = is_first_day;
    }

    public String getEvent_properties() {
        return event_properties;
    }

    public void setEvent_properties(String event_properties) {
        this.event_properties = event_properties;
    }
}
