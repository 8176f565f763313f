/*
 * Holds a flat record of app-start and session data in an older layout. It uses snake_case names
 * without the $ prefix, numeric ids and counters, float coordinates, and int flags where
 * AppStartBean uses booleans or strings. Every field is public and has a plain getter and setter
 * that store and return the value unchanged, with no null handling or validation. Primitive fields
 * start at 0 and String fields at null, so an unset value cannot be told apart from a real zero.
 */
package com.valvavia.analytics.android.sdk.mode;

import java.io.Serializable;

/**
 * Serializable without an explicit serialVersionUID, so the derived id changes whenever fields are
 * added, removed or retyped.
 */
public class AppStartBeanOld implements Serializable {
    /**
     * 用户ID
     */
    public int uid ;

    /**
     * 应用key
     */
    public String app_key;

    /**
     * 包名
     */
    public String app_package;

    /**
     * 客户端时间戳
     */
    public String createtime;

    /**
     * 接收时间
     */
    public long receive_time;

    /**
     * 国家区域
     */
    public String countryiso;

    /**
     * 运营商
     */
    public String carrie;

    /**
     * 连接方式
     */
    public String connection;

    /**
     * 是否从后台恢复
     */
    public int from_background;

    /**
     * 应用版本
     */
    public String app_version;

    /**
     * 渠道
     */
    public String orgchannel;

    /**
     * GPS纬度
     */
    public float lat;

    /**
     * GPS经度
     */
    public float lng;

    /**
     * SDK版本
     */
    public String sdk_ver;

    /**
     * IMEI
     */
    public String imei;


    /**
     * 设备ID  IDFA
     */
    public String idfa;

    /**
     * 设备ID
     */
    public String deviceid;

    /**
     * 设备品牌
     */
    public String dev_brand;

    /**
     * 设备型号
     */
    public String dev_model;

    /**
     * 分辨率
     */
    public String dev_resolution;


    /**
     * 操作系统
     */
    public String os;

    /**
     * 操作系统版本
     */
    public String os_version;

    /**
     * 是否获取ROOT
     */
    public int os_root;

    /**
     * 总内存大小
     */
    public String mem_total;

    /**
     * 已用内存
     */
    public String mem_used;


    /**
     * 是否模拟器
     */
    public int issimulator;

    /**
     * IP地址
     */
    public String ip;

    /**
     * 来源IP地址
     */
    public String source_ip;

    /**
     * 会话次数
     */
    public int sessioncount;
    /**
     * 会话ID
     */
    public int sessionid;
    /**
     * A plain int with no unit fixed here; it reads 0 both before it is set and when set to zero.
     */
    public int duration;
    /**
     * A numeric type code; this class checks no allowed values.
     */
    public int track_type;
    /**
     * 是否第一次使用
     */
    public int is_first_time;


    /**
     * MAC address text, stored exactly as set.
     */
    public String mac;

    /**
     * wifi BSSID
     */
    public String wifi_bssid;

    /**
     * wifi名称
     */
    public String wifi_ssid;


    public String getApp_key() {
        return app_key;
    }

    public void setApp_key(String app_key) {
        this.app_key = app_key;
    }

    public String getApp_package() {
        return app_package;
    }

    public void setApp_package(String app_package) {
        this.app_package = app_package;
    }

    /**
     * The client timestamp is text while receive_time is a long; nothing here converts between
     * them.
     */
    public String getCreatetime() {
        return createtime;
    }

    public void setCreatetime(String createtime) {
        this.createtime = createtime;
    }

    /**
     * Stays 0 until setReceive_time is called, since nothing else in this class assigns it.
     */
    public long getReceive_time() {
        return receive_time;
    }

    public void setReceive_time(long receive_time) {
        this.receive_time = receive_time;
    }

    public String getCountryiso() {
        return countryiso;
    }

    public void setCountryiso(String countryiso) {
        this.countryiso = countryiso;
    }

    public String getCarrie() {
        return carrie;
    }

    public void setCarrie(String carrie) {
        this.carrie = carrie;
    }

    public String getConnection() {
        return connection;
    }

    public void setConnection(String connection) {
        this.connection = connection;
    }

    /**
     * An int flag rather than a boolean, so values other than 0 and 1 are accepted unchecked.
     */
    public int getFrom_background() {
        return from_background;
    }

    public void setFrom_background(int from_background) {
        this.from_background = from_background;
    }

    public String getApp_version() {
        return app_version;
    }

    public void setApp_version(String app_version) {
        this.app_version = app_version;
    }

    public String getOrgchannel() {
        return orgchannel;
    }

    public void setOrgchannel(String orgchannel) {
        this.orgchannel = orgchannel;
    }

    /**
     * A float keeps about seven significant digits, so a latitude such as 39.9087243 comes back
     * only within about 0.000002 of it, not exact.
     */
    public float getLat() {
        return lat;
    }

    public void setLat(float lat) {
        this.lat = lat;
    }

    /**
     * The same float limit applies to longitude: near 116 the step between floats is about
     * 0.0000076, so digits beyond the fifth decimal place are not kept.
     */
    public float getLng() {
        return lng;
    }

    public void setLng(float lng) {
        this.lng = lng;
    }

    public String getSdk_ver() {
        return sdk_ver;
    }

    public void setSdk_ver(String sdk_ver) {
        this.sdk_ver = sdk_ver;
    }

    public String getImei() {
        return imei;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }

    /**
     * Stored alongside deviceid; neither setter touches the other field.
     */
    public String getIdfa() {
        return idfa;
    }

    public void setIdfa(String idfa) {
        this.idfa = idfa;
    }

    public String getDeviceid() {
        return deviceid;
    }

    public void setDeviceid(String deviceid) {
        this.deviceid = deviceid;
    }

    public String getDev_brand() {
        return dev_brand;
    }

    public void setDev_brand(String dev_brand) {
        this.dev_brand = dev_brand;
    }

    public String getDev_model() {
        return dev_model;
    }

    public void setDev_model(String dev_model) {
        this.dev_model = dev_model;
    }

    public String getDev_resolution() {
        return dev_resolution;
    }

    public void setDev_resolution(String dev_resolution) {
        this.dev_resolution = dev_resolution;
    }

    public String getOs() {
        return os;
    }

    public void setOs(String os) {
        this.os = os;
    }

    public String getOs_version() {
        return os_version;
    }

    public void setOs_version(String os_version) {
        this.os_version = os_version;
    }

    /**
     * An int flag; nonzero values are not normalized to 1.
     */
    public int getOs_root() {
        return os_root;
    }

    public void setOs_root(int os_root) {
        this.os_root = os_root;
    }

    /**
     * Memory sizes are text, so units and formatting are whatever the caller passes; unlike
     * AppStartBean's size getters, spaces are not stripped.
     */
    public String getMem_total() {
        return mem_total;
    }

    public void setMem_total(String mem_total) {
        this.mem_total = mem_total;
    }

    public String getMem_used() {
        return mem_used;
    }

    public void setMem_used(String mem_used) {
        this.mem_used = mem_used;
    }

    /**
     * An int flag returned as stored, including values outside 0 and 1.
     */
    public int getIssimulator() {
        return issimulator;
    }

    public void setIssimulator(int issimulator) {
        this.issimulator = issimulator;
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    /**
     * The count and the id are independent ints; nothing here increments or links them.
     */
    public int getSessioncount() {
        return sessioncount;
    }

    public void setSessioncount(int sessioncount) {
        this.sessioncount = sessioncount;
    }

    public int getSessionid() {
        return sessionid;
    }

    public void setSessionid(int sessionid) {
        this.sessionid = sessionid;
    }

    /**
     * Returns the stored int unchanged; no unit conversion happens in this getter.
     */
    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public int getTrack_type() {
        return track_type;
    }

    public void setTrack_type(int track_type) {
        this.track_type = track_type;
    }

    /**
     * An int flag where AppStartBean holds a primitive boolean; moving between them needs explicit
     * code such as value ? 1 : 0.
     */
    public int getIs_first_time() {
        return is_first_time;
    }

    public void setIs_first_time(int is_first_time) {
        this.is_first_time = is_first_time;
    }

    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public String getWifi_bssid() {
        return wifi_bssid;
    }

    public void setWifi_bssid(String wifi_bssid) {
        this.wifi_bssid = wifi_bssid;
    }

    /**
     * Returns the SSID text as stored, or null if it was never set.
     */
    public String getWifi_ssid() {
        return wifi_ssid;
    }

    public void setWifi_ssid(String wifi_ssid) {
        this.wifi_ssid = wifi_ssid;
    }

    /**
     * uid starts at 0 until set, so 0 is also the unset value.
     */
    public int getUid() {
        return uid;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    /**
     * source_ip is separate from ip; setting one leaves the other as it was.
     */
    public String getSource_ip() {
        return source_ip;
    }

    public void setSource_ip(String source_ip) {
        this.source_ip = source_ip;
    }
}
