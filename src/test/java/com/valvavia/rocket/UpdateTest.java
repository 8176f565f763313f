package com.valvavia.rocket;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.Process;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import app.model.PackageInfo2;
import app.update.UpdateDialogFragment;
import app.update2.UpdateHelper;
import app.user.UserPrefs;
import app.util.ToastUtils;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowStatFs;

import java.time.Duration;

import standin.StandInServer;
import testsupport.AppState;
import testsupport.Loopers;
import testsupport.StandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The update check, dialog, download and install, started as MainActivity (at start) and Settings start it. */
@RunWith(RobolectricTestRunner.class)
public class UpdateTest {
    @Rule
    public final AppState state = new AppState();
    private StandInServer server;
    private WechartCodeActivity host;
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        server = StandIn.server();
        host = AppState.start(WechartCodeActivity.class, null);
    }

    /** Runs the check as MainActivity does at start (ignored versions stay quiet) and waits for its answer. */
    private UpdateDialogFragment checkAtStart() {
        EventBus.getDefault().removeStickyEvent(PackageInfo2.class);
        UpdateHelper.requestUpdateInfo(false, host.getFragmentManager(), false, true);
        assertTrue(Loopers.idleUntil(() -> EventBus.getDefault().getStickyEvent(PackageInfo2.class) != null, 5000));
        return (UpdateDialogFragment) host.getFragmentManager().findFragmentByTag("update");
    }

    private String lastToast() {
        return ToastUtils.messageView == null ? null : ToastUtils.messageView.getText().toString();
    }

    @Test
    public void newerVersionDownloadsWithProgressThenOpensTheInstaller() {
        server.setUpdate("1.2.0", 0);
        UpdateDialogFragment dialog = checkAtStart();
        assertEquals("1.2.0", ((TextView) dialog.rootView.findViewById(R.id.VersionNameDesc)).getText().toString());
        assertEquals(View.VISIBLE, dialog.normalLayout.getVisibility());
        assertEquals(View.GONE, dialog.actionButton.getVisibility());

        // room on the card, and the install permission granted
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
        shadowOf(app.getPackageManager()).setCanRequestPackageInstalls(true);

        dialog.updateView.performClick();
        // On mobile data (the default network here) the download asks first.
        dialog.dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, dialog.downloadLayout.getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        assertTrue(Loopers.idleUntil(() -> shadowOf(app).peekNextStartedActivity() != null, 10000));
        assertEquals(100, dialog.progressBar.getProgress());
        assertEquals("100%  请稍候...", dialog.progressText.getText().toString());
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        Uri uri = install.getData();
        assertEquals("content", uri.getScheme());
        assertEquals("com.valvavia.rocket.fileprovider", uri.getAuthority());
        assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }

    @Test
    public void forcedUpdateCannotBeDismissed() {
        server.setUpdate("1.2.0", 1);
        UpdateDialogFragment dialog = checkAtStart();
        assertTrue(dialog.forceUpdate);
        assertEquals(View.GONE, dialog.normalLayout.getVisibility());
        assertEquals(View.VISIBLE, dialog.actionButton.getVisibility());
        assertTrue(dialog.onKey(dialog.getDialog(), KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK)));
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void ignoredVersionIsNotOfferedAgainButANewerOneIs() {
        server.setUpdate("1.2.0", 0);
        UpdateDialogFragment dialog = checkAtStart();
        dialog.ignoreView.performClick();
        Loopers.idleUntil(() -> false, 50);
        assertNull(host.getFragmentManager().findFragmentByTag("update"));

        assertNull(checkAtStart());

        server.setUpdate("1.3.0", 0);
        assertEquals("1.3.0", checkAtStart().title);
    }

    @Test
    public void dontRemindTurnsTheStartCheckOff() {
        server.setUpdate("1.2.0", 0);
        UpdateDialogFragment dialog = checkAtStart();
        dialog.ignoreCheckLayout.performClick();
        assertTrue(dialog.ignoreCheckBox.isChecked());
        // the same key Settings' reminder switch shows: the reminder is now off
        assertFalse(UserPrefs.InstanceHolder.instance.prefs.getBoolean("check_version", true));
    }

    @Test
    public void nothingNewerAtStartShowsNothing() {
        UpdateDialogFragment dialog = checkAtStart();
        assertNull(dialog);
        assertNull(lastToast());
    }

    @Test
    public void lowStorageOrNoNetworkStopsWithTheirMessages() {
        server.setUpdate("1.2.0", 0);
        UpdateDialogFragment dialog = checkAtStart();

        ShadowConnectivityManager network = shadowOf(app.getSystemService(android.net.ConnectivityManager.class));
        network.setActiveNetworkInfo(null);
        dialog.updateView.performClick();
        assertEquals("网络已断开，请检查网络！", lastToast());
        assertEquals(View.GONE, dialog.downloadLayout.getVisibility());

        network.setActiveNetworkInfo(org.robolectric.shadows.ShadowNetworkInfo.newInstance(
                android.net.NetworkInfo.DetailedState.CONNECTED, android.net.ConnectivityManager.TYPE_WIFI, 0, true, true));
        dialog.updateView.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(Loopers.idleUntil(() -> "内存卡空间不足，下载失败！".equals(lastToast()), 5000));
    }
}
