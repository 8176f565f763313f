/*
 * Sets up the process when it starts. It stores itself in a static field and installs CrashHandler
 * as the default uncaught-exception handler, passing it the handler that was in place before. It
 * then points AppLogger and UpdateManager at this context. Analytics starts here only if the
 * stored privacy flag is true. Otherwise initAfterPolicy runs later from outside, and it depends
 * on application being set.
 */
package com.valvavia.rocket;

import android.app.Application;
import android.util.Log;

import app.core.BaseApplication;
import app.core2.AppLogger;
import app.dialog.BaseCrashHandler;
import app.dialog.CrashHandler;
import app.update.UpdateManager;
import app.user.UserPrefs;

import com.valvavia.analytics.android.sdk.ValvaviaDataAPI;

public class RocketApp extends BaseApplication
{
    public static Application application = null;

    @Override
    public void onCreate()
    {
        super.onCreate();
        // Set before anything else, because initAfterPolicy reads this static field.
        application = this;

        if (CrashHandler.instance == null)
        {
            CrashHandler.instance = new CrashHandler();
        }
        BaseCrashHandler crashHandler = CrashHandler.instance;
        try {
            crashHandler.application = this;
            // The previous default handler is saved before being replaced, so CrashHandler holds
            // it.
            crashHandler.defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
            // Any exception in this block, including one from the external files directory lookup,
            // is logged, and the handler is not installed.
            crashHandler.logDir = getExternalFilesDir(null).getPath();
            crashHandler.maxLogCount = 5;
            Thread.setDefaultUncaughtExceptionHandler(crashHandler);
        } catch (Exception e) {
            Log.e("CrashAppLog.class", "init - " + e.getMessage());
        }
        AppLogger.appContext = this;
        AppLogger.logFileName = "RocketApp";

        UpdateManager.InstanceHolder.INSTANCE.context = this;

        // Analytics waits for the privacy policy: on a first start PolicyDialog runs it once agreed.
        if (UserPrefs.InstanceHolder.instance.prefs.getBoolean("privality_policy", false))
            initAfterPolicy();
    }

    /**
     * Start-up that may run only after the user agreed to the privacy policy (PolicyDialog).
     */
    public static void initAfterPolicy()
    {
        try {
            // Initialises analytics with debug off and channel "2000". Exceptions are printed and
            // swallowed.
            ValvaviaDataAPI.init(application);
            ValvaviaDataAPI.sharedInstance().setDebug(false);
            ValvaviaDataAPI.sharedInstance().setChannel("2000");
        } catch (Exception e) {
            e.getMessage();
            e.printStackTrace();
        }
    }
}
