/*
 * Describes the data collection library behind an event: method, type, version, detail and host
 * app version. Each is a public String with a raw getter and setter.
 */
package com.valvavia.analytics.android.sdk.mode;

import java.io.Serializable;

/**
 * 记录事件所属的库
 */

public class LibBean implements Serializable {
    /**
     * 数据采集库的方法
     */
    public String $lib_method;

    /**
     * 数据采集库的类型
     */
    public String $lib;

    /**
     * 数据采集库的版本
     */
    public String $lib_version;

    /***
     * 数据采集库的详细信息
     */
    public String $lib_detail;

    /**
     * 主程序的版本
     */
    public String $app_version;

    /**
     * Returns null until set; no getter here supplies a default.
     */
    public String get$lib_method() {
        return $lib_method;
    }

    public void set$lib_method(String $lib_method) {
        this.$lib_method = $lib_method;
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

    public String get$lib_detail() {
        return $lib_detail;
    }

    public void set$lib_detail(String $lib_detail) {
        this.$lib_detail = $lib_detail;
    }

    public String get$app_version() {
        // Uses the same names as AppStartBean's $lib, $lib_version and $app_version fields, but
        // nothing in these classes copies values between them.
        return $app_version;
    }

    public void set$app_version(String $app_version) {
        this.$app_version = $app_version;
    }
}
