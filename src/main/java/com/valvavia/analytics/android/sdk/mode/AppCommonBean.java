/*
 * appBaseBeanV2 is created with the bean, so getAppBaseBeanV2 returns an object ready to fill.
 * type and event start null until set.
 */
package com.valvavia.analytics.android.sdk.mode;

/**
 * A common event: its type and name, and the record that is sent (created with the bean).
 */
public class AppCommonBean {
    public String type;
    public String event;
    public AppBaseBeanV2 appBaseBeanV2 = new AppBaseBeanV2();

    public AppBaseBeanV2 getAppBaseBeanV2() {
        return appBaseBeanV2;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setEvent(String event) {
        this.event = event;
    }
}
