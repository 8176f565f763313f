/*
 * Application base that does its setup only in the main process. It detects that process by
 * matching the current process name to the package name, publishes itself as instance, sets the
 * storage and log paths, records the installed version code and installs a crash handler that logs
 * and kills the process. Every process gets an empty activity list, which BaseActivity fills and
 * empties and which finishAllActivities walks, for example on low memory.
 */
package app.core;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.util.Log;

import app.util.Logger;
import app.util.StoragePaths;
import app.util.StringUtils;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;

public abstract class BaseApplication extends Application {
    public static String TAG = BaseApplication.class.getSimpleName();
    /**
     * Stays null until the end of onCreate, so nothing can register an activity during the setup
     * block.
     */
    public List<Activity> activities = null;
    /**
     * Set only in the main process; in other processes it stays null.
     */
    public static BaseApplication instance;
    public String processName;

    @Override
    public void onCreate() {
        Logger.info(TAG, "<File: " + TAG + "  Func: onCreate> >>>>>>>>>>>>>>>>>enter. " + this);
        super.onCreate();

        if (!StringUtils.isBlank(getCurrentProcessName())) {
            Logger.info(TAG, "<func: onCreate> enter, processName:" + getCurrentProcessName());
        }

        // 应用的主进程才需要初始化下面的数据
        if (!StringUtils.isBlank(getCurrentProcessName()) && getCurrentProcessName().equalsIgnoreCase(this.getPackageName())) {
            instance = this;
            SharedPreferences sp = this.getSharedPreferences("valvavia_cookie", MODE_PRIVATE);
            SharedPreferences.Editor e = sp.edit();
            String appName = getAppName();
            Logger.info(TAG, "<func: initSystemSetting> appName=" + appName);
            // The path is externalRoot, separator, app name, separator, so "Log" can be appended
            // directly in initLogFile.
            StoragePaths.appDir = StoragePaths.externalRoot + StoragePaths.separator + appName + StoragePaths.separator;
            String externalStorageState = Environment.getExternalStorageState();
            Logger.info("SdCardUtil", "<func: isExternalStorageEnable> enter, external storage state:" + externalStorageState);
            // "mounted" is the value of Environment.MEDIA_MOUNTED. File logging is set up only
            // when external storage is available.
            if ("mounted".equals(externalStorageState))
                initLogFile(appName);
            checkVersionInfo();
            // The text reads like "API Version code is 30; Model is X-Y;". The crash handler
            // captures it and appends each trace to it.
            final StringBuilder deviceInfo = new StringBuilder("API Version code is ");
            deviceInfo.append(Build.VERSION.SDK_INT + "; ");
            deviceInfo.append("Model is ");
            deviceInfo.append(Build.BRAND + "-" + Build.MODEL + ";");
            Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
                @Override
                public void uncaughtException(Thread thread, Throwable ex) {
                    StringWriter sw = new StringWriter();
                    PrintWriter pw = new PrintWriter(sw);
                    // The trace goes both to standard error and into sw, and only the sw copy
                    // reaches the log.
                    ex.printStackTrace();
                    ex.printStackTrace(pw);
                    deviceInfo.append(sw.toString());
                    Logger.error(TAG, "Catch Crash Exception:" + deviceInfo.toString());
                    // Killing the process after logging means no further uncaught-exception
                    // handling runs.
                    android.os.Process.killProcess(android.os.Process.myPid());
                }
            });
            Logger.error(TAG, deviceInfo.toString());
        }
        // Runs in every process, after the main-process block.
        activities = new ArrayList<>();
        Logger.info(TAG, "<File: " + TAG + "  Func: onCreate> <<<<<<<<<<<<<<<<<<<<exit.");
    }

    // Log files of 3 MB each, rotated over two files
    private void initLogFile(String appName) {
        String logPath = StoragePaths.appDir + "Log";
        Logger.maxFileSize = 3145728;
        Logger.maxFileCount = 2;
        Logger.logDir = logPath;
        Logger.logPrefix = appName;
        Log.i("LogUtil", "<func: init> enter, FileSize:" + 3145728 + " FileNum:" + 2 + " LogPath:" + logPath);
        // This initial path is replaced on the first loop pass, because maxFileCount is 2.
        File file = new File(Logger.logDir + File.separator + appName + Logger.fileIndex);
        int index = 0;
        for (; index < Logger.maxFileCount; index++) {
            file = new File(Logger.logDir + File.separator + appName + index);
            if (!file.getParentFile().exists()) {
                Logger.createLogFile(Logger.logDir + File.separator + appName + index);
                Logger.fileIndex = index;
                Log.i("LogUtil", "<func: init> create directory and file, nFileNum:" + Logger.fileIndex);
                return;
            }
            if (!file.exists()) {
                Logger.createLogFile(Logger.logDir + File.separator + appName + index);
                Logger.fileIndex = index;
                Log.i("LogUtil", "<func: init> create new file, nFileNum:" + Logger.fileIndex);
                return;
            }
            if (file.length() < Logger.maxFileSize)
                break;
        }
        // index reaches maxFileCount only when every file exists and is full. fileIndex is then
        // capped at the last slot.
        if (index >= Logger.maxFileCount)
            Logger.fileIndex = Logger.maxFileCount - 1;
        else
            Logger.fileIndex = index;
        // After a break, file is the chosen file; when the loop runs out, it is the last one,
        // which is also the chosen file. So the logged size always matches currentLogFile.
        Log.i("LogUtil", "<func: init> reopen file, nFileNum:" + Logger.fileIndex + " fileSize:" + file.length());
        Logger.currentLogFile = new File(Logger.logDir + File.separator + appName + Logger.fileIndex);
    }

    public String versionName = null;
    /**
     * Builds versionName such as "v1.2Build12" and saves the version code under appName +
     * "_verion" in the default preferences. The value is written only when the installed code is
     * greater than the stored one, which defaults to 0. A fresh install therefore logs as first
     * started, and a downgrade leaves the stored value alone.
     */
    private void checkVersionInfo() {
        PackageManager pm = this.getPackageManager();
        PackageInfo pi = null;
        try {
            pi = pm.getPackageInfo(this.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        int nVersionCode = pi.versionCode;
        versionName = "v" + pi.versionName + "Build" + pi.versionCode;
        Logger.info(TAG, "<func: checkFirstStarted> AcmeVersionName:" + versionName);
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        final String SP_KEY_LAST_VERSION = getAppName() + "_verion";
        int last_version = sp.getInt(SP_KEY_LAST_VERSION, 0);
        Logger.info(TAG, "<func: checkFirstStarted> last_version:" + last_version);
        if (nVersionCode > last_version) {
            SharedPreferences.Editor ee = sp.edit();
            ee.putInt(SP_KEY_LAST_VERSION, nVersionCode).commit();
            Logger.info(TAG, "<func: checkFirstStarted> this is first started, versionCode:" + nVersionCode + " versionName:" + pi.versionName);
        }
    }

    /**
     * Caches the name of the process whose pid matches this one. If no entry matches, it falls
     * back to ApplicationInfo.name, the Application class name, which may be null; blank names
     * fail the main-process check.
     */
    public String getCurrentProcessName() {
        if (processName == null) {
            ActivityManager localActivityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
            List<ActivityManager.RunningAppProcessInfo> localList = localActivityManager.getRunningAppProcesses();
            if (localList != null)
                for (ActivityManager.RunningAppProcessInfo localRunningAppProcessInfo : localList) {
                    if (localRunningAppProcessInfo.pid == android.os.Process.myPid()) {
                        processName = localRunningAppProcessInfo.processName;
                        Logger.info(TAG, "<File: " + TAG + "  Func: getProcessNameT> processName : " + processName + "  packageName : " + BaseApplication.this.getPackageName());
                    }
                }
            if (processName == null)
                processName = getApplicationInfo().name;
        }
        return processName;
    }

    /** 获得此应用名称 */
    public String getAppName() {
        PackageManager packageManager = null;
        ApplicationInfo applicationInfo = null;
        try {
            packageManager = getApplicationContext().getPackageManager();
            applicationInfo = packageManager.getApplicationInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
        }
        // getApplicationLabel returns a CharSequence, so the cast expects the label to be a
        // String.
        String applicationName = (String) packageManager.getApplicationLabel(applicationInfo);
        return applicationName;
    }

    /**
     * finish() only requests closing. Removal from the list happens later in
     * BaseActivity.onDestroy, so the list does not shrink during this index loop.
     */
    public void finishAllActivities() {
        Logger.debug(BaseApplication.TAG, "<Func: finishAllActivities>act count is " + activities.size());
        for (int i = 0; i < activities.size(); ++i) {
            Activity activity = activities.get(i);
            Logger.debug(BaseApplication.TAG, "<Func: finishAllActivities>it's going to finish " + activity.getClass().getSimpleName());
            activity.finish();
        }
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        // Activities are asked to finish before the process is killed.
        this.finishAllActivities();
        android.os.Process.killProcess(android.os.Process.myPid());
    }
}
