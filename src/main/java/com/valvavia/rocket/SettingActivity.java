/*
 * Runs the settings screen: three arrow rows for checking for updates, turning update reminders on
 * or off, and opening the about page, plus a log-out button. onCreate binds the views, creates one
 * reusable toast, registers with EventBus and routes row clicks to onItemClick. Sticky
 * PackageInfo2 events fill in the version row, and sticky UserSession events show or hide log-out.
 * Log-out finishes the screen at once unless the VPN controller is running, in which case a
 * confirmation dialog takes over. The toast must exist before registering, because sticky events
 * are delivered during register() and use it.
 */
package com.valvavia.rocket;

import androidx.appcompat.app.AppCompatActivity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import app.util.AppUtils;
import app.model.PackageInfo2;
import app.user.UserPrefs;
import app.user.UserSession;
import app.ui.SettingClickListener;
import app.download2.DownloadManager;
import app.update2.UpdateHelper;

import com.valvavia.rocket.Control.ArrowItem;
import com.valvavia.rocket.Control.AskDialog;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import org.greenrobot.eventbus.ThreadMode;

public class SettingActivity extends AppCompatActivity implements ArrowItem.OnItemClickListener {

    /**
     * A single toast is reused so each new message replaces the last one instead of stacking;
     * onDestroy cancels it.
     */
    public Toast mToast;
    @BindView(R.id.about_version)
    public ArrowItem mAboutVersion;

    @BindView(R.id.remind_version)
    public ArrowItem mRemindVersion;

    @BindView(R.id.check_version)
    public ArrowItem mChekcVersion;

    @BindView(R.id.log_out_btn)
    public Button mLogoutBtn;

    @OnClick(R.id.log_out_btn)
    public void OnClick(View view) {
        switch (view.getId()) {
            case R.id.log_out_btn:
                // While acceleration is running, the user must confirm before logging out;
                // otherwise logging out happens without asking.
                if (DownloadManager.InstanceHolder.instance.vpnController.isRunning()) {
                    //弹退出提醒
                    AskDialog dialog = new AskDialog(this);
                    dialog.setCanceledOnTouchOutside(false);//防止点击空白返回
                    dialog.setTitle("退出提醒");
                    // The button gets no listener here; the dialog's positiveListener field is set
                    // to a SettingClickListener at the end of this branch.
                    dialog.setPositiveButton("退出", null);
                    dialog.negativeText = "取消";
                    // The button may not exist yet, so negativeText is also set for the dialog to
                    // use later.
                    if (dialog.mNegativeBtn != null) {
                        dialog.mNegativeBtn.setText("取消");
                    }
                    dialog.setContent("游戏正在加速，如果此时退出可能导致游戏中断，是否退出?", null);
                    dialog.show();
                    SettingClickListener shutdown = new SettingClickListener(this);
                    dialog.positiveListener = shutdown;
                } else {
                    // Nothing is running, so the session ends and this screen closes without a
                    // prompt.
                    UserSession.InstanceHolder.instance.logOut();
                    finish();
                }
                break;
        }
    }

    /**
     * The last PackageInfo2 posted is delivered as soon as onCreate registers. When enabled is set
     * and the version is not newer, the flag is cleared on that same retained object, so a later
     * delivery cancels the toast instead of showing it again.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void OnVersionChange(PackageInfo2 data) {
        mAboutVersion.setItemText2(data.name);
        if (data.enabled && !AppUtils.isVersionNewer(data.path, data.name)) {
            data.enabled = false;
            mToast.setText("当前已是最新版本");
            mToast.show();
        } else {
            mToast.cancel();
        }
    }

    @Override
    public void onItemClick(View view, boolean isChecked) {
        switch (view.getId()) {
            case R.id.check_version:
                mToast.setText("正在检查版本...");
                mToast.show();
                // The progress text stays on the shared toast until OnVersionChange replaces or
                // cancels it.
                UpdateHelper.requestUpdateInfo(false, getFragmentManager(), true, false);
                break;

            case R.id.remind_version:
                // Saves the switch state under "check_version", the key onCreate reads back;
                // commit() writes it before returning.
                SharedPreferences.Editor editor = UserPrefs.InstanceHolder.instance.prefs.edit();
                editor.putBoolean("check_version", isChecked);
                editor.commit();
                break;

            case R.id.about_version:
                Intent intent = new Intent(this, AboutActivity.class);
                startActivity(intent);
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        ButterKnife.bind(this);
        // Must come before register(), because sticky handlers that use mToast may run inside that
        // call.
        mToast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
        EventBus.getDefault().register(this);

        mChekcVersion.setArrowItemClick(this);
        mRemindVersion.setArrowItemClick(this);
        mAboutVersion.setArrowItemClick(this);
        // With nothing stored yet, reminders start switched on.
        mRemindVersion.setCheckOnOff(UserPrefs.InstanceHolder.instance.prefs.getBoolean("check_version", true));
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void OnUserInfoChanged(UserSession data) {
        // INVISIBLE rather than GONE keeps the button's space in the layout; the button is shown
        // only for a session with a phone number.
        mLogoutBtn.setVisibility(data.hasPhone() ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistering stops sticky and live events from reaching this finished screen, and
        // cancelling the toast keeps it from outliving the screen.
        EventBus.getDefault().unregister(this);
        mToast.cancel();
    }
}
