/*
 * Tracks one page visit: the titles and URLs of the page and its referrer, enter and leave times,
 * a duration, a first-visit flag and numeric codes that tie a visit to the one before it. Unlike
 * the other beans, it does not implement Serializable.
 */
package com.valvavia.analytics.android.sdk.mode;

public class PageViewBean {

    public String page_title;
    public String page_url;
    public String referrer_title;
    public String referrer_url;
    public long enter_time;
    public long leave_time;
    /**
     * Stored on its own; nothing here keeps it equal to leave_time minus enter_time, which for
     * enter 1000 and leave 4500 would be 3500.
     */
    public long duration;
    /**
     * An int flag, 0 until set.
     */
    public int is_first_time;
    public long page_code = 0;  //标识同一个url页面的多次访问唯一
    /**
     * Defaults to 0, which is also what a visit reads when no previous page code was set.
     */
    public long referrer_code = 0 ; //标记上一个页面的code;
    /**
     * Has no default other than 0 and is never incremented here, so it reads 0 until set.
     */
    public long page_seq;

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public long getEnter_time() {
        return enter_time;
    }

    public void setEnter_time(long enter_time) {
        this.enter_time = enter_time;
    }

    public int getIs_first_time() {
        return is_first_time;
    }

    public void setIs_first_time(int is_first_time) {
        this.is_first_time = is_first_time;
    }

    public long getLeave_time() {
        return leave_time;
    }

    public void setLeave_time(long leave_time) {
        this.leave_time = leave_time;
    }

    public long getPage_seq() {
        return page_seq;
    }

    public void setPage_seq(long page_seq) {
        this.page_seq = page_seq;
    }

    public long getPage_code() {
        return page_code;
    }

    public void setPage_code(long page_code) {
        this.page_code = page_code;
    }

    public long getReferrer_code() {
        return referrer_code;
    }

    public void setReferrer_code(long referrer_code) {
        this.referrer_code = referrer_code;
    }

    public String getPage_title() {
        return page_title;
    }

    public void setPage_title(String page_title) {
        this.page_title = page_title;
    }

    public String getPage_url() {
        return page_url;
    }

    public void setPage_url(String page_url) {
        this.page_url = page_url;
    }

    public String getReferrer_title() {
        return referrer_title;
    }

    public void setReferrer_title(String referrer_title) {
        this.referrer_title = referrer_title;
    }

    public String getReferrer_url() {
        return referrer_url;
    }

    public void setReferrer_url(String referrer_url) {
        this.referrer_url = referrer_url;
    }


}
