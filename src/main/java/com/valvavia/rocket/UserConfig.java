/*
 * Process-wide static store for the current session's identity and VPN line settings. SpeedModule
 * writes it during a speedup and reads it when building service intents and server requests.
 * Fields hold "" or 0 until set.
 */
package com.valvavia.rocket;

import java.net.NetworkInterface;
import java.util.Collections;
import java.util.List;

public class UserConfig {
    /**
     * Sent as channelId in the speed API requests.
     */
    public static String strQd = "2000";
    private static String strServerIp = "";
    private static int nServerPort;
    private static String strName = "";
    private static String strUser = "";
    private static String strPassword= "";
    private static String strPacketName="";
    private static String strSession = "";
    private static String strTicket = "";
    private static String strMac = "";

    /**
     * Computes the MAC of the interface named wlan0 once and caches it. If wlan0 has no hardware
     * address it returns null without caching. It returns "" when no wlan0 exists or an exception
     * occurs, so the next call tries again.
     */
    public static String getMac() {
        if(strMac.isEmpty()) {
            try {
                List<NetworkInterface> all = Collections.list(NetworkInterface.getNetworkInterfaces());
                for (NetworkInterface nif : all) {
                    if (!nif.getName().equalsIgnoreCase("wlan0")) {
                        continue;
                    }
                    byte[] macBytes = nif.getHardwareAddress();
                    if (macBytes == null) {
                        return null;
                    }

                    StringBuilder macText = new StringBuilder();
                    for (byte b : macBytes) {
                        // Formatting a Byte with %02X yields its unsigned two-digit value, so 0x0A
                        // then -85 produces "0A:AB:".
                        macText.append(String.format("%02X:", b));
                    }

                    // Removes the trailing colon, so "0A:AB:" becomes "0A:AB".
                    if (macText.length() > 0) {
                        macText.deleteCharAt(macText.length() - 1);
                    }
                    strMac =  macText.toString();
                    return strMac;
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return strMac;
    }

    public static String getName() {
        return strName;
    }

    public static void setName(String strName) {
        UserConfig.strName = strName;
    }

    public static String getSession() {
        return strSession;
    }

    public static void setSession(String strSession) {
        UserConfig.strSession = strSession;
    }

    public static String getTicket() {
        return strTicket;
    }

    public static void setTicket(String strTicket) {
        UserConfig.strTicket = strTicket;
    }



    public static String getQdId()
    {
        return UserConfig.strQd;
    }

    public static String getUser() {
        return strUser;
    }

    public static void setUser(String strUser) {
        UserConfig.strUser = strUser;
    }

    public static String getPassword() {
        return strPassword;
    }

    public static void setPassword(String strPassword) {
        UserConfig.strPassword = strPassword;
    }

    public static String getPacketName() {
        return strPacketName;
    }

    public static void setPacketName(String strPacketName) {
        UserConfig.strPacketName = strPacketName;
    }

    public static String getServerIp() {
        return strServerIp;
    }

    public static void setServerIp(String strServerIp) {
        UserConfig.strServerIp = strServerIp;
    }

    public static int getServerPort() {
        return nServerPort;
    }

    public static void setServerPort(int nServerPort) {
        UserConfig.nServerPort = nServerPort;
    }
}
