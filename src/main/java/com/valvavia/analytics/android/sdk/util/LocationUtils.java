/*
 * Shared stateless instance. Only getCountry varies: it reads the default Locale's country code on
 * each call, so it follows locale changes.
 */
package com.valvavia.analytics.android.sdk.util;

import java.util.Locale;

/**
 * The region the records carry. The app asks for no location permission, so longitude and latitude
 * stay 0 and the country is the one of the device's locale; province and city stay empty.
 */
public class LocationUtils {
    private static final LocationUtils INSTANCE = new LocationUtils();

    public static LocationUtils getInstance() {
        return INSTANCE;
    }

    public double getLongitude() {
        return 0;
    }

    public double getLatitude() {
        return 0;
    }

    public String getCountry() {
        return Locale.getDefault().getCountry();
    }

    public String getProvince() {
        return "";
    }

    public String getCity() {
        return "";
    }
}
