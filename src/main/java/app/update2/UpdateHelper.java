/*
 * Fetches update info from the server, decides whether to prompt, and shows the update dialog.
 * requestUpdateInfo runs a PackageRequest on an IO thread and handles the JSON on the main thread.
 * It calls checkUpdate for a newer server version, and it posts a sticky PackageInfo2 event after
 * a code of 0 or after any exception. checkUpdate resets the shared UpdateManager, drops a
 * downloaded APK that is older than the server version, then shows a forced or optional dialog.
 */
package app.update2;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import app.core2.CommonUtils;
import app.http.request.PackageRequest;
import app.http.request.RequestCallback;
import app.http.request.RequestManager;
import app.model.PackageInfo2;
import app.update.FileUtils;
import app.update.UpdateCheckListener;
import app.update.UpdateDialogFragment;
import app.update.UpdateManager;
import app.update.model.UpdateInfo;
import app.util.AppUtils;
import app.util.Logger;
import app.util.StringUtils;

import com.valvavia.rocket.RocketApp;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.Map;

import org.greenrobot.eventbus.EventBus;

import org.json.JSONObject;

public class UpdateHelper {
    /**
     * This value holds until a response is parsed. A failed parse still posts whatever is stored
     * here, so the event can carry the version from an earlier response.
     */
    public static String latestVersion = "1.0.0.1"; // 最新版本
    public static String installedVersion = "";
    public static RequestManager httpClient = new RequestManager(false);

    public static void checkUpdate(final UpdateInfo update,
                                   final FragmentManager manager, final boolean force) {
        // 转发器
        final UpdateCheckListener setter = new UpdateCallback(force, update, manager);
        // 检测更新
        UpdateManager updateManager = UpdateManager.InstanceHolder.INSTANCE;
        // The listener is set after reset. The branches below read it back and cast it to
        // UpdateCallback to get the version and the FragmentManager.
        updateManager.reset();
        updateManager.listener = setter;
        // A server version equal to the installed one, ignoring case, means there is no update, so
        // any downloaded package files are removed.
        if (update.version.equalsIgnoreCase(AppUtils.getVersionName())) {
            if (updateManager.listener != null) {
                Logger.info("UpdateModal", "<func: checkUpdate> on no update");
            }
            updateManager.clearDownloadFiles();
        } else {
            // A finished download is checked against the server version. A missing or unreadable
            // APK counts as version 0.0.0.
            if (updateManager.isDownloadDone()) {
                Context context = updateManager.context;
                String apkPath = AppUtils.getApkPath(context, updateManager.initFlag);
                PackageInfo archiveInfo;
                String localVersion;
                if (FileUtils.fileExists(apkPath)
                        && (archiveInfo = context.getPackageManager().getPackageArchiveInfo(apkPath, PackageManager.GET_ACTIVITIES)) != null) {
                    localVersion = archiveInfo.versionName;
                } else {
                    localVersion = "0.0.0";
                }
                String netVersion = update.version;
                Logger.info("Utils", "<func: compareVersion> enter.  local : " + localVersion + "  net : " + netVersion);
                boolean upToDate;
                if (localVersion != null && netVersion != null) {
                    String[] localParts = localVersion.split("\\.");
                    String[] netParts = netVersion.split("\\.");
                    if (localParts != null && netParts != null && localParts.length == netParts.length) {
                        int i = 0;
                        upToDate = false;
                        while (i < localParts.length) {
                            try {
                                int local = Integer.valueOf(localParts[i]);
                                int net = Integer.valueOf(netParts[i]);
                                if (local < net) {
                                    upToDate = false;
                                    break;
                                }
                                if (local > net) {
                                    upToDate = true;
                                    break;
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                Logger.error("Utils", "<func: compareVersion> exception : " + e.getMessage());
                            }
                            i++;
                            upToDate = true;
                        }
                        Logger.info("Utils", "<func: compareVersion> exit.  ret : " + upToDate);
                    } else {
                        upToDate = true;
                    }
                } else {
                    upToDate = true;
                }
                // 已下载的安装包版本低于最新版本
                if (!upToDate) {
                    updateManager.clearDownloadFiles();
                }
            }
            updateManager.downloadUrl = update.url;
            // A positive force value shows the forced dialog without the isVersionNewer or
            // ignored-version checks.
            if (update.force > 0) {
                UpdateCheckListener listener = updateManager.listener;
                if (listener != null) {
                    UpdateCallback callback = (UpdateCallback) listener;
                    Logger.info("UpdateModal", "<func: checkUpdate> on force new version");
                    showUpdateDialog(callback.update.version, null, true, callback.manager);
                }
            } else if (AppUtils.isVersionNewer(update.version, AppUtils.getVersionName())) {
                UpdateCheckListener listener = updateManager.listener;
                if (listener != null) {
                    UpdateCallback callback = (UpdateCallback) listener;
                    Logger.info("UpdateModal", "<func: checkUpdate> on new version");
                    UpdateDialogFragment.getIgnoreVersion();
                    // The dialog is skipped only when force is true, an ignored version is stored,
                    // and that version equals this update's version ignoring case. For example,
                    // ignored 2.0 with update 2.0 and force false still shows the dialog.
                    if (StringUtils.isBlank(UpdateDialogFragment.getIgnoreVersion()) || !callback.force
                            || !UpdateDialogFragment.getIgnoreVersion().equalsIgnoreCase(callback.update.version)) {
                        showUpdateDialog(callback.update.version, null, false, callback.manager);
                    }
                }
            }
        }
    }

    // 显示更新对话框
    public static void showUpdateDialog(String newVersion, String updateLog, boolean forceUpdate, FragmentManager manager) {
        Logger.info("UpdateModal", "<func : showUpdateDialog> enter.");

        // The version goes in as the title, desc is always null, and force selects the forced
        // variant. An UpdateDialogListener is attached before the fragment is added.
        UpdateDialogFragment updateDialog = new UpdateDialogFragment();
        Bundle b = new Bundle();
        b.putString("title", newVersion);
        b.putString("desc", null);
        b.putBoolean("force", forceUpdate);
        updateDialog.setArguments(b);
        updateDialog.listener = new UpdateDialogListener();

        FragmentTransaction fragmentTransaction = manager.beginTransaction();
        fragmentTransaction.add(updateDialog, "update");
        // commitAllowingStateLoss lets the dialog be added even after the activity has saved its
        // state, where commit would throw. The addition can then be lost if that state is
        // restored.
        fragmentTransaction.commitAllowingStateLoss();
    }


    /**
     * isForce turns a newer version into a forced update. force is passed on to checkUpdate as the
     * ignored-version flag, and enabled is only copied into the posted event.
     */
    public static void requestUpdateInfo(final boolean isForce, final FragmentManager manager,
                                         final boolean enabled, final boolean force) {
        RequestManager client = httpClient;
        RequestCallback callback = new RequestCallback() {
            @Override
            public void deliver(String json, Map<String, Object> meta) {
                try {
                    JSONObject jsonObject = new JSONObject(json);
                    int code = jsonObject.getInt("code");
                    // A nonzero code posts no event and leaves the version fields unchanged.
                    if (code == 0) {
                        JSONObject data = jsonObject.getJSONObject("data");
                        String url = data.getString("url");
                        String ver = data.getString("ver");
                        // A missing url, ver or forceUpdate key makes getString or getInt throw a
                        // JSONException, which the catch below handles.
                        int forceUpdate = data.getInt("forceUpdate");
                        UpdateInfo updateInfo = new UpdateInfo();
                        updateInfo.url = url;
                        updateInfo.version = ver;
                        updateInfo.force = forceUpdate;

                        PackageInfo packageInfo = CommonUtils.getPackageInfo(RocketApp.application);
                        if (packageInfo == null) {
                            Logger.info("kcc", "<func: onResponse> packageInfo is null");
                            return;
                        }
                        installedVersion = packageInfo.versionName;
                        Log.i("kcc", "will be update..");
                        latestVersion = updateInfo.version;
                        if (AppUtils.isVersionNewer(updateInfo.version, packageInfo.versionName)) {
                            if (isForce) {//强制更新
                                updateInfo.force = 1;
                            }
                            UpdateHelper.checkUpdate(updateInfo, manager, force);
                        }
                        // A sticky post keeps the last event, so subscribers that register later
                        // still receive it.
                        EventBus.getDefault().postSticky(new PackageInfo2(packageInfo.versionName, latestVersion, enabled));
                    }
                } catch (Exception ex) {
                    // Any failure here, including an exception thrown from checkUpdate, still
                    // posts an event with the installed version and the previous latestVersion.
                    PackageInfo packageInfo = CommonUtils.getPackageInfo(RocketApp.application);
                    if (packageInfo == null) {
                        Logger.info("UpdateModal", "<func: onResponse> packageInfo is null");
                        return;
                    }
                    installedVersion = packageInfo.versionName;
                    EventBus.getDefault().postSticky(new PackageInfo2(packageInfo.versionName, latestVersion, enabled));
                }
            }
        };
        // The two observers of this inner RequestContext receive the result or the error on the
        // main thread.
        RequestManager.RequestContext handler = client.new RequestContext(callback, null);
        Disposable disposable = Observable.create(new PackageRequest(client.httpHelper, "2000"))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(handler.successObserver, handler.errorObserver);
        // The subscription is kept for later disposal only when the client has compositeEnabled
        // set.
        if (client.compositeEnabled) {
            client.disposables.add(disposable);
        }
    }
}
