/*
 * Connects a React Native JavaScript layer to a VPN speedup service, and also exposes download,
 * self-update and background-permission helpers. JsCallSpeedUp runs on a worker thread. It pings
 * the candidate servers, picks the one with the lowest adjusted round-trip time, asks the speed
 * domain for a VPN line, stores the returned credentials in UserConfig and calls SpeedUp, which
 * starts VpnModule either directly or after the VPN consent dialog. State changes come back
 * through onVpnStateChange, which emits StartService, StopService or VpnErr events and starts or
 * stops the heartbeat. The bound VpnModule reference arrives through VpnBindConnection and
 * OnVpnProcessCreated.
 */
package com.valvavia.rocket;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.VpnService;
import android.os.Build;

import com.facebook.react.bridge.ActivityEventListener;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.valvavia.rocket.Downloader.DownloadManager;
import com.valvavia.rocket.Downloader.TaskInfo;
import com.valvavia.rocket.util.AsyncLogger;
import com.valvavia.rocket.util.BGRunPermisionUtil;
import com.valvavia.rocket.util.HttpUtil;
import com.valvavia.rocket.util.MLog;
import com.valvavia.rocket.util.PingNet;
import com.valvavia.rocket.util.PingNetEntity;
import com.valvavia.rocket.util.RomChecker;
import com.valvavia.rocket.util.STURLEncoder;
import com.valvavia.rocket.util.SelfUpdater;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registered with JavaScript under the name returned by getName. It implements
 * ActivityEventListener so that the result of the VPN consent dialog arrives in onActivityResult.
 */
public class SpeedModule extends ReactContextBaseJavaModule implements ActivityEventListener {

    /**
     * Request code for the system VPN consent dialog. If onActivityResult gets RESULT_OK for this
     * code, it builds the start intent from UserConfig.
     */
    private static final int VPN_REQUEST_CODE = 14;
    /**
     * The system never sees this code. SpeedUp passes it straight to onActivityResult when consent
     * already exists, and that branch starts the intent it was given.
     */
    private static final int VPN_CONNECT_CODE = 15;

    /**
     * Base URL of the speed API. JsCallSpeedUp and ReportDisconnect append their endpoint paths to
     * it.
     */
    private String strServerIp =  DomainConfig.getSpeedDomain();
    /**
     * Static, so it is shared by all instances. It is set only on a successful start (kind 1,
     * value 0) and cleared on kind 2 or 4; that transition decides whether a disconnect is
     * reported.
     */
    private static boolean IsSpeeding = false;
    /**
     * Assigned by OnVpnProcessCreated through the bind connection and cleared by
     * OnVpnProcessDestroy; null means no service is bound.
     */
    private VpnModule vpnModule = null;
    private HeartBeat heartbeat = null;
    private static ReactApplicationContext reactContext;
    /**
     * Non-null after the first JsCallInit, so repeated JsCallInit calls bind only once.
     */
    private Intent bindIntent = null;
    private VpnBindConnection connection = new VpnBindConnection(this);
    /**
     * Created lazily by SetData and held in memory only, so its contents go away with the module.
     */
    private Map<String,String> localStorage;
    private static Callback jsModule;
    /**
     * Best adjusted round-trip time and its packet loss from the last speedup attempt.
     * JsCallSpeedUp resets them to 0 and 100, and the selection test treats 0 as "nothing measured
     * yet".
     */
    private int nAvgRtt = 0;
    private float fPacketLoss= 100;
    /**
     * Tracks whether VpnModule is currently bound; JsCallSpeedUp binds again while this is false.
     */
    private Boolean bIsVpnProcessExist = false;
    //download info
    private DownloadManager downloader = null;
    //up
    private SelfUpdater updater = null;
    //BGPermisionQuerier
    private BGRunPermisionUtil BGPermisionQuerier = null;


    /**
     * stateKind 1 means start (value 0 is success; other values are error codes such as 1, 3 to 6
     * and 10 from this file), 2 means closed, 3 is ignored and 4 means error. Every kind except 3
     * emits an event carrying Desc and code. It is called from this file's worker threads and from
     * VpnBindConnection.
     */
    public void onVpnStateChange(int stateKind,int value,String desc)
    {
        AsyncLogger.Logging("Web Module","Type: "+stateKind+" Value:"+value+" "+desc);
        WritableMap map = Arguments.createMap();
        map.putString("Desc",desc);
        map.putInt("code", value);
        Boolean bNeedDisconnect = false;
        // Example: (1, 0, d) adds avgRtt and packetLoss, starts the heartbeat and sets IsSpeeding.
        // (1, 5, d) only emits StartService with code 5, so JavaScript sees the failure code.
        if(stateKind == 1) //start
        {
            if(value==0)
            {
                map.putInt("avgRtt",this.nAvgRtt);
                map.putDouble("packetLoss",(double)this.fPacketLoss);
                // The heartbeat is created once and reused by later sessions.
                if(this.heartbeat == null) {
                    this.heartbeat = new HeartBeat(this);
                }
                this.heartbeat.Start();
                IsSpeeding = true;
            }
            sendEvent(reactContext,"StartService",map);


        }else if(stateKind == 2)//close
        {
            // Only a change out of the speeding state triggers the disconnect report, so a
            // repeated close event reports once.
            if(IsSpeeding) {
                bNeedDisconnect = true;
                IsSpeeding = false;

            }
            sendEvent(reactContext, "StopService",map);

        }else if(stateKind == 3)//出错了，不处理
        {
        }else if(stateKind == 4)//出错了
        {
            if(IsSpeeding) {
                bNeedDisconnect = true;
                IsSpeeding = false;
                // On an error during a session the service is also told to stop; on kind 2 it has
                // already stopped.
                SpeedDown();

            }
            sendEvent(reactContext, "VpnErr",map);
        }
        // The heartbeat stops first. The report goes on its own thread because ReportDisconnect
        // makes a blocking HTTP GET.
        if(bNeedDisconnect) {
            if(heartbeat != null) {
                heartbeat.Stop();
            }
            //这时服务已经停止了，上报服务器断开连接
            Thread UpdateThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    ReportDisconnect();
                }
            });
            UpdateThread.start();
        }
    }

    /**
     * Creates the helpers eagerly, so downloader, updater and BGPermisionQuerier are non-null once
     * construction finishes. The static reactContext holds whichever context was passed last.
     */
    public SpeedModule(ReactApplicationContext context) {
        super(context);
        reactContext = context;
        downloader = new DownloadManager(reactContext);
        updater = new SelfUpdater(reactContext);
        BGPermisionQuerier = new BGRunPermisionUtil(reactContext);
    }

    /**
     * Asks the bound service rather than the static IsSpeeding field, and returns false when no
     * service is bound.
     */
    public boolean IsSpeeding()
    {
        if(this.vpnModule != null) {
            return  this.vpnModule.IsSpeeding();
        }
        return false;
    }

    /**
     * VpnService.prepare returns an intent only while the user's consent is still needed. In that
     * case the dialog is shown and the start waits for onActivityResult with VPN_REQUEST_CODE.
     * Otherwise the start intent is built here and routed through onActivityResult with
     * VPN_CONNECT_CODE. Credentials are read from UserConfig, so they must be stored first. The
     * true return value does not mean the VPN started.
     */
    public boolean SpeedUp()
    {
        Intent intent = VpnService.prepare(reactContext);
        if (intent != null) {
            reactContext.addActivityEventListener(this);
            reactContext.startActivityForResult(intent, VPN_REQUEST_CODE ,null);
        } else {
            Intent vpnintent = new Intent(reactContext, VpnModule.class);
            vpnintent.putExtra("package", UserConfig.getPacketName());
            vpnintent.putExtra("user", UserConfig.getUser());
            vpnintent.putExtra("pswd", UserConfig.getPassword());
            vpnintent.putExtra("srvip", UserConfig.getServerIp());
            vpnintent.putExtra("srvport", UserConfig.getServerPort());
            onActivityResult( null ,VPN_CONNECT_CODE,Activity.RESULT_OK,vpnintent);
        }
        return true;
    }

    /**
     * Sends the stop action with NeedForeground false. startService throws IllegalStateException
     * when the app may not start a background service. The retry then sets NeedForeground true and
     * uses startForegroundService on Android O and later, or plain startService on earlier
     * versions.
     */
    public void SpeedDown()
    {
        Intent vpnintent = new Intent(reactContext, VpnModule.class);
        vpnintent.setAction("stop");
        vpnintent.putExtra("NeedForeground", false);
        try {
            reactContext.startService(vpnintent);
        } catch (IllegalStateException e) {
            vpnintent.putExtra("NeedForeground", true);
            if( Build.VERSION.SDK_INT>=Build.VERSION_CODES.O){
                reactContext.startForegroundService(vpnintent);
            }else{
                reactContext.startService(vpnintent);
            }


        }

    }


    /**
     * Called by VpnBindConnection when the service connection is lost. After this, IsSpeeding()
     * returns false and the next JsCallSpeedUp binds again.
     */
    public void OnVpnProcessDestroy()
    {
        this.vpnModule = null;
        this.bIsVpnProcessExist = false;

    }

    /**
     * Gives the service a back-reference to this module through SetSpeeder before marking the
     * process as bound.
     */
    public void OnVpnProcessCreated(VpnModule vpnModule)
    {
        this.vpnModule = vpnModule;
        this.vpnModule.SetSpeeder(this);
        this.bIsVpnProcessExist = true;
    }

    /**
     * Answers {"state":true} or {"state":false}, taken from the bound service; it is false when
     * nothing is bound.
     */
    private String OnGetSpeedingState(String strParam) throws JSONException {//客户端与web交互接口,jsCallBack回调

        JSONObject resObj = new JSONObject();
        Boolean Speeding = false;
        if (vpnModule != null) {
            Speeding = vpnModule.IsSpeeding();
        }
        resObj.put("state", Speeding);

        return resObj.toString();

    }

    /**
     * Dispatches on strName. Each branch answers with (strName, result) so JavaScript can match
     * replies to requests. Unknown names answer "unknown method" and a JSON failure answers
     * "failed".
     */
    @ReactMethod
    void CallNativeFunc(String strName, String strParam, Callback jsCallBack) {//客户端与web交互接口
        try {
            if (strName.equals("GetSpeedingState")) {
                if (jsCallBack != null) {
                    jsCallBack.invoke(strName, OnGetSpeedingState(strParam));
                }
            }else if (strName.equals("GetRomName")){
                String strRomName = RomChecker.GetRomName();
                AsyncLogger.I("Rom:"+strRomName);
                jsCallBack.invoke(strName,strRomName);

            }else if (strName.equals("GetVersion")){
                String strVer = this.updater.GetCurVer();
                jsCallBack.invoke(strName,strVer);

            }else if (strName.equals("GotoBGRPage")) {
                if (this.BGPermisionQuerier == null) {
                    jsCallBack.invoke(strName,false);

                }else{
                    Boolean bRes = this.BGPermisionQuerier.QueryPermision(strParam);
                    jsCallBack.invoke(strName,bRes);
                }
            }else {
                jsCallBack.invoke(strName,"unknown method");
            }
        } catch (JSONException jsonException) {
            jsCallBack.invoke(strName,"failed");
        }
    }

    /**
     * BIND_AUTO_CREATE creates the service if needed; the connection then delivers the instance to
     * OnVpnProcessCreated.
     */
    @ReactMethod
    public void JsCallInit()
    {
        if (this.bindIntent == null) {
            this.bindIntent = new Intent(reactContext, VpnModule.class);
            reactContext.bindService(bindIntent, this.connection, Context.BIND_AUTO_CREATE);

        }



    }
    @ReactMethod
    public void JsCallUninit()
    {
    }

    /**
     * Stores the pair, replacing any earlier value for the key.
     */
    @ReactMethod
    void SetData(String key,String value)
    {
        if(localStorage == null) {
            localStorage = new HashMap<>();
        }
        if (localStorage != null) {
            localStorage.put(key, value);
        }
    }

    /**
     * A blocking synchronous bridge method, so JavaScript receives the value directly. It returns
     * "" before any SetData call, and null for an unknown key once the map exists.
     */
    @ReactMethod(isBlockingSynchronousMethod = true)
    String GetData(String key)
    {
        if (localStorage != null) {
            return  localStorage.get(key);
        }
        return "";
    }

    @ReactMethod
    public void JsNativeLog(String message)
    {
        AsyncLogger.Logging("Web Module",message);
    }

    /**
     * Expects a JSON array of objects with id, name and url. Entries missing any of the three are
     * skipped silently. Example: [{"id":3,"name":"a.apk","url":"u"},{"id":4}] answers with one
     * object, for id 3. Malformed JSON answers "". If the downloader is null, the callback is
     * never invoked.
     */
    @ReactMethod
    public void SyncDownloadState(String strTaskArray , Callback jsCallBack ) {
        if (this.downloader == null) {
            AsyncLogger.I("Downloader UnInitialized");
            return;
        }

        try {

            JSONArray res = new JSONArray();

            JSONArray taskArrays = new JSONArray(strTaskArray);
            for(int i=0;i<taskArrays.length();i++)
            {
                JSONObject taskInfo = taskArrays.getJSONObject(i);
                //id
                if (!taskInfo.has("id")) {
                    continue;
                }
                int nTaskId = taskInfo.getInt("id");
                //name
                if (!taskInfo.has("name")) {
                    continue;
                }
                String szSaveFileName = taskInfo.getString("name");
                //url
                if (!taskInfo.has("url")) {
                    continue;
                }
                String szUrl = taskInfo.getString("url");


                // The same call DownloadOpt uses, so syncing a task also registers it with the
                // downloader.
                TaskInfo tiTask = this.downloader.UpdateTaskInfo(nTaskId,szSaveFileName,szUrl);
                JSONObject mapTaskInfo = new JSONObject();
                mapTaskInfo.put("id", nTaskId);
                mapTaskInfo.put("state",tiTask.nState);
                mapTaskInfo.put("cursize", tiTask.lCurrentSize);
                mapTaskInfo.put("totalsize",tiTask.lTotalSize);
                mapTaskInfo.put("reason",tiTask.sReason);
                mapTaskInfo.put("path",tiTask.sPath);
                res.put(mapTaskInfo);
            }
            jsCallBack.invoke(res.toString());
        }catch(JSONException e)
        {
            jsCallBack.invoke("");
        }

    }

    /**
     * nOpt 1 starts and 2 stops; any other value only refreshes the task's info. Per the inline
     * comments, state 2 means completed and 1 means downloading.
     */
    @ReactMethod
    public void DownloadOpt(int nOpt, int nTaskId,String szSaveFileName, String szUrl) {
        if (this.downloader == null) {
            AsyncLogger.I("Downloader UnInitialized");
            return;
        }

        // Registers or refreshes the task before acting, so StartDownload and StopDownload find it
        // by id.
        TaskInfo tiTask = this.downloader.UpdateTaskInfo(nTaskId,szSaveFileName,szUrl);
        switch (nOpt)
        {
            case 1: //start
            {
                AsyncLogger.I("Start download task "+nTaskId);
                if (tiTask.nState == 2) { //completed
                    AsyncLogger.I("Task "+nTaskId+" Is Already Completed");
                }else{
                    downloader.StartDownload(nTaskId);
                }
            }
            break;
            case 2: //stop
            {
                AsyncLogger.I("Stop download task "+nTaskId);
                if (tiTask.nState == 1){ //downloading
                    downloader.StopDownload(nTaskId);
                }else{
                    AsyncLogger.I("Task "+nTaskId+" Is Not Downloading");
                }
            }
            break;
        }

    }

    /**
     * nOpt 1 starts downloading the update from szUrl into szTargetApkName, 2 stops it, and other
     * values do nothing. The outcome is only logged, so JavaScript polls SyncUpdateState for
     * progress.
     */
    @ReactMethod
    public void UpdateOpt(int nOpt, String szUrl,String szTargetApkName) {
        switch (nOpt)
        {
            case 1: //start
            {
                if (this.updater.StartUpdate(szUrl,szTargetApkName)) {
                    AsyncLogger.I("Start Self Update "+szUrl);
                }else{
                    AsyncLogger.I("Start Self Update "+szUrl+" Failed");
                }
            }
            break;
            case 2: //stop
            {
                AsyncLogger.I("Stop Self Update ");
                this.updater.StopUpdate();
            }
            break;
        }

    }


    /**
     * Serializes the updater's current snapshot, or answers "" if building the JSON fails.
     */
    @ReactMethod
    public void SyncUpdateState( Callback jsCallBack ) {
        try {
            SelfUpdater.UpdateInfo taskInfo = this.updater.SyncUpdateState();
            JSONObject mapTaskInfo = new JSONObject();
            mapTaskInfo.put("state",taskInfo.nState);
            mapTaskInfo.put("cursize", taskInfo.lCurrentSize);
            mapTaskInfo.put("totalsize",taskInfo.lTotalSize);
            mapTaskInfo.put("reason",taskInfo.szReason);
            mapTaskInfo.put("path",taskInfo.szPath);
            jsCallBack.invoke(mapTaskInfo.toString());
        }catch(JSONException e)
        {
            jsCallBack.invoke("");
        }
    }

    /**
     * Runs SpeedDown on a new thread so the bridge call returns at once. The resulting state
     * change arrives later through onVpnStateChange.
     */
    @ReactMethod
    public void JsCallSpeedDown()
    {
        AsyncLogger.Logging("Web Module","JSCallSpeedUp In");
        Thread UpdateThread = new Thread(new Runnable() {
            @Override
            public void run() {
                 SpeedDown();
            }
        });
        UpdateThread.start();
        AsyncLogger.Logging("Web Module","JSCallSpeedUp Out");
    }

    /**
     * jsparam must hold uid, gameName, pkgName, gameId, regionId, ticket and server_list; each
     * server entry needs load, server_id, server_ip and addedPingLag. Binding happens first. The
     * pings and HTTP run on a worker thread because they block, and every outcome is reported
     * through onVpnStateChange.
     */
    @ReactMethod
    public void JsCallSpeedUp(ReadableMap jsparam)
    {
        AsyncLogger.Logging("Web Module","JSCallSpeedUp In");
        if (!this.bIsVpnProcessExist) {
            this.bindIntent = new Intent(reactContext, VpnModule.class);
            reactContext.bindService(bindIntent, this.connection, Context.BIND_AUTO_CREATE);
        }

        Thread UpdateThread = new Thread(new Runnable() {
            @Override
            public void run() {
                // Reset so that results from an earlier attempt cannot win this selection.
                nAvgRtt = 0;
                fPacketLoss= 100;

                UserConfig.setUser(jsparam.getString("uid"));
                String strPcName = null;
                String strMac = null;
                String strTicket = null;
                String packageName = jsparam.getString("gameName");
                String strWebPackageName = jsparam.getString("pkgName");
                int gameId = jsparam.getInt("gameId");
                int regionId = jsparam.getInt("regionId");
                // If encoding fails, strTicket stays null and is stored as null. A null strPcName
                // falls back to the user id further down.
                try {
                    strTicket =  STURLEncoder.encode(jsparam.getString("ticket"));
                    strPcName =  STURLEncoder.encode(UserConfig.getName());

                } catch (UnsupportedEncodingException e) {
                    MLog.e("ticket urlencode faile");
                }

                UserConfig.setTicket(strTicket);

                // Stays "" when every server is full or unreachable, and the request then goes out
                // with an empty configid.
                String nodeId = "";
                ReadableArray lstNodes = jsparam.getArray("server_list");

                AsyncLogger.Logging("Web Module","Start Ping Check "+lstNodes.size());

                for(int i=0;i<lstNodes.size();i++) {
                    ReadableMap mapNodesMap =  lstNodes.getMap(i);

                    // Servers whose load is "full" are skipped without being pinged.
                    if ("full".equals(mapNodesMap.getString("load"))) {
                        continue;
                    }

                    String szServerId = mapNodesMap.getString("server_id");
                    String strServerIp = mapNodesMap.getString("server_ip");
                    int pingLag = mapNodesMap.getInt("addedPingLag");
                    PingNetEntity temp = new PingNetEntity(strServerIp, 4, 4, new StringBuffer());

                    temp = PingNet.ping(temp);

                    // A server wins if its ping succeeded (average is not -1) and its measured
                    // average plus addedPingLag beats the current best, or if nothing has been
                    // chosen yet. Example: A measures 30 with a lag of 20, giving 50; B measures
                    // 40 with a lag of 0, giving 40; B is chosen and its packet loss is kept.
                    if(temp.getPingAvgRTT() != -1  && ( temp.getPingAvgRTT()+pingLag  < nAvgRtt || nAvgRtt == 0)) {
                        nAvgRtt = temp.getPingAvgRTT()+pingLag;
                        fPacketLoss = temp.getPacketLoss();
                        nodeId = szServerId;
                    }

                }
                AsyncLogger.Logging("Web Module","End Ping Check ");
                try {
                    // strServerIp here is the field, the speed domain, because the loop's local
                    // variable of the same name is scoped to the loop body.
                    String url = strServerIp + "/openapi/speedup/v3/getVpnLine.do";
                    HashMap<String, String> params = new HashMap<String, String>();

                    String szQdId = UserConfig.getQdId();
                    params.put("channelId", szQdId);
                    params.put("gameId", Integer.toString(gameId));
                    params.put("regionId", Integer.toString(regionId));
                    params.put("configid", nodeId);
                    params.put("barEnv", "0");
                    params.put("gid", UserConfig.getUser());
                    params.put("user", UserConfig.getUser());
                    // pcName and mac fall back to the user id when they are empty or missing.
                    if (strPcName == null || strPcName.length() == 0) {
                        strPcName = UserConfig.getUser();
                    }
                    params.put("pcName", strPcName);
                    strMac = UserConfig.getMac();
                    if (strMac == null || strMac.length() == 0) {
                        strMac = UserConfig.getUser();
                    }

                    params.put("mac", strMac);
                    params.put("ticket", strTicket);
                    params.put("type", "4");

                    // An empty response counts as failure and is reported as start code 1.
                    String stOut = HttpUtil.sendGet(url, params, "UTF-8");
                    if (stOut.isEmpty() == true) {
                        AsyncLogger.Logging("Error",stOut);
                        onVpnStateChange(1, 1,"获取加速配置失败");
                        return;
                    }
                    JSONObject ResJson = new JSONObject(stOut);
                    int nCode = ResJson.getInt("code");

                    // Maps server codes to start codes: 1003 to 3, 1005 to 5, 1006 to 6, anything
                    // else to 4. The method then returns without starting the VPN.
                    if (nCode != 0) {
                        AsyncLogger.Logging("Error", "Code:" + nCode+" "+stOut);
                        if (nCode == 1003) {
                            onVpnStateChange(1, 3, "时长不足");
                        }else if (nCode == 1005) {
                            onVpnStateChange(1, 5,"账号已在其他地方登录");
                        }else if (nCode == 1006) {
                            onVpnStateChange(1, 6, "登录信息过期，请重新登录");
                        } else {
                            onVpnStateChange(1, 4,"未知错误");

                        }
                        return;
                    }

                    // The session, credentials and server address go into UserConfig before
                    // SpeedUp, because SpeedUp and onActivityResult read them from there. The
                    // server's username replaces the uid stored earlier, so ReportDisconnect sends
                    // the server's username.
                    UserConfig.setSession(ResJson.getString("sessionid"));


                    JSONObject serverInfo = ResJson.getJSONObject("server");

                    UserConfig.setUser(serverInfo.getString("username"));
                    UserConfig.setPassword(serverInfo.getString("password"));
                    UserConfig.setServerIp(serverInfo.getString("server_ip"));
                    UserConfig.setServerPort(serverInfo.getInt("s5Port"));
                    UserConfig.setPacketName(strWebPackageName);

                    //启动VPN模块
                    AsyncLogger.Logging("Web Module","SpeedKernel Starting");
                    SpeedUp();
                    AsyncLogger.Logging("Web Module","SpeedKernel Started");

                } catch (Exception e) {
                    AsyncLogger.Logging("Error",e.toString());
                    onVpnStateChange(1, 4,"NetError");
                }


            }
        });
        UpdateThread.start();

        AsyncLogger.Logging("Web Module","JSCallSpeedUp Out");

    }


    @ReactMethod
    public void RegisterCallBack(Callback cb)
    {
        this.jsModule = cb;
        AsyncLogger.Logging("Web Module","Register Js CallBack");
    }
    /**
     * Sends a blocking GET to the disconnect endpoint with the identity, ticket and session
     * currently in UserConfig. The outcome is only logged and exceptions are caught, so callers
     * never see a failure.
     */
    public void ReportDisconnect()
    {
        try {
            String url = this.strServerIp + "/openapi/speedup/v1/disconn.do";
            HashMap<String, String> params = new HashMap<String, String>();

            params.put("channelId", UserConfig.getQdId());
            params.put("gid", UserConfig.getUser());
            params.put("user", UserConfig.getUser());
            params.put("pcName",UserConfig.getName());
            params.put("mac", UserConfig.getMac());
            params.put("ticket",UserConfig.getTicket());
            params.put("session_id", UserConfig.getSession());

            String stOut = HttpUtil.sendGet(url, params, "UTF-8");

            if (stOut.isEmpty() == true) {
                MLog.e("上报断开连接  失败");
                return;
            }
            JSONObject ResJson = new JSONObject(stOut);
            int nCode = ResJson.getInt("code");


            if (nCode != 0) {
                MLog.e("上报断开连接  失败 Code=" + nCode);
                return;
            }
            MLog.i("用户断开连接：" + UserConfig.getUser());
            return;

        } catch (Exception e) {
            MLog.e("上报断开连接  异常");
        }
    }

    @Override
    public String getName() {
        return "SpeedModule";
    }
    /**
     * Emits through the device event emitter; JavaScript listeners receive the map as the event
     * payload.
     */
    private void sendEvent(ReactContext reactContext, String eventName, WritableMap params) {
        reactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class).emit(eventName, params);
    }
    /**
     * For VPN_REQUEST_CODE it builds the start intent from UserConfig. For VPN_CONNECT_CODE it
     * starts the given intent with action "start", and does nothing if the intent is null. A
     * non-OK result becomes start code 10, and other request codes are ignored. Both paths use the
     * same foreground-service fallback as SpeedDown.
     */
    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        if (requestCode == VPN_REQUEST_CODE ) {
            if (resultCode == Activity.RESULT_OK) {
                Intent vpnintent = new Intent(reactContext, VpnModule.class);
                vpnintent.putExtra("package", UserConfig.getPacketName());
                vpnintent.putExtra("user", UserConfig.getUser());
                vpnintent.putExtra("pswd", UserConfig.getPassword());
                vpnintent.putExtra("srvip", UserConfig.getServerIp());
                vpnintent.putExtra("srvport", UserConfig.getServerPort());
                vpnintent.setAction("start");

                try {
                    reactContext.startService(vpnintent);
                } catch (IllegalStateException e) {
                    vpnintent.putExtra("NeedForeground", true);

                    if( Build.VERSION.SDK_INT>=Build.VERSION_CODES.O){
                        reactContext.startForegroundService(vpnintent);
                    }else{
                        reactContext.startService(vpnintent);
                    }

                }
            } else {
                onVpnStateChange(1, 10,"VPN服务未授权");
            }
        } else if (requestCode == VPN_CONNECT_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                if (data != null) {
                    data.setAction("start");
                    try {
                        reactContext.startService(data);
                    } catch (IllegalStateException e) {
                        data.putExtra("NeedForeground", true);

                        if( Build.VERSION.SDK_INT>=Build.VERSION_CODES.O){
                            reactContext.startForegroundService(data);
                        }else{
                            reactContext.startService(data);
                        }

                    }

                }
            } else {
                onVpnStateChange(1, 10,"VPN服务未授权");
            }
        }
    }

    /**
     * Intentionally empty; ActivityEventListener requires this method.
     */
    @Override
    public void onNewIntent(Intent intent) {

    }
}
