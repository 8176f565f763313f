/*
 * Lets the JavaScript side launch installed games and ask whether games are installed or need an
 * update. Results never come back as return values: each check emits a device event
 * (checkGameResult, checkListGame or showloading) through sendEventToRn, and the JavaScript side
 * must listen for it by name. Install state per game id lives in the shared InstallData store,
 * where a detected install writes 0; other stored values are reported by checkGame as the result
 * code and collapsed to 1 or 2 by checkListGame. Exceptions inside the exposed methods are logged
 * and swallowed, so a failed call may end without any event.
 */
package com.valvavia.rocket;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.valvavia.rocket.System.InstallData;
import com.valvavia.rocket.util.MLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GameModule extends ReactContextBaseJavaModule {

    private ReactApplicationContext mContext;

    public GameModule(ReactApplicationContext reactContext) {
        super(reactContext);
        mContext = reactContext;
    }

    @Override
    public String getName() {
        // The name the JavaScript side uses to look up this module; renaming it breaks every JS
        // caller.
        return "GameModule";
    }

    /**
     * Starts the launcher activity className of packageName if the package is installed, otherwise
     * emits showloading with errCode 1 for gameId; with no current activity nothing is started and
     * no event is sent.
     */
    @ReactMethod
    public void callGame(String packageName, String className, Integer gameId){
        try{
            MLog.i("游戏调起参数startParam="+packageName+"&"+className);
            boolean isInstalled = isAvilible(mContext,packageName);
            if(isInstalled){
                //已安装开启
                MLog.i("手机上游戏已安装，进行游戏调起操作packageName="+packageName);
                Activity activity = mContext.getCurrentActivity();
                if(activity != null){
                    Intent intent = new Intent(Intent.ACTION_MAIN);
                    intent.addCategory(Intent.CATEGORY_LAUNCHER);
                    ComponentName componentName = new ComponentName(packageName,className);
                    intent.setComponent(componentName);
                    // FLAG_ACTIVITY_NEW_TASK puts the game in its own task rather than this app's
                    // task.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    activity.startActivity(intent);
                }
            }
            else{
                //未安装开下载
                showLoading(1,"游戏可能被卸载，请停止加速后重新安装",gameId);
                MLog.i("游戏未安装，进行应用市场下载安装packageName="+packageName);
            }
        }catch (Exception e){
            MLog.e("启动游戏出现异常"+e.getMessage());
        }
    }

    /**
     * Emits checkGameResult with 0 if installed, 1 if not installed and no non-zero state is
     * stored, otherwise the stored value itself, e.g. stored 2 gives errCode 2.
     */
    @ReactMethod
    public void checkGame(String packageName, String className, Integer gameId){
        try{
            MLog.i("游戏检测参数startParam="+packageName+"&"+className);
            boolean isInstalled = isAvilible(mContext,packageName);
            if (isInstalled){
                // Resetting to 0 means a later uninstall is reported as 1, not as a stale pending
                // state.
                InstallData.getInstance().put(gameId,0);
                checkGameResult(0,"手机上已安装该游戏",gameId);
            }
            else{
                Integer igame = InstallData.getInstance().get(gameId);
                if (igame == null || igame == 0){
                    checkGameResult(1,"手机上尚未安装该游戏",gameId);
                    return;
                }
                checkGameResult(igame,"待安装或安装中",gameId);
            }
        }catch (Exception e){
            MLog.e("启动游戏出现异常"+e.getMessage());
        }
    }

    /**
     * Emits one checkListGame event with errCode 0, msg success and the array from checkArray;
     * each entry must carry processName, gameId and ver.
     */
    @ReactMethod
    public void checkListGame(ReadableArray listGame){
        try {
            MLog.i("批量检测参数listGame="+listGame.toString());
            WritableArray array = checkArray(mContext,listGame);
            WritableMap map = Arguments.createMap();
            map.putInt("errCode",0);
            map.putString("msg","success");
            map.putArray("data",array);
            this.sendEventToRn("checkListGame",map);
        }catch (Exception e){
            MLog.e("批量检测游戏出现异常"+e.getMessage());
        }
    }

    /**
     * Scans every installed package, including ones without a launcher entry, so it can answer
     * true where checkArray's launcher-based scan finds nothing.
     */
    private boolean isAvilible(Context context,String packageName){
        final PackageManager packageManager = context.getPackageManager();//获取packagemanager
        List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);//获取所有已安装程序的包信息
        List<String> pName = new ArrayList<String>();//用于存储所有已安装程序的包名
        //从pinfo中将包名字逐一取出，压入pName list中
        if(pinfo != null){
            for(int i = 0; i < pinfo.size(); i++){
                String pn = pinfo.get(i).packageName;
                pName.add(pn);
            }
        }
        return pName.contains(packageName);//判断pName中是否有目标程序的包名，有TRUE，没有FALSE
    }

    //批量检测游戏是否安装
    private WritableArray checkArray(Context context_,ReadableArray listGame){
        // Builds a package-to-versionName map from launcher activities only, then emits per
        // requested game its gameId, install (0 installed, 1 not installed, 2 stored pending
        // state) and needUpdate.
        final PackageManager pm = context_.getPackageManager();//获取packagemanager
        final Intent mainIntent = new Intent(Intent.ACTION_MAIN);
        mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        List<ResolveInfo> appList = pm.queryIntentActivities(mainIntent, 0);
        WritableArray listResult = Arguments.createArray();
        Map<String, String> map = new HashMap<>();
        if(appList != null){
            for(int i=0; i<appList.size(); i++) {
                String Activity = appList.get(i).activityInfo.name;
                String packageName = appList.get(i).activityInfo.packageName;
                // Stays empty when the package lookup fails; that, like a null versionName, later
                // yields needUpdate false.
                String packageVersionName ="";
                try {
                    PackageInfo packageInfo = context_.getPackageManager().getPackageInfo(packageName,0);
                    packageVersionName = packageInfo.versionName;
                }catch (PackageManager.NameNotFoundException e){
                }
                map.put(packageName,packageVersionName);
            }
        }
        for(int i = 0; i<listGame.size(); i++){
            ReadableMap game = listGame.getMap(i);
            WritableMap mapGame = Arguments.createMap();
            String processName = game.getString("processName");
            // Matched against package names, so the JS side must send the package name in
            // processName.
            boolean isInstalled = map.containsKey(processName);
            Integer iInstall = 1;
            boolean bUpdate = false;
            Integer gameId = game.getInt("gameId");
            String ver = game.getString("ver");
            mapGame.putInt("gameId",gameId);
            if (isInstalled){
                iInstall = 0;
                InstallData.getInstance().put(gameId,0);
                String packageVersionName = map.get(processName);
                // needUpdate is true only when a known version differs exactly from ver, e.g.
                // installed 1.2.0 against ver 1.3.0.
                if (packageVersionName == null || packageVersionName.length()<=0){
                    bUpdate = false;
                }
                else if (packageVersionName.equals(ver)){
                    bUpdate = false;
                }
                else bUpdate = true;
            }
            else{
                Integer igame = InstallData.getInstance().get(gameId);
                // No entry, 0 or 1 all mean not installed; any other stored value, e.g. 3, is
                // reported as 2.
                if (igame == null || igame == 1 || igame == 0) iInstall = 1;
                else iInstall = 2;
            }
            mapGame.putInt("install",iInstall);
            mapGame.putBoolean("needUpdate",bUpdate);
            listResult.pushMap(mapGame);
        }
        return listResult;
    }

    /**
     * putInt unboxes gameId, so a null id throws before the showloading event is sent.
     */
    public void showLoading(int errCode, String msg, Integer gameId){
        WritableMap data = Arguments.createMap();
        data.putInt("errCode",errCode);
        data.putString("msg",msg);
        data.putInt("gameId",gameId);
        sendEventToRn("showloading",data);
    }
    public void checkGameResult(int errCode, String msg, Integer gameId){
        WritableMap data = Arguments.createMap();
        data.putInt("errCode",errCode);
        data.putString("msg",msg);
        data.putInt("gameId",gameId);
        sendEventToRn("checkGameResult",data);
    }
    /**
     * Emits data under functionName on the device event emitter; skipped with a log if no React
     * context was given.
     */
    public void sendEventToRn(String functionName, WritableMap data) {
        if(mContext == null) {
            MLog.e( "ReactContext is null");
            return;
        }
        mContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class).emit(functionName, data);
    }

}
