package com.valvavia.rocket;

import android.app.Application;
import android.content.ComponentName;

import app.download2.DownloadManager;
import app.download2.VpnController;
import app.user.UserPrefs;
import app.user.UserSession;
import app.util.ToastUtils;

import com.valvavia.rocket.SpeedModal.VpnModule;

import butterknife.internal.DebouncingOnClickListener;

import org.greenrobot.eventbus.EventBus;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

/**
 * The process-wide state the account tests start from: no sticky events, an empty session, the
 * prefs of this test's application, no toast left from an earlier test, and the VPN controller
 * MainActivity makes at start, bound to the VPN service (returned, not running). ButterKnife's
 * click debounce is open again: a click in an earlier test closes it until a main-looper turn that
 * the end of that test drops.
 */
final class AccountTestState {
    private AccountTestState() {
    }

    static VpnModule reset() {
        Application app = RuntimeEnvironment.getApplication();
        EventBus.getDefault().removeAllStickyEvents();
        UserSession.InstanceHolder.instance = new UserSession();
        UserPrefs.InstanceHolder.instance = new UserPrefs(app);
        ToastUtils.toast = null;
        ToastUtils.messageView = null;
        try {
            java.lang.reflect.Field debounce = DebouncingOnClickListener.class.getDeclaredField("enabled");
            debounce.setAccessible(true);
            debounce.setBoolean(null, true);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        VpnModule service = Robolectric.buildService(VpnModule.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, VpnModule.class), service.binder);
        DownloadManager.InstanceHolder.instance.vpnModule = new VpnController(app);
        return service;
    }
}
