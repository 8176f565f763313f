/*
 * Packages a page view for reporting in two parts: a CommPropertyH5Bean for common properties and
 * a SpecificProperty holding the visit's own timing, codes, titles and URLs. Both parts start null
 * and are set through plain accessors.
 */
package com.valvavia.analytics.android.sdk.mode;

import java.io.Serializable;

/**
 * 页面浏览信息
 */
public class PageviewReportH5Bean implements Serializable {
    public CommPropertyH5Bean commProperty;
    /**
     * Null until setSpecificProperty is called; the getter returns it without creating one.
     */
    public SpecificProperty specificProperty;

    public CommPropertyH5Bean getCommProperty() {
        return commProperty;
    }

    public void setCommProperty(CommPropertyH5Bean commProperty) {
        this.commProperty = commProperty;
    }

    public SpecificProperty getSpecificProperty() {
        return specificProperty;
    }

    public void setSpecificProperty(SpecificProperty specificProperty) {
        this.specificProperty = specificProperty;
    }

    /**
     * Mirrors PageViewBean's visit fields but keeps page_code and referrer_code as Strings, so a
     * long code such as 42 must be turned into "42" before it can be stored here.
     */
    public static class SpecificProperty implements Serializable {
        /**
         * The timing fields are longs that start at 0; duration is not derived from enter_time and
         * leave_time in this class.
         */
        public long duration;
        public long enter_time;
        public long leave_time;
        public String page_code;
        public String page_title;
        public String page_url;
        public String referrer_code;
        public String referrer_title;
        public String referrer_url;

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

        public long getLeave_time() {
            return leave_time;
        }

        public void setLeave_time(long leave_time) {
            this.leave_time = leave_time;
        }

        /**
         * Returns the code text as set, or null if it was never set.
         */
        public String getPage_code() {
            return page_code;
        }

        public void setPage_code(String page_code) {
            this.page_code = page_code;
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

        public String getReferrer_code() {
            // The referrer code is text, with no check that it matches any page_code.
            return referrer_code;
        }

        public void setReferrer_code(String referrer_code) {
            this.referrer_code = referrer_code;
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


}
