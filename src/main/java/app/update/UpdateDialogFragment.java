package app.update;

import androidx.appcompat.app.AlertDialog;

import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Process;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import app.base.BaseDialogFragment;
import app.common.AppHelpers;
import app.core.BaseApplication;
import app.util.Logger;
import app.util.ToastUtils;

import com.valvavia.rocket.R;

/**
 * Dialog fragment that prompts the user to download and install an app update.
 */
public class UpdateDialogFragment extends BaseDialogFragment implements DialogInterface.OnKeyListener{

    /**
     * Confirmation dialog shown before downloading on a mobile network.
     */
    public AlertDialog dialog;

    /**
     * Log tag derived from the enclosing fragment class.
     */
    public final String tag = UpdateDialogFragment.class.getSimpleName();

    /**
     * Listener checked before the check-version preference is stored.
     */
    public UpdateListener listener;

    /**
     * Progress percentage reported by the current download.
     */
    public int progress = 0;

    /**
     * Text view in the dialog layout.
     */
    public TextView hintText;

    /**
     * View in the dialog layout.
     */
    public View updateView;

    /**
     * View in the dialog layout.
     */
    public View ignoreView;

    /**
     * View in the dialog layout.
     */
    public View ignoreCheckLayout;

    /**
     * Checkbox toggled by {@link IgnoreCheckClickListener}.
     */
    public CheckBox ignoreCheckBox;

    /**
     * Container for the update description and action options.
     */
    public LinearLayout normalLayout;

    /**
     * Container for download progress UI.
     */
    public LinearLayout downloadLayout;

    /**
     * Progress percentage label.
     */
    public TextView progressText;

    /**
     * Determinate progress bar for the download.
     */
    public ProgressBar progressBar;

    /**
     * Update title from the fragment arguments; also stored as the ignored version.
     */
    public String title;

    /**
     * Update description backing data.
     */
    public String description;

    /**
     * Retry and confirm button used by force updates.
     */
    public Button actionButton;

    /**
     * Marks whether the update is mandatory.
     */
    public boolean forceUpdate;

    /**
     * Handles download progress (1) and completion (2) messages.
     */
    public Handler progressHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Message 1 carries the percent in arg1. Message 2 switches the layout back from the
            // download view.
            switch (msg.what) {
                case 1:
                    int tempProgress = msg.arg1;
                    progressBar.setProgress(tempProgress);
                    // At 0% only the waiting text is shown, without a percentage.
                    progressText.setText(tempProgress == 0
                            ? "请稍候..."
                            : tempProgress + "%  请稍候...");
                    if (tempProgress == 100) {
                        // The 100 ms delay lets the full bar show before updateVisibility hides
                        // the download layout.
                        progressHandler.sendEmptyMessageDelayed(2, 100L);
                    }
                    break;
                case 2:
                    updateVisibility();
                    break;
            }
        }
    };

    /**
     * Reacts to mobile and disconnected network broadcasts while the dialog is visible.
     */
    public BroadcastReceiver networkReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            Logger.info(tag, "<networkChangeReceiver> onReceive action:" + intent.getAction());
            // These action strings must match the ones registered in onCreate.
            if (intent.getAction().equalsIgnoreCase("ACTION_MOBILE_CONNECTED")) {
                // The warning fires only while a download is under way (1–99%) and
                // AppHelpers.networkType returns "eg".
                if (progress > 0 && progress < 100
                        && AppHelpers.networkType(getActivity()).equalsIgnoreCase("eg")) {
                    ToastUtils.show(getActivity(), "您正在使用移动网络，继续下载会耗费流量", Toast.LENGTH_LONG);
                }
            } else if (intent.getAction().equalsIgnoreCase("ACTION_NET_DISCONNECTED")) {
                if (AppHelpers.networkType(getActivity()).equalsIgnoreCase("disconnect")) {
                    Logger.info(tag, "<networkChangeReceiver>,NetWorkUtils.NETWORK_TYPE_DISCONNECT");
                    ToastUtils.show(getActivity(), "网络已断开，请检查网络！", Toast.LENGTH_LONG);
                }
            }
        }
    };

    /**
     * Installs the APK when it is already downloaded, otherwise clears old files and restarts the download.
     *
     * @param fragment dialog whose download state should be handled
     */
    public static void startDownload(final UpdateDialogFragment fragment) {
        Logger.info(fragment.tag, "<func: startDownload> enter.");
        // Reset here because the receiver's metered-network warning requires progress above 0.
        fragment.progress = 0;

        // A finished download is installed instead of fetched again. The dialog closes only if the
        // installer actually launched.
        if (UpdateManager.InstanceHolder.INSTANCE.isDownloadDone()) {
            boolean installed = fragment.installApk();
            Logger.info(fragment.tag, "<func: startDownload> apk had download finish, and start install.");
            if (installed) {
                fragment.dismissAllowingStateLoss();
            }
        } else {
            Logger.info(fragment.tag, "<func: startDownload> apk had not download finish, and delete apk.");
            // Leftover files from an earlier attempt are cleared before a new download starts.
            UpdateManager.InstanceHolder.INSTANCE.clearDownloadFiles();
            fragment.normalLayout.setVisibility(View.GONE);
            fragment.downloadLayout.setVisibility(View.VISIBLE);
            fragment.actionButton.setVisibility(View.GONE);
            UpdateManager manager = UpdateManager.InstanceHolder.INSTANCE;
            DownloadListenerImpl downloadListener = new DownloadListenerImpl(fragment);
            manager.reset();
            manager.callback = downloadListener;
            // run the manager's task after one second
            manager.handler.postDelayed(manager.downloadTask, 1000L);
        }
    }

    public View.OnClickListener downloadClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // When AppHelpers.networkType is "eg", the download waits for confirmation. The dialog is
            // kept in the field so the Cancel and Confirm listeners can dismiss and clear it.
            if (AppHelpers.networkType(getActivity()).equalsIgnoreCase("eg")) {
                Logger.info(tag, "NetWorkUtils.NETWORK_TYPE_3G");
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(),
                        R.style.AlertDialogCustom);
                builder.setMessage("当前为4G网络，下载应用会消耗数据流量，是否继续？");
                builder.setNegativeButton("取消",
                        new CancelClickListener(UpdateDialogFragment.this));
                builder.setPositiveButton("确定",
                        new ConfirmClickListener(UpdateDialogFragment.this));

                AlertDialog alert = builder.create();
                alert.show();
                dialog = alert;
                // The dialog cannot be cancelled by back or outside touch, so the user must pick
                // one of the two buttons.
                dialog.setCanceledOnTouchOutside(false);
                dialog.setCancelable(false);
            } else if (AppHelpers.networkType(getActivity()).equalsIgnoreCase("disconnect")) {
                Logger.info(tag, "NetWorkUtils.NETWORK_TYPE_DISCONNECT");
                ToastUtils.show(getActivity(), "网络已断开，请检查网络！", Toast.LENGTH_LONG);
            } else {
                startDownload(UpdateDialogFragment.this);
            }
        }
    };

    /**
     * Reads the stored "ignore this version" preference.
     *
     * @return ignored version, or {@code null} when no version is ignored
     */
    public static String getIgnoreVersion() {
        SharedPreferences sharedPreferences = BaseApplication.instance.getSharedPreferences("valvavia_cookie", android.content.Context.MODE_PRIVATE);
        // Same preference file and key that IgnoreClickListener writes. Returns null until a
        // version has been ignored.
        return sharedPreferences.getString("COOKIE_IGNORE_VERSION_PAN", null);
    }

    /**
     * Installs the downloaded update APK.
     *
     * @return {@code true} when the installer activity was launched
     */
    public final boolean installApk() {
        Logger.info(tag, "<func: installApk> enter.");
        // A detached fragment never reaches the manager and reports false.
        if (getActivity() == null) {
            return false;
        }
        try {
            Logger.info(tag, "<func: installApk> start install apk.");
            // Exceptions are logged and reported as false, so startDownload keeps the dialog open.
            return UpdateManager.InstanceHolder.INSTANCE.installApk();
        } catch (Exception e) {
            Logger.warn(tag, "<install> exception: " + e.toString());
        }

        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments must be present. A missing "force" reads as false, so the update is treated as
        // optional.
        title = getArguments().getString("title");
        description = getArguments().getString("desc");
        forceUpdate = getArguments().getBoolean("force");
        IntentFilter intentFilter = new IntentFilter("ACTION_MOBILE_CONNECTED");
        intentFilter.addAction("ACTION_NET_DISCONNECTED");
        // Registered here and unregistered in onDestroy. The two calls must stay paired.
        getActivity().registerReceiver(networkReceiver, intentFilter);
        Logger.info(tag, "<func: onCreate> mTitle: " + title + "  mForce : " + forceUpdate);
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        // onKey fires for both key down and key up. On a forced update the first back event ends
        // the process.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // A forced update exits the app on back
            if (forceUpdate) {
                BaseApplication app = BaseApplication.instance;
                Logger.error(BaseApplication.TAG, "<func: exitApp() > enter");
                app.finishAllActivities();
                Process.killProcess(Process.myPid());
            }
            // Returning true on a forced update consumes back so the dialog stays. Otherwise the
            // default handling dismisses it.
            return forceUpdate;
        }
        return false;
    }

    /**
     * Switches between normal update controls and download progress controls.
     */
    public final void updateVisibility() {
        // A forced update shows only the action button, so there is no ignore or skip path.
        if (forceUpdate) {
            normalLayout.setVisibility(View.GONE);
            actionButton.setVisibility(View.VISIBLE);
        } else {
            normalLayout.setVisibility(View.VISIBLE);
            actionButton.setVisibility(View.GONE);
        }
        downloadLayout.setVisibility(View.GONE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = super.onCreateView(inflater, container, savedInstanceState);
        // Dimmed black background with alpha 0x99, about 60% opacity.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(0x99000000));
        return v;
    }

    @Override
    public void onDestroy() {
        Logger.info(tag, "onDestroy");
        getActivity().unregisterReceiver(networkReceiver);
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        try {
            // Clears the framework Fragment's private mChildFragmentManager through reflection
            // before super.onDetach. If the field is absent or inaccessible, the error is ignored
            // and detach proceeds.
            java.lang.reflect.Field childFragmentManager = Fragment.class.getDeclaredField("mChildFragmentManager");
            childFragmentManager.setAccessible(true);
            childFragmentManager.set(this, null);
        } catch (NoSuchFieldException | IllegalAccessException e) {
        }
        super.onDetach();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    public interface UpdateListener {

    }

}
