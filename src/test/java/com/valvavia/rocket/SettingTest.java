/*
 * Checks SettingActivity against the server from StandIn.server(): the version display and update
 * check, the version-reminder toggle, the About link, and logout while the VPN runs. Each test
 * arranges server or session state first and only then calls open(), because the activity reads
 * the controller and the sticky PackageInfo2 when it starts. AppState supplies the VPN state that
 * the controller reports.
 */
package com.valvavia.rocket;

import android.content.Intent;

import app.download2.DownloadManager;
import app.download2.VpnController;
import app.model.PackageInfo2;
import app.update.UpdateDialogFragment;
import app.user.UserPrefs;
import app.user.UserSession;


import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;
import testsupport.AppState;
import testsupport.Loopers;
import testsupport.StandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingTest {
    @Rule
    public final AppState state = new AppState();
    private StandInServer server;
    private SettingActivity activity;

    @Before
    public void setUp() {
        server = StandIn.server();
    }

    /**
     * Opens Settings the way the app reaches it: MainActivity has made the VPN controller and posted the installed
     * version.
     */
    private void open() {
        // Set before the activity starts. The logout test relies on isRunning() reflecting
        // state.vpn.running through this controller.
        DownloadManager.InstanceHolder.instance.vpnController = new VpnController(RuntimeEnvironment.getApplication());
        // A sticky post, so the activity still receives it when it registers later. "1.0.0" is
        // what the About row then shows and what the update check compares against.
        EventBus.getDefault().postSticky(new PackageInfo2("1.0.0", "", false));
        activity = AppState.start(SettingActivity.class, null);
    }

    @Test
    public void opensWithTheVersionAndChecksForANewerOne() {
        // Publishes 1.2.0 as the latest version. Because it is newer than the posted 1.0.0, the
        // check opens the "update" dialog with 1.2.0 as its title.
        server.setUpdate("1.2.0", 0);
        open();
        assertEquals("1.0.0", activity.mAboutVersion.subtitleView.getText().toString());

        activity.mChekcVersion.performClick();
        assertEquals("正在检查版本...", ShadowToast.getTextOfLatestToast());
        // The check answers asynchronously, so the loopers are idled for up to 5000 ms until the
        // fragment tagged "update" appears.
        assertTrue(Loopers.idleUntil(() -> activity.getFragmentManager().findFragmentByTag("update") != null, 5000));
        UpdateDialogFragment dialog = (UpdateDialogFragment) activity.getFragmentManager().findFragmentByTag("update");
        assertEquals("1.2.0", dialog.title);
    }

    @Test
    public void checkWithNothingNewerSaysSo() {
        open();
        activity.mChekcVersion.performClick();
        // Without setUpdate the server has nothing newer, so the toast is the only result. The
        // null lookup below confirms that no update dialog was added.
        assertTrue(Loopers.idleUntil(() -> "当前已是最新版本".equals(ShadowToast.getTextOfLatestToast()), 5000));
        assertEquals(null, activity.getFragmentManager().findFragmentByTag("update"));
    }

    @Test
    public void reminderToggleStoresCheckVersionAndAboutOpens() {
        open();
        // The box starts checked. The assert below reads "check_version" with a default of true,
        // so it passes only if the click wrote an explicit false.
        assertTrue(activity.mRemindVersion.toggleBox.isChecked());
        activity.mRemindVersion.toggleBox.performClick();
        assertFalse(UserPrefs.InstanceHolder.instance.prefs.getBoolean("check_version", true));

        activity.mAboutVersion.performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(AboutActivity.class.getName(), started.getComponent().getClassName());
    }

    @Test
    public void logoutWhileAcceleratingAsksThenStopsItAndLogsOut() {
        UserSession.InstanceHolder.instance.logIn("13800000000", "123456", "u_10001");
        // Must come before open() so that the controller already reports running when logout asks
        // it.
        state.vpn.running = true;
        open();
        assertTrue(DownloadManager.InstanceHolder.instance.vpnController.isRunning());
        assertEquals(android.view.View.VISIBLE, activity.mLogoutBtn.getVisibility());

        activity.mLogoutBtn.performClick();
        com.valvavia.rocket.Control.AskDialog ask = (com.valvavia.rocket.Control.AskDialog) ShadowDialog.getLatestDialog();
        assertNotNull(ask);
        // Lets the dialog finish showing before its positive button is clicked.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        ask.mPositiveBtn.performClick();

        assertFalse(UserSession.InstanceHolder.instance.hasPhone());
        assertEquals("", UserPrefs.InstanceHolder.instance.prefs.getString("user_id", "x"));
        assertTrue(activity.isFinishing());
        assertEquals(android.view.View.INVISIBLE, activity.mLogoutBtn.getVisibility());
        // The session and stored user id are cleared and the activity finishes synchronously. The
        // "stop" command reaches the service later, so every started service is polled for it for
        // up to 3000 ms.
        assertTrue(Loopers.idleUntil(() -> {
            for (Intent service : shadowOf(RuntimeEnvironment.getApplication()).getAllStartedServices()) {
                if ("stop".equals(service.getAction())) {
                    return true;
                }
            }
            return false;
        }, 3000));
    }
}
