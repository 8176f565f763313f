/*
 * Static helpers shared by screens and services, with no state of their own. readAuthInfo turns
 * the login-info answer into the shared UserSession, stores the avatar and posts the session on
 * EventBus. refreshGameState combines three sources into a row state: the installed package
 * version, the VPN controller and the DownloadManager record. The report methods wrap their
 * arguments in a JSONObject for ValvaviaDataAPI.customizeReport, which drops them until the SDK
 * has been initialised.
 */
package app.common;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import app.core.base.ui.ResultCallback;
import app.core2.PingRunner;
import app.download.NodeTestResult;
import app.download2.DownloadManager;
import app.user.TaskQueue;
import app.user.UserPrefs;
import app.user.UserSession;
import app.util.AppUtils;

import com.valvavia.analytics.android.sdk.ValvaviaDataAPI;
import com.valvavia.rocket.RocketApp;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The app's own static helpers, called from the screens and services.
 */
public class AppHelpers {

    /**
     * The stack frame of whoever called the method that calls this one (for
     * LogHelper.logError: the place that logs).
     */
    public static StackTraceElement callerFrame() {
        // Frame 0 is this method and frame 1 is the method that called it, so index 2 is that
        // method's caller.
        return new Throwable().getStackTrace()[2];
    }

    /**
     * Reads the getAuthInfo answer into the session, then tells the callback (which may be
     * null). The answer the server gives:
     * {"result":true,"message":"...","data":{"ticket":"...","vipEndTime":ms,"serverTime":ms,"headImg":"url"}}
     * ticket is the VPN ticket (token), vipEndTime the membership end, serverTime the server's
     * now, so that isTimedOut counts from the server's clock; headImg is the user's picture.
     */
    public static void readAuthInfo(String json, ResultCallback callback) {
        try {
            JSONObject answer = new JSONObject(json);
            // getBoolean throws if result is missing or not a boolean. That case lands in the
            // catch and reaches onError rather than onFailure.
            if (!answer.getBoolean("result")) {
                if (callback != null) {
                    callback.onFailure(answer.optString("message"));
                }
                return;
            }
            // A missing data object, ticket, vipEndTime or serverTime throws partway. Fields
            // assigned before the failing one stay updated in the session while the rest keep
            // their old values.
            JSONObject data = answer.getJSONObject("data");
            UserSession session = UserSession.InstanceHolder.instance;
            session.token = data.getString("ticket");
            session.timeoutMillis = data.getLong("vipEndTime");
            session.elapsedMillis = data.getLong("serverTime");
            // Records the local clock at the moment of the read, alongside the server's
            // serverTime.
            session.startMillis = System.currentTimeMillis();
            String avatar = data.optString("headImg");
            // MainActivity reads the avatar back from "user_icon" at the next start.
            UserPrefs.InstanceHolder.instance.prefs.edit().putString("user_icon", avatar).commit();
            session.setNickname(avatar);
            // postSticky keeps the session as the last sticky event of its type, so subscribers
            // that register later still receive it.
            EventBus.getDefault().postSticky(session);
        } catch (Exception e) {
            if (callback != null) {
                callback.onError(e.getMessage());
            }
            return;
        }
        // Reached only when every step above succeeded, because both early exits return before it.
        if (callback != null) {
            callback.onSuccess();
        }
    }

    /**
     * The active network's type for the update download: "disconnect" when there is none,
     * "eg" on mobile data (the download then asks first), "wifi" otherwise.
     */
    public static String networkType(Context context) {
        ConnectivityManager manager = (ConnectivityManager)
                context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        // getActiveNetworkInfo gives null when no network is active, which is treated like a
        // connected-false network.
        if (info == null || !info.isConnected()) {
            return "disconnect";
        }
        // Only TYPE_MOBILE reports "eg". Every other connected type, such as Ethernet, reports
        // "wifi".
        return info.getType() == ConnectivityManager.TYPE_MOBILE ? "eg" : "wifi";
    }

    /**
     * Sets a game's state from the device. Installed (its package, task.packageName, resolves) and not
     * older than the list's version (task.version) gives 6, or 7 while the VPN speeds it up.
     * Otherwise the download record decides, with the bytes done (currentSize) and the size
     * (totalSize) for the row's bar: complete 4, downloading 2, failed 3, none or paused 0;
     * an installed older version with nothing under way gives 1 (update).
     */
    public static void refreshGameState(TaskQueue.TaskItem task) {
        DownloadManager manager = DownloadManager.InstanceHolder.instance;
        String installed = PingRunner.getVersionName(RocketApp.application, task.packageName);
        if (installed != null && !AppUtils.isVersionNewer(task.version, installed)) {
            // Gives 7 only while a VPN controller exists and its getGameId equals this task's id.
            // Installed rows return here without reading the download record, so currentSize and
            // totalSize keep their old values.
            task.state = manager.vpnController != null && manager.vpnController.getGameId() == task.id ? 7 : 6;
            return;
        }
        NodeTestResult record = manager.queryTask(task.id, task.gameName, task.resourceUrl);
        // Reset first, so an absent record or one in an unmapped state leaves the row at 0.
        task.state = 0;
        if (record != null) {
            task.currentSize = record.currentSize;
            task.totalSize = record.totalSize;
            if (record.state >= 1 && record.state <= 3) {
                // Lookup by record.state: 1 (downloading) becomes 2, 2 (complete) becomes 4, and 3
                // (failed) stays 3. Index 0 is never read because the guard starts at 1.
                task.state = new int[]{0, 2, 4, 3}[record.state];
            }
        }
        // A record that is downloading, complete or failed keeps its state even when an older
        // version is installed. Only an idle row becomes 1.
        if (installed != null && task.state == 0) {
            task.state = 1;
        }
    }

    /**
     * Reports a click on a game row's button to analytics: the event is the action ("click"),
     * with the button's label, its code ("1" download to "4" update) and the game.
     */
    public static void reportGameButtonClick(String label, String action, String code, int gameId, String gameName) {
        try {
            JSONObject props = new JSONObject();
            props.put("label", label);
            props.put("code", code);
            props.put("gameId", gameId);
            props.put("gameName", gameName);
            ValvaviaDataAPI.sharedInstance().customizeReport(action, props);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reports one of the pay screen's events (entering, leaving) to analytics.
     */
    public static void reportPayEvent(String event, JSONObject props) {
        // customizeReport copies props before adding the event name, so the caller's object is
        // left unchanged.
        ValvaviaDataAPI.sharedInstance().customizeReport(event, props);
    }

    /**
     * Reports an acceleration's start, failed start or stop to analytics as "speedupStart", in the
     * pay screen's keys: the user, the game, the start and end times (end 0 while running) and
     * msg, the outcome.
     */
    public static void reportSpeedup(int gameId, long startTime, long endTime, String msg) {
        try {
            JSONObject props = new JSONObject();
            props.put("uid", UserSession.InstanceHolder.instance.phone);
            props.put("gameId", gameId);
            props.put("start_time", startTime);
            props.put("end_time", endTime);
            // The outcome travels under start_error for starts, failed starts and stops alike.
            props.put("start_error", msg);
            ValvaviaDataAPI.sharedInstance().customizeReport("speedupStart", props);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
