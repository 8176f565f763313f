/*
 * Wraps one tracked event: anonymous and login identities, a session id, a type and event name, a
 * millisecond timestamp, an AppStartBean of properties and a LibBean for the collecting library.
 * The two identity getters turn null or empty into ""; the others return fields raw.
 */
package com.valvavia.analytics.android.sdk.mode;

import android.text.TextUtils;

import java.io.Serializable;

public class EventBean implements Serializable {

    /**
     * 用户身份：匿名身份 + 登录用户身份
     */

    /**
     * 匿名身份
     */
    public String distinct_id;

    /**
     * 登录用户身份
     */
    public String loginId;

    /**
     * A primitive int, so it reads 0 both before setSessionId and for a real session 0.
     */
    public int sessionId;

    /**
     * 事件类型
     */
    public String type;

    /***
     * 事件产生的毫秒级时间戳
     */
    public long time;

    /**
     * Starts at 0 and changes only through the setter or direct field access.
     */
    public long _flush_time = 0;

    /**
     * Defaults to 0 like the flush time; no sequence is assigned in this class.
     */
    public int _track_id = 0;

    public long get_flush_time() {
        return _flush_time;
    }

    public void set_flush_time(long _flush_time) {
        this._flush_time = _flush_time;
    }

    public int get_track_id() {
        return _track_id;
    }

    public void set_track_id(int _track_id) {
        this._track_id = _track_id;
    }

    public int getSessionId() {
        return sessionId;
    }

    public void setSessionId(int sessionId) {
        this.sessionId = sessionId;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * 事件名称
     */
    public String event;

    /**
     * 事件属性
     */
    public AppStartBean properties;

    /**
     * 事件所属的库
     */
    public LibBean lib;

    public String getDistinct_id() {
        return TextUtils.isEmpty(distinct_id) ? "" : distinct_id;
    }

    public void setDistinct_id(String distinct_id) {
        this.distinct_id = distinct_id;
    }

    public String getLoginId() {
        // Null or empty becomes "", so an anonymous-only event reads an empty login id, never
        // null.
        return TextUtils.isEmpty(loginId) ? "" : loginId;
    }

    public void setLoginId(String loginId) {
        this.loginId = loginId;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public String getEvent() {
        return event;
    }

    public void setEvent(String event) {
        this.event = event;
    }

    public AppStartBean getProperties() {
        // Returns the held AppStartBean reference itself, not a copy, so edits through it change
        // this event.
        return properties;
    }

    public void setProperties(AppStartBean properties) {
        this.properties = properties;
    }

    public LibBean getLib() {
        return lib;
    }

    public void setLib(LibBean lib) {
        this.lib = lib;
    }
}
