/*
 * Drives game speed-up through the VpnModule service. startSpeedUp runs a background thread that
 * picks a node, fetches line credentials into the shared extras map, and then asks for VPN consent
 * or starts the service directly. onActivityResult turns the consent result into a start intent.
 * notifyState is the single reporter for start and stop outcomes. It posts a DownloadProgress on
 * the EventBus, starts a SpeedSession heartbeat on success, and on a stop signals that heartbeat
 * and sends a disconnect request built from extras. extras, connected, bestPing and speedPercent
 * are shared across these threads.
 */
package app.download2;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.VpnService;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import app.common.AppHelpers;
import app.ui.ResultActivity;
import app.ui.VpnCallback;
import app.core2.AppLogger;
import app.core2.CommonUtils;
import app.core2.HttpClientHelper;
import app.core2.PingResult;
import app.core2.PingRunner;
import app.model.DownloadProgress;
import app.user.TaskQueue.TaskItem;
import app.user.UserSession;

import com.valvavia.rocket.SpeedModal.VpnModule;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONObject;

public class VpnController implements VpnCallback {
    public Context context;
    public String serverUrl = "https://api.example";
    public VpnModule vpnModule = null;
    public SpeedSession session = null;
    public boolean connected = false;
    public Intent serviceIntent = null;
    public VpnServiceConnection serviceConnection = new VpnServiceConnection(this);
    /**
     * Written by pickBestNode on the speed-up thread and copied into every posted event. 0 means
     * that no node has been measured yet.
     */
    public volatile int bestPing = 0;
    public volatile float speedPercent = 100;
    /**
     * Decides whether startSpeedUp binds the service again.
     */
    public Boolean bound = false;
    public int gameId = 0;
    /**
     * Start time of the current acceleration, used when reporting the stop.
     */
    public volatile long startTime = 0;

    public VpnController(Context context) {
        this.context = context;
        Log.i("VpnModule", "bindVpnModal");
        // At construction serviceIntent is still null, so the service is always bound here with
        // BIND_AUTO_CREATE.
        if (null == serviceIntent) {
            serviceIntent = new Intent(this.context, VpnModule.class);
            this.context.bindService(serviceIntent, this.serviceConnection, Context.BIND_AUTO_CREATE);
        }
    }

    public boolean isRunning() {
        // False until the service connection has supplied vpnModule.
        return (null != vpnModule) ? vpnModule.running : false;
    }

    /**
     * Filled by fetchVpnLine and read by onActivityResult, startSpeedUp and the disconnect thread.
     * startSpeedUp clears it before each attempt.
     */
    public Map<String, Object> extras = new ConcurrentHashMap<String, Object>();

    /**
     * progress selects the event kind: 1 is a start result, where total 0 means success and any
     * other value is a failure code; 2 and 4 are stops; 3 is a stop raised by the heartbeat
     * itself. Every kind ends with the event posted.
     */
    public void notifyState(int progress, int total, String title) {
        AppLogger.logWithTag("Web Module", "Type: " + progress + " Value:" + total + " " + title);
        DownloadProgress data = new DownloadProgress();
        data.progress = progress;
        data.total = total;
        data.title = title;
        data.scale = this.speedPercent;
        data.status = this.bestPing;
        boolean shouldStop = false;
        if (progress == 1) {
            // A start reports an end time of 0.
            long endTime = 0;
            if (total == 0) {// 加速成功
                String sessionID = (String) extras.get("session_id");
                // The session object is created once and reused; only the session id is refreshed
                // from the latest line fetch.
                if (session == null) {
                    session = new SpeedSession(this, sessionID);
                }
                // A null session id from extras is stored as the empty string.
                session.sessionId = (sessionID != null) ? sessionID : "";

                // Each successful start runs a new heartbeat on a new thread, so one stopped
                // before keeps its stop and ends.
                session.heartbeat = session.new Heartbeat();
                new Thread(session.heartbeat).start();
                this.connected = true;
                // Guarded by the instance lock, and the field is volatile, so other threads
                // reading it for the stop report see the new value.
                synchronized (this) {
                    startTime = System.currentTimeMillis();
                }
                AppHelpers.reportSpeedup(gameId, startTime, endTime, "启动加速成功");
            } else {
                String msg = "启动加速失败";
                if (!TextUtils.isEmpty(title)) {
                    msg = title;
                }
                // A failed start is reported with the same time as both start and end.
                long failTime = System.currentTimeMillis();
                AppHelpers.reportSpeedup(gameId, failTime, failTime, msg);
            }
        } else if (progress == 2) {
            // Checking connected makes a repeated stop report only once and skip the disconnect
            // request.
            if (this.connected) {
                this.connected = false;
                AppHelpers.reportSpeedup(gameId, startTime, System.currentTimeMillis(), "停止加速成功");
                shouldStop = true;
            }
        } else if (progress == 3){ // 停止加速服务/心跳自己发起
            // The heartbeat has already set stopped and called stopService, so no signal or
            // disconnect request is sent. connected is left as it was.
            shouldStop = false;
        } else if (progress == 4) {
            if (this.connected) {
                this.connected = false;
                // Unlike progress 2, progress 4 also sends the stop intent to the service.
                stopService();
                shouldStop = true;
            }
        }

        if (shouldStop) {
            if (session != null) {
                // A session only exists after a successful start, which also assigns its
                // heartbeat, so heartbeat is not null here.
                session.heartbeat.stopped = true;
                // Signalling under the heartbeat's lock wakes its 180-second wait at once. The
                // heartbeat then sees stopped and ends.
                session.heartbeat.lock.lock();
                session.heartbeat.condition.signal();
                session.heartbeat.lock.unlock();
            }
            // 发起释放请求

            new Thread(new Runnable() {
                public void run() {
                    try {
                        String netDisconnectUrl = serverUrl + "/openapi/speedup/v1/disconn.do";
                        HashMap<String, String> disconnParams = new HashMap<String, String>();
                        disconnParams.put("channelId", "2000");
                        // Both gid and user take the line username stored by fetchVpnLine, not the
                        // phone number used at fetch time.
                        disconnParams.put("gid",
                                (extras.get("user") == null) ? "" : (String) extras.get("user"));
                        disconnParams.put("user",
                                (extras.get("user") == null) ? "" : (String) extras.get("user"));
                        disconnParams.put("pcName",
                                (extras.get("pcName") == null) ? "" : (String) extras.get("pcName"));
                        disconnParams.put("mac", UserSession.InstanceHolder.instance.getMacAddress());
                        disconnParams.put("ticket", UserSession.InstanceHolder.instance.token);
                        disconnParams.put("session_id", ((extras.get("session_id") != null)
                                ? (String) extras.get("session_id") : ""));
                        String json = HttpClientHelper.httpGet(netDisconnectUrl,
                                disconnParams, "UTF-8");
                        if (!json.isEmpty()) {
                            JSONObject json_obj = new JSONObject(json);
                            int code = json_obj.getInt("code");
                        }
                    } catch (Exception ex) {
                    }
                }
            }).start();
        }

        // The event is posted on every path, after any stop handling has been started.
        EventBus.getDefault().post(data);
    }

    public void stopService() {
        final Intent stopIntent = new Intent(this.context, VpnModule.class);
        stopIntent.setAction("stop");
        stopIntent.putExtra("NeedForeground", false);
        try {
            // startService can throw IllegalStateException when the app may not start background
            // services. The retry marks the intent NeedForeground and uses startForegroundService
            // on API 26 and later.
            this.context.startService(stopIntent);
        } catch (IllegalStateException ex1) {
            stopIntent.putExtra("NeedForeground", true);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                this.context.startForegroundService(stopIntent);
            else
                this.context.startService(stopIntent);
        }
    }

    public int getGameId() {
        // Reports 0 while not connected, which lets ServerListUpdater tell whether a task is being
        // accelerated.
        return connected ? gameId : 0;
    }

    public static boolean fetchVpnLine(VpnController it, TaskItem task, String serverId) {
        // The part of remark before the first & is kept as the package passed to VpnModule; a
        // remark with no & is used whole.
        String gameResId = task.remark.split("&")[0];
        int gameId = task.id;
        // Needs task.parts to be non-empty. This line runs outside the try, so an empty list
        // throws to the caller.
        int regionId = task.parts.get(0).areaId;
        String ticket = null;
        String userName = null;
        try {
            ticket = CommonUtils.urlEncode(UserSession.InstanceHolder.instance.token);
            userName = CommonUtils.urlEncode(UserSession.InstanceHolder.instance.phone);
        } catch (UnsupportedEncodingException e) {
        }
        // If encoding failed or gave an empty string, the raw phone number is used as pcName.
        if (userName == null || userName.length() == 0) {
            userName = UserSession.InstanceHolder.instance.phone;
        }

        try {
            String getVpnLineUrl = it.serverUrl + "/openapi/speedup/v3/getVpnLine.do";
            HashMap<String, String> vpnLineParams = new HashMap<String, String>();
            UserSession ud = UserSession.InstanceHolder.instance;
            vpnLineParams.put("channelId", "2000");
            vpnLineParams.put("gameId", Integer.toString(gameId));
            vpnLineParams.put("regionId", Integer.toString(regionId));
            vpnLineParams.put("configid", serverId);
            vpnLineParams.put("barEnv", "0");
            vpnLineParams.put("gid", ud.phone);
            vpnLineParams.put("user", ud.phone);
            vpnLineParams.put("pcName", userName);
            String strMac = ud.getMacAddress();
            // With no MAC address available, the phone number is sent in its place.
            if (strMac == null || strMac.length() == 0) {
                strMac = ud.phone;
            }
            vpnLineParams.put("mac", strMac);
            vpnLineParams.put("ticket", ticket);
            vpnLineParams.put("type", "4");
            String json = HttpClientHelper.httpGet(getVpnLineUrl, vpnLineParams, "UTF-8");

            if (!json.isEmpty()) {
                JSONObject json_obj = new JSONObject(json);
                int code = json_obj.getInt("code");
                // On success, every value later needed for the start intent and the disconnect
                // request goes into extras, replacing what an earlier call stored.
                if (code == 0) {// === Success ===
                    String sessionId = json_obj.getString("sessionid");
                    JSONObject serverInfo = json_obj.getJSONObject("server");
                    String name = serverInfo.getString("username");
                    String pswd = serverInfo.getString("password");
                    String srvip = serverInfo.getString("server_ip");
                    int srvport = serverInfo.getInt("s5Port");

                    // data Extras
                    it.extras.put("pcName", userName);
                    it.extras.put("session_id", sessionId);
                    it.extras.put("package", gameResId);
                    it.extras.put("user", name);
                    it.extras.put("pswd", pswd);
                    it.extras.put("srvip", srvip);
                    it.extras.put("srvport", srvport);
                    return true;
                } else {
                    AppLogger.logWithTag("Error", "Code:" + code + " " + json);
                    // Each failure is reported as a start failure, for example code 1005 gives
                    // notifyState(1, 5, ...). The method then returns false, so startSpeedUp
                    // stops.
                    if (code == 1003) {
                        it.notifyState(1, 3, "时长不足");
                    } else if (code == 1005) {
                        it.notifyState(1, 5, "账号已在其他地方登录");
                    } else if (code == 1006) {
                        it.notifyState(1, 6, "登录信息过期，请重新登录");
                    } else {
                        it.notifyState(1, 4, "未知错误");
                    }
                }
            } else {
                AppLogger.logWithTag("Error", json);
                it.notifyState(1, 1, "获取加速配置失败");
            }
        } catch (Exception ex) {
            AppLogger.logWithTag("Error", ex.toString());
            it.notifyState(1, 4, "NetError");
        }
        return false;
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // Request code 14 comes from the consent prompt in startSpeedUp. Code 15 is called
        // directly by startSpeedUp with a ready start intent.
        switch (requestCode) {
            case 14: {
                if (resultCode == Activity.RESULT_OK) {
                    final Intent intent = new Intent(this.context, VpnModule.class);
                    intent.putExtra("package", (String) extras.get("package"));
                    intent.putExtra("user", (String) extras.get("user"));
                    intent.putExtra("pswd", (String) extras.get("pswd"));
                    intent.putExtra("srvip", (String) extras.get("srvip"));
                    // The cast unboxes srvport, so this needs a successful fetchVpnLine before it;
                    // a missing value throws here.
                    intent.putExtra("srvport", (int) extras.get("srvport"));
                    intent.setAction("start");
                    try {
                        this.context.startService(intent);
                    } catch (IllegalStateException ex1) {
                        intent.putExtra("NeedForeground", true);
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                            this.context.startForegroundService(intent);
                        else
                            this.context.startService(intent);
                    }
                } else {
                    // A denied consent is reported as start failure 10.
                    notifyState(1, 10, "VPN服务未授权");
                }
                break;
            }
            case 15: {
                if (resultCode == Activity.RESULT_OK) {
                    if (null != data) {
                        // The intent passed in already carries the line extras, so only the action
                        // is set before starting.
                        data.setAction("start");
                        try {
                            this.context.startService(data);
                        } catch (IllegalStateException ex1) {
                            data.putExtra("NeedForeground", true);
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                                this.context.startForegroundService(data);
                            else
                                this.context.startService(data);
                        }
                    }
                } else {
                    notifyState(1, 10, "VPN服务未授权");
                }
                break;
            }
        }
    }

    /**
     * 游戏加速
     */
    public void startSpeedUp(final ResultActivity activity, final TaskItem item, final JSONArray nodes) {
        // Set before the thread starts, while connected is still false, so getGameId keeps
        // returning 0 until the start succeeds.
        this.gameId = item.id;
        if (!this.bound) {
            serviceIntent = new Intent(this.context, VpnModule.class);
            this.context.bindService(serviceIntent, this.serviceConnection, Context.BIND_AUTO_CREATE);
        }

        new Thread(new Runnable() {
            @Override
            public void run() {
                // Resets extras and the ping figures so node picking starts fresh. pickBestNode
                // only replaces bestPing with a lower value or when it is 0.
                extras.clear();
                bestPing = 0;
                speedPercent = 100;
                // The first pick does no pinging and returns the first listed node's server_id.
                // Its line must be fetched before the pinged pick runs.
                String configId = pickBestNode(VpnController.this, nodes, false);
                if (TextUtils.isEmpty(configId)) {
                    return;
                }
                if (!fetchVpnLine(VpnController.this, item, configId)) {
                    return;
                }

                // The pinged pick and the second fetch overwrite extras with the chosen node's
                // line. Any empty pick or failed fetch ends the thread; failures have already been
                // reported through notifyState.
                configId = pickBestNode(VpnController.this, nodes, true);
                if (TextUtils.isEmpty(configId)) {
                    return;
                }
                if (!fetchVpnLine(VpnController.this, item, configId)) {
                    return;
                }

                AppLogger.logWithTag("Web Module","SpeedKernel Starting");
                // 未授权时先请求VPN授权，已授权则直接启动服务
                Intent prepareIntent = VpnService.prepare(activity);
                if (prepareIntent != null) {
                    synchronized (activity) {
                        // Registers this controller so the activity sends the consent result to
                        // onActivityResult with request code 14.
                        activity.resultListener = VpnController.this;
                    }
                    activity.startActivityForResult(prepareIntent, 14, null);
                } else {
                    Intent startIntent = new Intent(activity, VpnModule.class);
                    try {
                        startIntent.putExtra("package", (String) extras.get("package"));
                        startIntent.putExtra("user", (String) extras.get("user"));
                        startIntent.putExtra("pswd", (String) extras.get("pswd"));
                        startIntent.putExtra("srvip", (String) extras.get("srvip"));
                        startIntent.putExtra("srvport", ((Integer) extras.get("srvport")).intValue());
                        // With RESULT_OK as the result code, this takes the consent-granted path of
                        // case 15.
                        onActivityResult(null, 15, Activity.RESULT_OK, startIntent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // Logged whichever start path was taken, including when only the consent prompt
                // was launched.
                AppLogger.logWithTag("Web Module","SpeedKernel Started");
            }
        }).start();
        // Logged as soon as the thread is started, before any node work is done.
        AppLogger.logWithTag("Web Module","JSCallSpeedUp Out");
    }

    /**
     * With latestPick false, the method returns the first node's server_id without pinging, even
     * if that node is full. With latestPick true, the first node is only a fallback, full nodes
     * are skipped, and each other node scores avgLatency plus addedPingLag. For example, with
     * bestPing 0, a node with avg 40 and lag 10 scores 50 and is chosen; a later node with avg 30
     * and lag 30 scores 60 and is not.
     */
    public static String pickBestNode(VpnController it, JSONArray nodes, boolean latestPick) {
        String bestNodeId = null;

        // A null list yields null, which startSpeedUp treats as the end of the attempt.
        if (nodes == null)
            return bestNodeId;
        try {
            for (int i = 0; i < nodes.length(); i++) {
                JSONObject node = nodes.getJSONObject(i);
                if (node == null)
                    continue;

                String load = node.getString("load");
                String nodeServerId = node.getString("server_id");
                String serverIP = node.getString("server_ip");
                int addedPingLag = node.getInt("addedPingLag");
                if (TextUtils.isEmpty(bestNodeId)) {
                    if (!latestPick) {
                        return nodeServerId;
                    }
                    bestNodeId = nodeServerId;
                }
                if ("full".equals(load)) {
                    continue;
                }

                PingResult result = new PingResult(serverIP, 4, 4, new StringBuffer());
                PingRunner.ping(result);
                int ping = result.avgLatency + addedPingLag;
                // An average of -1 means the ping gave no latency, and such a node is never
                // chosen.
                if (result.avgLatency != -1 && (ping < it.bestPing || it.bestPing == 0)) {
                    it.bestPing = ping;
                    // The loss rate of the chosen node becomes the scale sent in later events.
                    it.speedPercent = result.lossRate;
                    bestNodeId = nodeServerId;
                }
            }
        } catch (Exception ex) {
            // A node missing any of the read fields throws. The whole pick then yields null and is
            // reported as start failure 1.
            bestNodeId = null;
            it.notifyState(1, 1, "解析加速服务节点异常");
            AppLogger.logWithTag("Web Module","JSCallSpeedUp Out");
        }
        return bestNodeId;
    }

    /**
     * Only sends the stop intent, on a new thread. It does not itself change connected, stop the
     * heartbeat or post an event.
     */
    public void stopAccelerate() {
        AppLogger.logWithTag("Web Module","JSCallSpeedUp In");
        new Thread(new Runnable() {
            @Override
            public void run() {
                stopService();
            }
        }).start();
        AppLogger.logWithTag("Web Module","JSCallSpeedUp Out");
    }
}
