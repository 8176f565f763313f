/*
 * Holds production and test base URLs for two services; each getter returns the test URL while
 * isDebug is true.
 */
package com.valvavia.rocket;

public class DomainConfig {

    private static String speedDomain = "https://accel.service.example";
    private static String speedTestDomain = "http://10.0.4.68:9094";
    private static String vpnDomain = "https://gateway.service.example";
    private static String vpnTestDomain = "http://10.0.4.68:9077";
    /**
     * Read on every getter call, so changing it affects later lookups only, not URLs a caller
     * already holds.
     */
    public static boolean isDebug = false;

    public static String getSpeedDomain(){
        if (isDebug) return speedTestDomain;
        return speedDomain;
    }
    public static String getVpnDomain(){
        if (isDebug) return vpnTestDomain;
        return vpnDomain;
    }

}
