package testsupport;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;

import androidx.core.content.FileProvider;

import app.dialog.CrashHandler;
import app.download2.DownloadManager;
import app.download2.SpeedSession;
import app.download2.VpnController;
import app.http.request.RequestSigner;
import app.install.InstallManager;
import app.pay.SignalHolder;
import app.user.TaskQueue;
import app.user.UserPrefs;
import app.user.UserSession;
import app.util.ToastUtils;

import butterknife.internal.DebouncingOnClickListener;

import com.alipay.sdk.app.PayTask;
import com.bumptech.glide.Glide;
import com.valvavia.rocket.SpeedModal.VpnModule;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

import org.greenrobot.eventbus.EventBus;
import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static org.robolectric.Shadows.shadowOf;

/**
 * Test support: the state that outlives a test in this JVM (the app's singletons, library caches, threads and timers),
 * put back in one place. Every test class uses it as {@code @Rule public final AppState state = new AppState();}, which
 * runs before the class's @Before and after its @After.
 * Before a test: a fresh stand-in server ({@link StandIn#server()}), fresh singletons (the event bus too) for this
 * test's application, a download manager of its own (as a new process has), and the VPN service ({@link #vpn}, not
 * running) that a bind to VpnModule reaches, as the system binds it. After it: the screens started through
 * {@link #start} are closed as the system closes them, a running acceleration is stopped, the Rx threads end with the
 * timers on them, the server stops.
 */
public final class AppState extends ExternalResource {
    private static final List<ActivityController<?>> started = new ArrayList<>();
    private static boolean managerMade;
    public VpnModule vpn;
    private Thread.UncaughtExceptionHandler crashHandlerBefore;

    @Override
    protected void before() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        crashHandlerBefore = CrashHandler.instance.defaultHandler;
        StandIn.start();
        // ButterKnife's debounced clicks open again in a main-looper post that the end of an earlier test dropped.
        Field clicks = DebouncingOnClickListener.class.getDeclaredField("enabled");
        clicks.setAccessible(true);
        clicks.setBoolean(null, true);
        // FileProvider keeps the roots of the first app that asked for them: an earlier test's folders.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        // A new bus, as a new process has: the old one's main-thread poster waits for ever on a delivery that the end
        // of an earlier test dropped from the main looper.
        Field bus = EventBus.class.getDeclaredField("defaultInstance");
        bus.setAccessible(true);
        bus.set(null, null);
        UserPrefs.InstanceHolder.instance = new UserPrefs(app);
        UserPrefs.warningText = null;
        UserSession.InstanceHolder.instance = new UserSession();
        TaskQueue.InstanceHolder.instance = new TaskQueue();
        SignalHolder.Holder.instance = new SignalHolder();
        InstallManager.resultMap.clear();
        RequestSigner.clientIp = null;
        ToastUtils.toast = null;
        ToastUtils.messageView = null;
        PayTask.answerWith(null);
        // The holder makes the first test's manager on first use, as in the app; a second one then would tick beside it.
        if (managerMade) {
            DownloadManager.InstanceHolder.instance = new DownloadManager(app, null);
        }
        managerMade = true;
        vpn = Robolectric.buildService(VpnModule.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, VpnModule.class), vpn.binder);
    }

    @Override
    protected void after() {
        heartbeat(true);
        VpnController controller = DownloadManager.InstanceHolder.instance.vpnController;
        try {
            if (controller != null && controller.isRunning()) {
                controller.vpnModule.setVpnEnabled(false);
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        closeScreens();
        DownloadManager.InstanceHolder.instance.taskManager.executor.shutdownNow();
        RxJavaPlugins.reset();
        Schedulers.shutdown();
        Schedulers.start();
        Glide.tearDown();
        StandIn.stop();
        // the process ends, and the crash handler its app put in front with it
        Thread.setDefaultUncaughtExceptionHandler(crashHandlerBefore);
    }

    /** Wakes the acceleration's heartbeat from its 180 s wait, and ends it when stop. */
    public static void heartbeat(boolean stop) {
        VpnController controller = DownloadManager.InstanceHolder.instance.vpnController;
        SpeedSession session = controller == null ? null : controller.session;
        if (session != null && session.heartbeat != null) {
            session.heartbeat.stopped |= stop;
            session.heartbeat.lock.lock();
            session.heartbeat.condition.signal();
            session.heartbeat.lock.unlock();
        }
    }

    /** Starts a screen as the app does (create to resume); it is closed at the end of the test. */
    public static <T extends Activity> T start(Class<T> screen, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
        started.add(controller);
        return controller.get();
    }

    /**
     * Closes the screens started so far as the system does: their windows (dialogs, whose timers are then cancelled)
     * are removed, then each screen is destroyed (its timers, receivers and bus registrations end there).
     */
    public static void closeScreens() {
        for (Dialog dialog : new ArrayList<>(ShadowDialog.getShownDialogs())) {
            dialog.dismiss();
        }
        for (ActivityController<?> controller : started) {
            controller.close();
        }
        started.clear();
    }
}
