/*
 * Wraps the private shared preferences file named "app", which holds the user's id, phone and
 * guide setting. It also shows a guide dialog that sends the user to the ROM's background-launch
 * or power settings. The shared instance in InstanceHolder is built from the application object,
 * so it works without an Activity. showGuideDialog is static and uses only the Context it is given
 * and the static warningText. Its positive button walks a fixed list of settings screens for the
 * detected ROM name and stops at the first one that opens.
 */
package app.user;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import app.core2.ActivityLauncher;
import app.core2.CommonUtils;

import com.valvavia.rocket.Control.AskDialog;
import com.valvavia.rocket.RocketApp;

public class UserPrefs {

    public Context context;
    public SharedPreferences prefs;

    public UserPrefs(Context context) {
        this.context = context;

        prefs = context.getSharedPreferences("app", Context.MODE_PRIVATE);
    }

    public static class InstanceHolder {
        public static UserPrefs instance = new UserPrefs(RocketApp.application);
    }

    public boolean shouldShowGuide() {
        // Defaults to true, so the guide counts as wanted until something stores false under
        // "show_guide".
        boolean show = prefs.getBoolean("show_guide", true);
        return show;
    }

    public void saveUserId(String id) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("user_id", id);
        // commit writes synchronously on the calling thread, and its boolean result is ignored.
        // UserSession.logOut calls this method and saveUserPhone with empty strings.
        editor.commit();
    }

    /**
     * When set, this replaces the built-in body text of the guide dialog for every later call.
     */
    public static String warningText;

    public void saveUserPhone(String phone) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("user_phone", phone);
        editor.commit();
    }

    public static void showGuideDialog(Context context) {
        final AskDialog dialog = new AskDialog(context, true);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setTitle("温馨提示");
        // The listener passed here is null; the click handler is assigned to positiveListener
        // further down.
        dialog.setPositiveButton("查看指引", null);
        dialog.negativeText = "确定";
        // The label is written to negativeText and also to the button view when mNegativeBtn is
        // not null; if it is null, only the field is set.
        TextView negativeButton = dialog.mNegativeBtn;
        if (negativeButton != null) {
            negativeButton.setText("确定");
        }

        // Shows the checkbox panel only when the dialog had it hidden, and touches the panel view
        // only if it exists.
        if (!dialog.checkboxVisible) {
            dialog.checkboxVisible = true;
            View checkboxPanel = dialog.mCheckboxPannel;
            if (checkboxPanel != null) {
                checkboxPanel.setVisibility(View.VISIBLE);
            }
        }
        String content = "为防止加速中断，请按以下操作。在后台【设置】【应用】【应用启动管理】，找到火箭加速器，设置允许后台活动、确保手机内存充足。";
        if (warningText != null) {
            content = warningText;
        }
        dialog.setContent(content, null);
        dialog.positiveListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ActivityLauncher activityLauncher = new ActivityLauncher(context);
                // Each ROM branch tries its candidate screens in order, and each later attempt
                // runs only while done is still false, so the first screen that starts wins.
                String rom = CommonUtils.getRomName();
                boolean done = false;
                // rom must not be null, since equals is called on it. Any name other than the four
                // compared below leaves done false.
                if (rom.equals("HUAWEI")) {
                    done = activityLauncher.startActivityByComponent("com.huawei.systemmanager",
                            "com.huawei.systemmanager.startupmgr.ui.StartupNormalAppListActivity");

                    if (!done) {
                        done = activityLauncher.startActivityByComponent("com.huawei.systemmanager",
                                "com.huawei.systemmanager.optimize.bootstart.BootStartActivity");
                    }

                } else if (rom.equals("OPPO")) {
                    // startActivityByName takes a "package/.class" short form, while
                    // startActivityByComponent takes the package and the full class name
                    // separately; both boolean results feed done.
                    done = activityLauncher.startActivityByName("com.coloros.safecenter/.appfrozen.activity.AppFrozenSettingsActivity");
                    if (!done) {
                        done = activityLauncher.startActivityByComponent("com.coloros.oppoguardelf",
                                "com.coloros.powermanager.fuelgaue.PowerUsageModelActivity");
                    }

                    if (!done) {
                        done = activityLauncher.startActivityByComponent("com.coloros.oppoguardelf",
                                "com.coloros.powermanager.fuelgaue.PowerSaverModeActivity");
                    }

                    if (!done) {
                        done = activityLauncher.startActivityByComponent("com.coloros.oppoguardelf",
                                "com.coloros.powermanager.fuelgaue.PowerConsumptionActivity");
                    }

                    if (!done) {
                        done = activityLauncher.startActivityByName("com.oppo.safe/.SecureSafeMainActivity");
                    }

                    if (!done) {
                        done = activityLauncher.startActivityByComponent("com.coloros.safecenter",
                                "com.coloros.safecenter.permission.startupapp.StartupAppListActivity");
                    }

                    if (!done) {
                        done = activityLauncher.startActivityByComponent("com.coloros.safecenter",
                                "com.coloros.safecenter.startupapp.StartupAppListActivity");
                    }

                    if (!done) {
                        done = activityLauncher.startActivityByComponent("com.coloros.safecenter",
                                "com.coloros.privacypermissionsentry.PermissionTopActivity");
                    }

                    if (!done) {
                        done = activityLauncher.startActivityByComponent("com.oppo.safe",
                                "com.oppo.safe.permission.startup.StartupAppListActivity");
                    }

                    if (!done) {
                        done = activityLauncher.startActivityByComponent("com.coloros.oppoguardelf",
                                "com.coloros.powermanager.fuelgaue.PowerUsageModelActivity");
                    }

                } else if (rom.equals("VIVO")) {
                    done = activityLauncher.startActivityByName("com.iqoo.powersaving/.PowerSavingManagerActivity");

                    if (!done) {
                        done = activityLauncher.startActivityByComponent("com.vivo.abe",
                                "com.vivo.applicationbehaviorengine.ui.ExcessivePowerManagerActivity");
                    }

                    if (!done) {
                        done = activityLauncher.startActivityByComponent("com.coloros.safecenter",
                                "com.iqoo.secure.ui.phoneoptimize.AddWhiteListActivity");
                    }

                    if (!done) {
                        done = activityLauncher.startActivityByName("com.iqoo.secure/.phoneoptimize.BgStartUpManager");
                    }

                    if (!done) {
                        done = activityLauncher.startActivityByName("com.vivo.permissionmanager/.activity.PurviewTabActivity");
                    }

                    if (!done) {
                        done = activityLauncher.startActivityByName("com.iqoo.secure/.ui.phoneoptimize.SoftwareManagerActivity");
                    }

                    if (!done) {
                        done = activityLauncher.startActivityByName("com.vivo.permissionmanager/.activity.BgStartUpManagerActivity");
                    }

                } else if (rom.equals("XIAOMI")) {
                    // This branch builds the intent directly and passes this app's package name
                    // and a display label as extras. Any exception from startActivity, such as a
                    // missing activity, counts as failure.
                    ComponentName powerKeeperComponent = new ComponentName("com.miui.powerkeeper",
                            "com.miui.powerkeeper.ui.HiddenAppsConfigActivity");

                    try {
                        Intent i = new Intent();
                        i.setComponent(powerKeeperComponent);
                        i.putExtra("package_name", activityLauncher.context.getPackageName());
                        i.putExtra("package_label", "火箭加速器运行管理");
                        // Needed because activityLauncher.context may not be an Activity.
                        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        activityLauncher.context.startActivity(i);
                        done = true;
                    } catch (Exception e) {
                        done = false;
                    }
                }

                // Reached with done false when the ROM name matched none of the branches or every
                // candidate failed. It then asks the user in a long toast to open the settings by
                // hand.
                if (!done) {
                    Toast.makeText(context, "跳转失败请手动前往设置", Toast.LENGTH_LONG).show();
                }
            }
        };
        // Anonymous AskDialogCallback with an empty body.
        dialog.callback = new AskDialog.AskDialogCallback() {
        };

        dialog.show();
    }

}
