/*
 * Coordinates the app's self-update as a single shared instance. Posting downloadTask starts a
 * DownloadThread for downloadUrl with a ".tmp" save path, and that thread calls back into
 * startDownload. startDownload queues a file request on NetClient's shared executor and sends
 * progress, completion and failure to callback. On success the temp file is renamed to the APK
 * path and download_state 2 is stored in SharedPreferences; isDownloadDone requires both.
 * installApk copies the APK into the tmp dir, validates it and its package name, then starts the
 * system installer. context must be set before use, and ensureInitialized sets initFlag, which the
 * path helpers take.
 */
package app.update;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import app.net.NetClient;
import app.net.http.RequestHandler;
import app.net.http.callback.ResponseCallback;
import app.net.http.request.Request;
import app.net.task.TaskExecutor;
import app.net.task.TaskRunnable;
import app.resource.ViewIds;
import app.util.AppUtils;
import app.util.Logger;
import app.util.ToastUtils;

import com.valvavia.rocket.R;

import java.io.File;

public class UpdateManager {

    public UpdateCheckListener listener;
    public Context context;

    /**
     * 0 until ensureInitialized sees a non-null context and sets it to 1; AppUtils path helpers
     * receive it, so download, check and cleanup must agree on it.
     */
    public int initFlag;

    /**
     * May be null at any time (reset clears it), so every use checks it first.
     */
    public DownloadListener callback;
    public int requestCode;

    // 下载链接
    public String downloadUrl = "";

    /**
     * A no-argument Handler binds to the Looper of the thread that creates the singleton, which is
     * where downloadTask runs when posted.
     */
    public Handler handler = new Handler();

    public Runnable downloadTask = new Runnable() {
        @Override
        public void run() {
            if (!TextUtils.isEmpty(downloadUrl)) {
                // 保存地址
                String savePath = AppUtils.getFilesPath(context, initFlag) + ".tmp";

                // Spaces are stripped from the URL, and the ".tmp" path matches the one
                // clearDownloadFiles removes.
                new DownloadThread(UpdateManager.this, downloadUrl.replace(" ", ""), savePath).start();
            }
        }
    };


    private UpdateManager() {
    }

    public static class InstanceHolder {
        /**
         * Created once, on first access to InstanceHolder, by JVM class initialisation.
         */
        public static final UpdateManager INSTANCE = new UpdateManager();
    }

    public final void ensureInitialized() {
        // Without a context, initFlag keeps its previous value.
        if (context == null) {
            return;
        }
        AppUtils.checkPackage();
        initFlag = 1;
    }

    public final void startDownload(String downloadUrl, String savePath) {
        NetClient client = new NetClient();
        TaskExecutor executor = NetClient.executor;
        // This resizes the executor shared by every NetClient user, not just this download.
        executor.pool.setCorePoolSize(5);
        Logger.info("UpdateApi", "handleDownload: path:" + savePath);
        ResponseCallback<File> responseCallback = new ResponseCallback<File>() {
            @Override
            public void onLoading(long total, long current) {
                // The total > 0 guard avoids division by zero, and current * 100 is computed in
                // long before the cast; for example total 2,000,000 and current 500,000 gives 25.
                if (callback != null && total > 0) {
                    callback.onProgress((int) (current * 100 / total));
                }
            }

            @Override
            public void onSuccess(File file) {
                // The finished ".tmp" becomes the APK that isDownloadDone and installApk look for.
                file.renameTo(new File(AppUtils.getApkPath(context, initFlag)));
                // State 2 is the value isDownloadDone requires.
                saveDownloadState(UpdateManager.this, 2);
                if (callback != null) {
                    callback.onComplete();
                }
            }

            @Override
            public void onFailure(String error) {
                if (callback != null) {
                    callback.onFailure(error);
                }
            }
        };
        Request.Method method = Request.Method.GET;
        if (savePath == null) {
            // The check runs before anything is queued, so a null path produces no callbacks at
            // all.
            throw new IllegalArgumentException("target may not be null");
        }
        Request request = new Request(method, downloadUrl);
        RequestHandler<File> requestHandler = new RequestHandler<>(client.httpClient, client.httpContext, client.charset, responseCallback);
        requestHandler.requestConfig = client.requestConfig;
        TaskExecutor taskExecutor = NetClient.executor;
        Object[] params = {request, savePath, Boolean.TRUE, Boolean.FALSE};
        if (requestHandler.executed) {
            throw new IllegalStateException("Cannot execute task: the task is already executed.");
        }
        // The flag is set before submission so the same handler cannot be queued twice.
        requestHandler.executed = true;
        requestHandler.worker.params = params;
        // Queue the request on the shared download pool
        TaskRunnable task = new TaskRunnable(requestHandler.priority, requestHandler.future);
        taskExecutor.pool.execute(task);
    }

    /**
     * Drops what the last check or download left behind: its listeners and a download still
     * waiting to start.
     */
    public void reset() {
        listener = null;
        callback = null;
        // This only cancels a downloadTask that has not run yet; a DownloadThread already started
        // keeps going and will then find callback null.
        handler.removeCallbacks(downloadTask);
    }

    public void clearDownloadFiles() {
        // Called first so the paths below use the same initFlag as the download did.
        this.ensureInitialized();
        String downloadApkPath = AppUtils.getApkPath(this.context, this.initFlag);
        FileUtils.deleteFile(downloadApkPath);
        String downloadTmpPath = AppUtils.getFilesPath(this.context, this.initFlag) + ".tmp";
        FileUtils.deleteFile(downloadTmpPath);

        // The install copy is removed too, so all three artifacts go: the final APK, the partial
        // ".tmp" and tmp.apk.
        FileUtils.deleteFile(AppUtils.getTmpDir(this.context) + "/tmp.apk");
    }

    public boolean isDownloadDone() {
        this.ensureInitialized();
        String downloadApkPath = AppUtils.getApkPath(this.context, this.initFlag);

        SharedPreferences preferences = this.context.getSharedPreferences("valvavia_cookie", Context.MODE_PRIVATE);

        int downloadState = -1;
        // getInt throws ClassCastException if the key holds another type, and that case keeps -1.
        try {
            downloadState = preferences.getInt("download_state", -1);
        } catch (Exception e) {
        }
        // After clearDownloadFiles this is false even though download_state may still be 2,
        // because the file check fails.
        boolean ret = (downloadState == 2) && FileUtils.fileExists(downloadApkPath);

        Logger.info("UpdateApi", "<func: isDownloadDone>  path : " + downloadApkPath + "  ret : " + ret);
        return ret;
    }

    public boolean installApk() {
        try {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);

            final String copyDirPath = AppUtils.getTmpDir(context);
            File copyDirFile = new File(copyDirPath);
            if (!copyDirFile.exists()) {
                copyDirFile.mkdirs();
            }

            // 路径.
            String tmpApk = AppUtils.getTmpDir(context) + "/tmp.apk";

            Logger.info("UpdateApi", "<func: installApk> start install.  tmpApk : " + tmpApk);
            UpdateManager instance = InstanceHolder.INSTANCE;
            FileUtils.copyFile(AppUtils.getApkPath(instance.context, instance.initFlag), tmpApk);

            // The first copy and up to three retries: copyCount goes 1, 2, 3, 4, and the loop
            // breaks at 4, giving four copies at most. An invalid copy still falls through to the
            // package check below.
            int copyCount = 1;
            boolean copyRet = FileUtils.isValidPackage(context, tmpApk);
            while(!copyRet) {
                if (copyCount > 3) {
                    Logger.info("UpdateApi", "<func: installApk> copyFile failed. copyCount : " + copyCount);
                    break;
                }
                UpdateManager retryInstance = InstanceHolder.INSTANCE;
                FileUtils.copyFile(AppUtils.getApkPath(retryInstance.context, retryInstance.initFlag), tmpApk);
                copyRet = FileUtils.isValidPackage(context, tmpApk);
                copyCount++;
            }

            // An unparseable or foreign archive is deleted and the throw routes into the catch,
            // which shows the failure toast and returns false.
            if (!isOwnPackage(tmpApk)) {
                FileUtils.deleteFile(tmpApk);
                throw new IllegalStateException("package name does not match " + context.getPackageName());
            }

            Logger.info("UpdateApi", "<func: installApk> startActivity to install.");
            intent.setAction(Intent.ACTION_VIEW);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // From API 26 the app needs the install-unknown-apps permission; without it the
                // user is sent to settings, tmp.apk stays in place, and no toast is shown.
                if (this.context == null || !this.context.getPackageManager().canRequestPackageInstalls()) {
                    openUnknownSourceSettings();
                    return false;
                }
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                Logger.info("UpdateApi", "<func: installApk> Build.VERSION.SDK_INT >= 24");
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                Uri uri = FileProvider.getUriForFile(this.context, this.context.getPackageName() + ".fileprovider", new File(tmpApk));
                intent.setDataAndType(uri, "application/vnd.android.package-archive");
            } else {
                intent.setDataAndType(Uri.fromFile(new File(tmpApk)), "application/vnd.android.package-archive");
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            this.context.startActivity(intent);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            Logger.error("UpdateApi", "<func: installApk> exception : " + e.getMessage());
            Toast toast = ToastUtils.toast;

            // The failure toast is built once and cached in ToastUtils. Its original gravity and
            // offsets are captured then and reapplied on each show.
            if (toast == null) {
                toast = new Toast(this.context);
                ToastUtils.toast = toast;
                ToastUtils.gravity = toast.getGravity();
                ToastUtils.yOffset = toast.getYOffset();
                ToastUtils.xOffset = toast.getXOffset();
                View view = LayoutInflater.from(this.context).inflate(R.layout.toast_notification, null);
                TextView messageView = view.findViewById(ViewIds.toast_message);
                ToastUtils.messageView = messageView;
                toast.setView(view);
            }

            toast.setDuration(Toast.LENGTH_SHORT);
            ToastUtils.messageView.setText("安装失败！");
            int currentGravity = ToastUtils.toast.getGravity();
            Logger.debug("Toast", " gravity:" + currentGravity);
            ToastUtils.toast.setGravity(ToastUtils.gravity, ToastUtils.xOffset, ToastUtils.yOffset);
            ToastUtils.toast.show();

            return false;
        }
    }

    private boolean isOwnPackage(String apkPath) {
        // Flags 0 are enough here because only packageName is compared.
        PackageInfo info = context.getPackageManager().getPackageArchiveInfo(apkPath, 0);
        return info != null && context.getPackageName().equals(info.packageName);
    }

    public final void openUnknownSourceSettings() {
        if (context == null) {
            return;
        }

        Intent intent = new Intent();
        intent.setData(Uri.parse("package:" + context.getPackageName()));
        // NEW_TASK is needed because context may not be an Activity.
        intent.setAction(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES : Settings.ACTION_SECURITY_SETTINGS);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
        Toast.makeText(context, "请打开未知应用安装权限", Toast.LENGTH_SHORT).show();

    }


    public static void saveDownloadState(UpdateManager manager, int state) {
        SharedPreferences sharedPreferences = manager.context.getSharedPreferences("valvavia_cookie", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt("download_state", state);
        // commit writes synchronously, so download_state is already 2 when onSuccess calls
        // onComplete.
        editor.commit();
    }
}
