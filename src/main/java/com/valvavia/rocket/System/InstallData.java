/*
 * Keeps one shared map from game id to an install state code, reached through a lazily created
 * instance; the map is static, so every instance reads and writes the same entries.
 */
package com.valvavia.rocket.System;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class InstallData {
    public static final int  INSTALLED = 0;
    public static final  int INSTALL = 1;
    public static final int INSTALLING = 2;

    private static InstallData installData;

    private static Map<Integer,Integer> installing = new ConcurrentHashMap<>();

    public static InstallData getInstance(){
        if(installData == null) {
            installData = new InstallData();
        }
        return installData;
    }

    /**
     * Returns null for an id that was never put.
     */
    public Integer get(Integer id){
        return installing.get(id);
    }

    public void put(Integer id,Integer value){
        installing.put(id,value);
    }

}
