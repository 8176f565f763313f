/*
 * A React Native module, exposed as "SystemModule", that installs game packages, stores login
 * credentials and starts the online check, forwards analytics login, logout and custom reports,
 * and answers channel and debug queries. Most results go back to JS as device events
 * ("installError", "systemResult", "callChannelId"); only call answers through a callback.
 * installApk checks the file and the free space, marks the game INSTALLING in InstallData, and
 * hands the work to IApkInstaller on a single-thread executor. IApkInstaller then marks the game
 * INSTALL and starts either the system package installer or the XAPK installer. login and
 * systemStart write the three preference keys that OnlineCheck reads.
 */
package com.valvavia.rocket.System;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.valvavia.analytics.android.sdk.ValvaviaDataAPI;
import com.valvavia.rocket.DomainConfig;
import com.valvavia.rocket.Downloader.DownloadManager;
import com.valvavia.rocket.UserConfig;
import com.valvavia.rocket.util.MLog;
import com.wuliang.lib.XapkInstaller;
import com.wuliang.lib.XapkInstallerFactoryKt;

import java.io.File;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

public class SystemModule extends ReactContextBaseJavaModule {
    private ReactApplicationContext mContext;
    private ExecutorService installExecutor;
    /**
     * Per game id, whether an XAPK install has already been started in this process; the value is
     * passed to the installer factory as its second argument.
     */
    private static Map<Integer,Boolean> isZip = new ConcurrentHashMap<>();
    public SystemModule(ReactApplicationContext ctx) {
        super(ctx);
        mContext = ctx;
    }
    @Override
    public String getName() {
        return "SystemModule";
    }

    @ReactMethod
    public void installApk(Integer gameId, String path){
        try {
            MLog.i(gameId + "安装路径path="+path);
            // Any path ending in "apks", in any case, is refused with errCode -1 before any other
            // check; "game.APKS", for example, matches.
            if(path.toLowerCase().endsWith("apks")){
                int errCode = -1;
                String msg = "资源受限，请借助其他途径下载安装";
                systemResult(errCode,msg);
                return;
            }
            // A new executor is made for each call and shut down once its single task has been
            // submitted.
            installExecutor = Executors.newSingleThreadExecutor();

            // On API 23 and above, storage permission has to be granted at run time.
            if (Build.VERSION.SDK_INT >= 23){
                // 申请权限
                int permission = ContextCompat.checkSelfPermission(mContext,
                        "android.permission.WRITE_EXTERNAL_STORAGE");
                Activity mActivity = this.mContext.getCurrentActivity();
                if (permission != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(mActivity, new String[]{
                            Manifest.permission.READ_EXTERNAL_STORAGE,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE
                    }, 18);
                    // When permission is missing, a positive game id stops here after the request,
                    // and JS gets no event. A null, zero or negative id carries on with the
                    // install anyway.
                    if(gameId != null && gameId > 0)
                        return;
                }else {
                    Toast.makeText(mContext, "安装中...", Toast.LENGTH_SHORT).show();
                }
            }else {
                Toast.makeText(mContext, "安装中....", Toast.LENGTH_SHORT).show();
            }
            // Measures the free space on the download storage directory, not on the file's own
            // location.
            File file = new File(DownloadManager.GetStoragePath(""));
            long space = file.getFreeSpace();
            File fileInstall = new File(path);
            if (!fileInstall.exists()) {
                String msg = "没检测到游戏资源包";
                installError(gameId,msg);
                return;
            }
            // At least twice the package size must be free: a 500 MB file needs 1000 MB.
            if (space < fileInstall.length() *2){
                String msg = "手机空间不足，请确保手机空间充足";
                installError(gameId,msg);
                return;
            }
            // Set before the task is queued, so anyone reading InstallData sees INSTALLING
            // straight away.
            InstallData.getInstance().put(gameId,InstallData.INSTALLING);
            installExecutor.execute(new IApkInstaller(gameId,path,mContext));
            // The thread ends once this install is done.
            installExecutor.shutdown();

        }catch (Exception e){
            // Any exception, including one from a null path, is reported with this single message.
            String msg = "请查看是否手机空间不足";
            installError(gameId,msg);
        }
    }

    @ReactMethod
    public void systemStart(String userId,String mobile, String code ){
        try {
            // Only mobile and code are checked for null; userId is stored as given.
            if(mobile != null && code != null) {
                SharedPreferences pref = mContext.getSharedPreferences("com.valvavia.rocket.data", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = pref.edit();
                editor.putString("userId", userId);
                editor.putString("mobile", mobile);
                editor.putString("code", code);
                editor.commit();
                // Turns on work for the periodic check, and the next tick uses the values just
                // written.
                OnlineCheck.isStart = true;
            }
            // Called even when nothing was stored, so the timer is created on the first call; its
            // ticks stay idle while isStart is false.
            OnlineCheck.getInstance(mContext);
        }catch (Exception e){
            MLog.e("systemStart"+e.getMessage());
        }
    }

    @ReactMethod
    public void login(String userId,String mobile, String code){

        try {
            if(mobile != null && code != null) {
                SharedPreferences pref = mContext.getSharedPreferences("com.valvavia.rocket.data", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = pref.edit();
                editor.putString("userId", userId);
                editor.putString("mobile", mobile);
                editor.putString("code", code);
                editor.commit();
                OnlineCheck.isStart = true;
            }
            OnlineCheck.getInstance(mContext);

            ValvaviaDataAPI.sharedInstance().login(userId);

            systemResult(0,"ok");
        }catch (Exception e){
            MLog.e("用户登录异常"+e.getMessage());
            systemResult(-1,"fail");
        }
    }

    @ReactMethod
    public void logout(){
        try {
            // The flag is cleared first so no new tick starts a check. The clear wipes the whole
            // preferences file, not just the three login keys.
            OnlineCheck.isStart = false;
            SharedPreferences pref = mContext.getSharedPreferences("com.valvavia.rocket.data", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = pref.edit();
            if(editor != null)
                editor.clear().commit();
            ValvaviaDataAPI.sharedInstance().logout();
            systemResult(0,"ok");
        }catch (Exception e){
            MLog.e("退出登录异常"+e.getMessage());
            systemResult(-1,"fail");
        }
    }


    @ReactMethod
    public void call(String func, Callback callback) {
        try {
            if(func.equals("isDebug")) {
                JSONObject json = new JSONObject();
                json.put("isDebug",DomainConfig.isDebug);
                json.put("channelId",UserConfig.strQd);
                callback.invoke(func,json.toString());
            }else if(func.equals("channelId")){
                callback.invoke(func,UserConfig.strQd);
            }else
                callback.invoke(func,"failed");
        }catch (Exception e){
            callback.invoke(func,"failed");
        }
    }

    @ReactMethod
    public void callChannelId() {
        // Sends the channel id as an event, not through a callback.
        WritableMap map = Arguments.createMap();
        map.putString("channelId", UserConfig.strQd);
        sendEventToRn("callChannelId", map);
    }


    @ReactMethod
    public void upload(String event,String data){
        try {
            // A null event name falls back to "speedupStart".
            if(event == null)
                event = "speedupStart";

            // data must be a JSON object string; anything else throws, and JS gets -1/"fail".
            JSONObject json = new JSONObject(data);
            MLog.i(data);
            ValvaviaDataAPI.sharedInstance().customizeReport(event,json);

            systemResult(0,"ok");
        }catch (Exception e){
            MLog.e("数据上报异常"+e.getMessage());
            systemResult(-1,"fail");
        }
    }

    /**
     * Runs on the install executor, off the React method thread, for one package.
     */
    private class IApkInstaller implements Runnable{
        private Integer id;
        private String path;
        private Context context;

        public IApkInstaller(Integer id, String path, Context context){
            this.id = id;
            this.path = path;
            this.context = context;
        }

        @Override
        public void run() {
            try {
                // This ".apk" check is case-sensitive, unlike the "apks" check, so every other
                // path goes to the XAPK installer.
                if(path.endsWith(".apk")) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    File file = new File(path);
                    // Builds a content URI through the FileProvider authority so the package
                    // installer can read the file.
                    Uri contentUri = FileProvider.getUriForFile(
                            context,
                            "com.valvavia.rocket.fileprovider",
                            file);
                    intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    context.grantUriPermission(context.getPackageName(), contentUri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    intent.setDataAndType(contentUri, "application/vnd.android.package-archive");
                    // Needed because the context starting the activity is not an Activity.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    // Set just before the installer is launched; it records that the installer
                    // started, not that the install finished.
                    InstallData.getInstance().put(id,InstallData.INSTALL);
                    context.startActivity(intent);
                }else {
                    boolean state = false;
                    // The first attempt for an id passes false; later attempts pass true, because
                    // the flag is set after each factory call.
                    if(isZip.containsKey(id)){
                        state = isZip.get(id);
                    }
                    XapkInstaller xapkInstaller = XapkInstallerFactoryKt.createXapkInstaller(path, state);
                    isZip.put(id,true);
                    InstallData.getInstance().put(id,InstallData.INSTALL);
                    xapkInstaller.installXapk(context);
                }

            } catch (Exception e) {
                // Ids of zero or below get the self-update message, while a null id gets the game
                // message.
                if(id != null && id <=0) {
                    String msg = "该手机不支持内部自更新，请自行下载或到商城下载安装";
                    installError(id, msg);
                }else {
                    String msg = "手机可能不支持该游戏";
                    installError(id, msg);
                }
            }
        }
    }

    public void installError(Integer id,String msg){
        WritableMap map = Arguments.createMap();
        // installApk lets a null game id through, and it reaches JS as null.
        if (id == null) {
            map.putNull("gameId");
        } else {
            map.putInt("gameId", id);
        }
        map.putString("msg", msg);
        sendEventToRn("installError", map);

    }

    /**
     * Sends errCode and msg to JS as a "systemResult" event; the methods here use 0 for success
     * and -1 for failure.
     */
    public void systemResult(int errCode,String msg){
        WritableMap map = Arguments.createMap();
        map.putInt("errCode", errCode);
        map.putString("msg", msg);
        sendEventToRn("systemResult", map);
    }

    public void sendEventToRn(String eventName, WritableMap params) {
        // With no context there is nowhere to emit, so the event is logged and dropped.
        if (mContext == null) {
            MLog.e("ReactContext is null");
            return;
        }
        mContext
                .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                .emit(eventName, params);
    }
}
