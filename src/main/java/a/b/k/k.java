package a.b.k;

/**
 * The app's own static helpers, called as {@code k.i_2.X(...)} from the screens and services.
 */
public class k {

    public static class i_2 {

        /**
         * The stack frame of whoever called the method that calls this one (for
         * LogHelper.logError: the place that logs).
         */
        public static StackTraceElement k0() {
            return new Throwable().getStackTrace()[2];
        }

        /**
         * Reads the getAuthInfo answer into the session, then tells the callback (which may be
         * null). The answer the server gives (the stand-in server answers the same):
         * {"result":true,"message":"...","data":{"ticket":"...","vipEndTime":ms,"serverTime":ms,"headImg":"url"}}
         * ticket is the VPN ticket (token), vipEndTime the membership end, serverTime the server's
         * now, so that isTimedOut counts from the server's clock; headImg is the user's picture.
         */
        public static void A0(String json, app.core.base.ui.ResultCallback callback) {
            try {
                org.json.JSONObject answer = new org.json.JSONObject(json);
                if (!answer.getBoolean("result")) {
                    if (callback != null) {
                        callback.onFailure(answer.optString("message"));
                    }
                    return;
                }
                org.json.JSONObject data = answer.getJSONObject("data");
                app.user.UserSession session = app.user.UserSession.InstanceHolder.instance;
                session.token = data.getString("ticket");
                session.timeoutMillis = data.getLong("vipEndTime");
                session.elapsedMillis = data.getLong("serverTime");
                session.startMillis = System.currentTimeMillis();
                String avatar = data.optString("headImg");
                // MainActivity reads the avatar back from "user_icon" at the next start.
                app.user.UserPrefs.InstanceHolder.instance.prefs.edit().putString("user_icon", avatar).commit();
                session.setNickname(avatar);
                org.greenrobot.eventbus.EventBus.getDefault().postSticky(session);
            } catch (Exception e) {
                if (callback != null) {
                    callback.onError(e.getMessage());
                }
                return;
            }
            if (callback != null) {
                callback.onSuccess();
            }
        }

        /**
         * The active network's type for the update download: "disconnect" when there is none,
         * "eg" on mobile data (the download then asks first), "wifi" otherwise.
         */
        public static String r0(android.content.Context context) {
            android.net.ConnectivityManager manager = (android.net.ConnectivityManager)
                    context.getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
            android.net.NetworkInfo info = manager.getActiveNetworkInfo();
            if (info == null || !info.isConnected()) {
                return "disconnect";
            }
            return info.getType() == android.net.ConnectivityManager.TYPE_MOBILE ? "eg" : "wifi";
        }

        /**
         * Sets a game's state from the device. Installed (its package, task.url, resolves) and not
         * older than the list's version (task.category) gives 6, or 7 while the VPN speeds it up.
         * Otherwise the download record decides, with the bytes done (total) and the size
         * (downloaded) for the row's bar: complete 4, downloading 2, failed 3, none or paused 0;
         * an installed older version with nothing under way gives 1 (update).
         */
        public static void d1(app.user.TaskQueue.TaskItem task) {
            app.download2.DownloadManager manager = app.download2.DownloadManager.InstanceHolder.instance;
            String installed = app.core2.PingRunner.getVersionName(com.valvavia.rocket.RocketApp.application, task.url);
            if (installed != null && !app.util.AppUtils.isVersionNewer(task.category, installed)) {
                task.state = manager.vpnModule != null && manager.vpnModule.getGameId() == task.id ? 7 : 6;
                return;
            }
            app.download.NodeTestResult record = manager.queryTask(task.id, task.text, task.path);
            task.state = 0;
            if (record != null) {
                task.total = record.currentSize;
                task.downloaded = record.totalSize;
                if (record.state >= 1 && record.state <= 3) {
                    task.state = new int[]{0, 2, 4, 3}[record.state];
                }
            }
            if (installed != null && task.state == 0) {
                task.state = 1;
            }
        }

        /**
         * Reports a click on a game row's button to analytics: the event is the action ("click"),
         * with the button's label, its code ("1" download to "4" update) and the game.
         */
        public static void O0(String label, String action, String code, int gameId, String gameName) {
            try {
                org.json.JSONObject props = new org.json.JSONObject();
                props.put("label", label);
                props.put("code", code);
                props.put("gameId", gameId);
                props.put("gameName", gameName);
                com.valvavia.analytics.android.sdk.ValvaviaDataAPI.sharedInstance().customizeReport(action, props);
            } catch (org.json.JSONException e) {
                e.printStackTrace();
            }
        }

        /**
         * Reports one of the pay screen's events (entering, leaving) to analytics.
         */
        public static void P0(String event, org.json.JSONObject props) {
            com.valvavia.analytics.android.sdk.ValvaviaDataAPI.sharedInstance().customizeReport(event, props);
        }

        /**
         * Reports an acceleration's start, failed start or stop to analytics as "speedupStart", in the
         * pay screen's keys: the user, the game, the start and end times (end 0 while running) and
         * msg, the outcome.
         */
        public static void Q0(int gameId, long startTime, long endTime, String msg) {
            try {
                org.json.JSONObject props = new org.json.JSONObject();
                props.put("uid", app.user.UserSession.InstanceHolder.instance.phone);
                props.put("gameId", gameId);
                props.put("start_time", startTime);
                props.put("end_time", endTime);
                props.put("start_error", msg);
                com.valvavia.analytics.android.sdk.ValvaviaDataAPI.sharedInstance().customizeReport("speedupStart", props);
            } catch (org.json.JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
