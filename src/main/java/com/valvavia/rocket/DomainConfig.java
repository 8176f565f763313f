package com.valvavia.rocket;

public class DomainConfig {

    private static String speed_ = "https://accel.service.example";
    private static String speed_test = "http://10.0.4.68:9094";
    private static String vpn_ = "https://gateway.service.example";
    private static String vpn_test = "http://10.0.4.68:9077";
    /**
     * Read on every getter call, so changing it only affects later lookups; a host already
     * captured elsewhere keeps its old value.
     */
    public static boolean isDebug = false;

    public static String getSpeedDomain(){
        if (isDebug) return speed_test;
        return speed_;
    }
    public static String getVpnDomain(){
        if (isDebug) return vpn_test;
        return vpn_;
    }

}
