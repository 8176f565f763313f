/*
 * Installs a downloaded game package for a numeric game id off the main thread, and reports each
 * failure as a TaskResult event with code -1 on the default EventBus. install checks the path, the
 * file and the free space on the caller's thread, marks the game with state 2 in
 * InstallStateCache, and then hands an InstallTask to a new single-thread executor. The task takes
 * one of two paths. For paths ending in ".apk" it opens the system package installer on a content
 * URI. For other paths it delegates to CommonUtils.prepareApkInstall and the ApkInstallResult that
 * call returns. Both paths write state 1 before launching.
 */
package app.install;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import app.core2.CommonUtils;
import app.download.TaskManager;
import app.model.TaskResult;

import app.installer.ApkInstallResult;

import org.greenrobot.eventbus.EventBus;
import ziputil.ApiException;

import java.io.File;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

public class InstallManager {

    public ExecutorService executor;
    /**
     * Shared by every instance and touched only by InstallTask. An absent id means the next
     * prepareApkInstall call gets false; once a call for that id returns normally, later calls get
     * true.
     */
    public static Map<Integer, Boolean> resultMap = new ConcurrentHashMap<>();
    public Context context;

    public InstallManager(Context context) {
        this.context = context;
    }

    public class InstallTask implements Runnable {

        public Integer gameId;
        public String apkPath;
        public Context context;

        public InstallTask(Integer gameId, String apkPath, Context context) {
            this.gameId = gameId;
            this.apkPath = apkPath;
            this.context = context;
        }

        @Override
        public void run() {
            try {
                // This suffix test is case-sensitive, so a path ending in ".APK" takes the else
                // branch, unlike the lower-cased "apks" test in install.
                if (apkPath.endsWith(".apk")) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    File file = new File(apkPath);
                    Uri fileUri = FileProvider.getUriForFile(context, "com.valvavia.rocket.fileprovider", file);

                    intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    context.grantUriPermission(
                            context.getPackageName(), fileUri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    intent.setDataAndType(fileUri, "application/vnd.android.package-archive");

                    // Needed because the task runs on an executor thread with a context that need
                    // not be an Activity.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                    InstallStateCache.getInstance().cache.put(gameId, 1);
                    context.startActivity(intent);
                }
                // Not a plain APK
                else {
                    AtomicBoolean required = new AtomicBoolean(false);
                    // Example: the first task for game 7 passes false, 7 then maps to true, and
                    // later tasks for 7 pass true. If prepareApkInstall throws, the map is left
                    // unchanged.
                    if (resultMap.containsKey(gameId)) {
                        required.set(resultMap.get(gameId));
                    }

                    ApkInstallResult installResult = CommonUtils.prepareApkInstall(apkPath, required.get());

                    resultMap.put(gameId, true);

                    InstallStateCache.getInstance().cache.put(gameId, 1);
                    try {
                        installResult.install(context);
                    } catch (ApiException e) {
                        EventBus.getDefault().post(new TaskResult(gameId, -1, "手机可能不支持该游戏"));
                    }
                }
            } catch (Exception e) {
                if (gameId != null && gameId <= 0) {
                    EventBus.getDefault().post(new TaskResult(gameId, -1, "手机可能不支持该游戏"));
                } else {
                    EventBus.getDefault().post(new TaskResult(gameId, -1, "手机可能不支持该游戏"));
                }
            }
        }

    }

    public void install(Integer gameId, final String apkPath) {
        try {
            String pathName = gameId + "安装路径path=" + apkPath;
            String apksPathSuffix = "apks";
            if (apkPath.toLowerCase().endsWith(apksPathSuffix)) {
                EventBus.getDefault().post(new TaskResult(gameId, -1, "资源受限，请借助其他途径下载安装"));
                return;
            }

            this.executor = Executors.newSingleThreadExecutor();
            //检查内存
            File sdCard = new File(TaskManager.buildFilePath(""));
            long sdCardRemainSpace = sdCard.getFreeSpace();
            File sourceFile = new File(apkPath);
            if (!sourceFile.exists()) {
                EventBus.getDefault().post(new TaskResult(gameId, -1, "没检测到游戏资源包"));
                return;
            }

            // The download directory must have at least twice the package size free. For example,
            // a 300 MB file needs 600 MB free, so 599 MB is rejected.
            boolean sdCardIsNotEnough = sdCardRemainSpace < sourceFile.length() * 2L;
            if (sdCardIsNotEnough) {
                EventBus.getDefault().post(new TaskResult(gameId, -1, "手机空间不足，请确保手机空间充足"));
                return;
            }
            //通知安装中
            Toast.makeText(context, "安装中....", Toast.LENGTH_SHORT).show();

            InstallStateCache.getInstance().cache.put(gameId, 2);

            InstallTask task = new InstallTask(gameId, apkPath, context);
            executor.execute(task);
            // The thread ends once the install task is done.
            executor.shutdown();
        } catch (Exception e) {
            // Any exception here, such as Toast.makeText on a thread without a Looper, resets the
            // state to 1 and posts the low-space message.
            InstallStateCache.getInstance().cache.put(gameId, 1);
            EventBus.getDefault().post(new TaskResult(gameId, -1, "手机空间不足，请确保手机空间充足"));
        }
    }

}
