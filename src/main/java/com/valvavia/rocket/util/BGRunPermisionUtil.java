/*
 * Tries to open a device settings screen for this app's background running or startup permission,
 * picking a list of candidate activities by an exact, case-sensitive match on the phone type
 * string. Candidates are launched one at a time through the GoToActivity overloads. The first
 * launch that does not throw ends the search with true. An unknown type, or a list where every
 * launch throws, gives false. One branch has a single target and also passes the app's package
 * name and a label as extras. Every intent carries FLAG_ACTIVITY_NEW_TASK.
 */
package com.valvavia.rocket.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

public class BGRunPermisionUtil {
    /**
     * Context used for every startActivity call; it need not be an Activity, which is why each
     * intent adds FLAG_ACTIVITY_NEW_TASK.
     */
    Context ctx;

    public BGRunPermisionUtil(Context ctx) {
        this.ctx = ctx;
    }

    /**
     * A null phoneType throws NullPointerException at the first equals. A type matching no branch
     * returns false without launching anything.
     */
    public boolean QueryPermision(String phoneType) {
        if (phoneType.equals("OPPO")) {
            // OPPO
            boolean ret = GoToActivity("com.coloros.safecenter/.appfrozen.activity.AppFrozenSettingsActivity");
            if (ret)
                return ret;
            ret = GoToActivity("com.coloros.oppoguardelf",
                    "com.coloros.powermanager.fuelgaue.PowerUsageModelActivity");
            if (ret)
                return ret;
            ret = GoToActivity("com.coloros.oppoguardelf",
                    "com.coloros.powermanager.fuelgaue.PowerSaverModeActivity");
            if (ret)
                return ret;
            ret = GoToActivity("com.coloros.oppoguardelf",
                    "com.coloros.powermanager.fuelgaue.PowerConsumptionActivity");
            if (ret)
                return ret;
            ret = GoToActivity("com.oppo.safe/.SecureSafeMainActivity");
            if (ret)
                return ret;
            ret = GoToActivity("com.coloros.safecenter",
                    "com.coloros.safecenter.permission.startupapp.StartupAppListActivity");
            if (ret)
                return ret;
            ret = GoToActivity("com.coloros.safecenter",
                    "com.coloros.safecenter.startupapp.StartupAppListActivity");
            if (ret)
                return ret;
            ret = GoToActivity("com.coloros.safecenter",
                    "com.coloros.privacypermissionsentry.PermissionTopActivity");
            if (ret)
                return ret;
            ret = GoToActivity("com.oppo.safe", "com.oppo.safe.permission.startup.StartupAppListActivity");
            if (ret)
                return ret;
            ret = GoToActivity("com.coloros.oppoguardelf", "com.coloros.powermanager.fuelgaue.PowerUsageModelActivity");
            if (ret)
                return ret;
        } else if (phoneType.equals("HUAWEI")) {
            // HUAWEI
            boolean ret = GoToActivity("com.huawei.systemmanager",
                    "com.huawei.systemmanager.startupmgr.ui.StartupNormalAppListActivity");
            if (ret)
                return ret;
            ret = GoToActivity("com.huawei.systemmanager",
                    "com.huawei.systemmanager.optimize.bootstart.BootStartActivity");
            if (ret)
                return ret;
        } else if (phoneType.equals("VIVO")) {
            // VIVO
            boolean ret = GoToActivity("com.iqoo.powersaving/.PowerSavingManagerActivity");
            if (ret)
                return ret;

            ret = GoToActivity("com.vivo.abe",
                    "com.vivo.applicationbehaviorengine.ui.ExcessivePowerManagerActivity");
            if (ret)
                return ret;

            ret = GoToActivity("com.coloros.safecenter",
                    "com.iqoo.secure.ui.phoneoptimize.AddWhiteListActivity");
            if (ret)
                return ret;

            ret = GoToActivity("com.iqoo.secure/.phoneoptimize.BgStartUpManager");
            if (ret)
                return ret;

            ret = GoToActivity("com.vivo.permissionmanager/.activity.PurviewTabActivity");
            if (ret)
                return ret;

            ret = GoToActivity("com.iqoo.secure/.ui.phoneoptimize.SoftwareManagerActivity");
            if (ret)
                return ret;
            ret = GoToActivity("com.vivo.permissionmanager/.activity.BgStartUpManagerActivity");
            if (ret)
                return ret;
        } else if (phoneType.equals("XIAOMI")) {
            // XIAOMI
            ComponentName cn = new ComponentName("com.miui.powerkeeper",
                    "com.miui.powerkeeper.ui.HiddenAppsConfigActivity");
            // Unlike the other branches there is no fallback here: if this single launch throws,
            // control falls through to return false.
            try {
                Intent intent = new Intent();
                intent.setComponent(cn);
                // The extras name this app's package and give the label text to the target screen.
                intent.putExtra("package_name", ctx.getPackageName());
                intent.putExtra("package_label", "火箭加速器运行管理");
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                ctx.startActivity(intent);
                return true;
            } catch (Exception e) {

            }
        }

        // Reached when the type is unknown or when every candidate for it threw.
        return false;
    }

    // 通过类名启动Activity
    private boolean GoToActivity(String activityFullPath) {
        // unflattenFromString returns null when the string has no "/", so a malformed path fails
        // without any launch attempt.
        ComponentName cn = ComponentName.unflattenFromString(activityFullPath);
        if (null == cn) {
            return false;
        }

        try {
            Intent intent = new Intent();
            intent.setComponent(cn);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // A missing or inaccessible component makes startActivity throw; any exception is
            // caught and reported as false so the caller can move to the next candidate.
            ctx.startActivity(intent);
            return true;
        } catch (Exception e) {

        }
        return false;
    }

    // 通过包名和类名启动Activity
    private boolean GoToActivity(String pkg, String activityFullPath) {
        // Building the ComponentName does not check that the class exists; failure only shows up
        // when startActivity throws.
        ComponentName cn = new ComponentName(pkg, activityFullPath);
        try {
            Intent intent = new Intent();
            intent.setComponent(cn);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            ctx.startActivity(intent);
            return true;
        } catch (Exception e) {

        }
        return false;
    }
}
