/*
 * Checks with a server, on a timer, whether the stored login is still valid, and when the server
 * answers false it wipes the stored preferences and sends a "checkOut" event to JS. The first
 * getInstance call records the React context and builds the object, and its constructor schedules
 * a Timer that first fires after 10 seconds and then every 3 minutes. Each tick does work only
 * while the static isStart flag is true; SystemModule sets that flag in login and systemStart and
 * clears it in logout. The work reads userId, mobile and code from the same preferences file
 * SystemModule writes, signs them with a timestamp, and sends them in a GET request.
 */
package com.valvavia.rocket.System;

import android.content.Context;
import android.content.SharedPreferences;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.valvavia.rocket.DomainConfig;
import com.valvavia.rocket.util.HttpUtil;
import com.valvavia.rocket.util.MLog;
import com.valvavia.rocket.util.SignUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class OnlineCheck {
    private static volatile OnlineCheck install = null;

    private CheckTask checkTask;

    private Timer timer;

    private TimerTask task;

    public static boolean isStart = false;

    /**
     * Written by getInstance only while no instance exists, so once the object is built, contexts
     * passed later are ignored.
     */
    private static ReactApplicationContext mContext;

    /**
     * Read once, when the class is first initialised, and reused by every tick after that.
     */
    private static String CHECK_URL = DomainConfig.getVpnDomain();

    public static OnlineCheck getInstance(ReactApplicationContext context){
        if(install == null){
            mContext = context;
            synchronized (OnlineCheck.class){
                if(install == null){
                    install = new OnlineCheck();
                }
            }
        }
        return install;
    }

    public OnlineCheck(){
        checkTask = new CheckTask();
        // Runs on the calling thread rather than a new one; it only creates and schedules the
        // timer, so the constructor returns at once.
        checkTask.run();
    }

    private class CheckTask implements Runnable{
        @Override
        public void run() {
            MLog.i("OnlineCheck-CheckTask");
            task =  new TimerTask() {
                @Override
                public void run() {
                    // The timer keeps firing after logout; this flag alone decides whether a tick
                    // sends a request.
                    if(OnlineCheck.isStart){
                        MLog.i("OnlineCheck-CheckTask-run-----");
                        action();
                    }
                }
            };

            timer = new Timer();
            // The first tick comes 10,000 ms after scheduling, then one every 180,000 ms.
            timer.schedule(task, 10 * 1000,3 * 60 * 1000);//3min
        }
    }

    private void action(){
        try {
            SharedPreferences pref = mContext.getSharedPreferences("com.valvavia.rocket.data", Context.MODE_PRIVATE);

            String userId = pref.getString("userId", "");
            String mobile = pref.getString("mobile", "");
            String code = pref.getString("code", "");

            // Skips the request when any of the three values is empty, e.g. after logout or a
            // failed check has cleared the preferences.
            if(!userId.isEmpty() && !mobile.isEmpty() && !code.isEmpty()){
                long time = System.currentTimeMillis();

                Map<String, String> param = new HashMap<>();
                param.put("userId", userId);
                param.put("mobile", mobile);
                param.put("code", code);
                param.put("timestamp", String.valueOf(time));

                // The same timestamp string goes into the parameters and is passed as the second
                // argument to the signing call.
                String sign = SignUtil.buildSign4String(param, String.valueOf(time));
                param.put("sign", sign);
                String str =  HttpUtil.sendGet(CHECK_URL + "/api/mg/checkLogin", param, "UTF-8");
                JSONObject jsonObject = new JSONObject(str);
                boolean result = jsonObject.getBoolean("result");
                // Only a false result does anything; after the clear, later ticks skip the request
                // until login stores the values again.
                if(!result){
                    pref.edit().clear().commit();
                    WritableMap map = Arguments.createMap();
                    map.putBoolean("result",result);
                    map.putString("message",jsonObject.getString("message"));
                    mContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class).emit("checkOut", map);
                }
            }
        }catch (Exception e){
            // Any failure here, such as a network error, a body that isn't JSON, or a missing
            // "result" key, is logged and ends this tick only; the timer keeps running.
            MLog.e("check异常"+e.getMessage());
        }

    }
}
