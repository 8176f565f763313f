/*
 * Exercises SpeedingActivity through a full acceleration cycle on the JVM. setUp binds a
 * VpnController, open() puts a game into TaskQueue's finished tasks and starts the activity with
 * that game's id, and runs() grants consent. Because Robolectric only records service starts,
 * runs() then hands the recorded "start" intent to vpnModule.onStartCommand by hand. The tests
 * change server state (paid time, another login, a lost service) and check the dialog message, the
 * "stop" command, the disconn.do request and the running flag. ShadowTunBuilder replaces the
 * Builder so that establish() returns a descriptor on a temporary file.
 */
package com.valvavia.rocket;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.net.VpnService;
import android.os.ParcelFileDescriptor;

import app.download2.DownloadManager;
import app.download2.VpnController;
import app.user.TaskQueue;
import app.user.UserPrefs;
import app.user.UserSession;

import com.valvavia.rocket.Control.AskDialog;

import IPProxy.ProxyHandler;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import standin.StandInServer;
import testsupport.AppState;
import testsupport.Loopers;
import testsupport.StandIn;

import static com.valvavia.rocket.MainAreaSupport.click;
import static com.valvavia.rocket.MainAreaSupport.messageIs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The acceleration screen (issue 8) as GameListAdapter2 opens it from My games, with the VPN
 * controller made as MainActivity makes it, against the stand-in server. The device's tun is a
 * file (ShadowTunBuilder); the system's consent screen and service starts are answered by the test.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = SpeedingTest.ShadowTunBuilder.class)
public class SpeedingTest {
    /**
     * The same number is used for the login and for server.login(MOBILE), so the server sees a
     * second login by this user.
     */
    private static final String MOBILE = "13700000008";
    @Rule
    public final AppState state = new AppState();
    private StandInServer server;
    private Application app;
    private VpnController vpn;
    private SpeedingActivity activity;

    /**
     * The device's side of VpnService.Builder (the JVM lacks the addresses' Android parser): it
     * keeps the tun's settings, and establish gives a descriptor for the tun.
     */
    @Implements(VpnService.Builder.class)
    public static class ShadowTunBuilder {
        /**
         * Static and shared by every Builder, so setUp clears it before each test. Tests read it
         * to see which routes and apps the service configured.
         */
        static final List<String> settings = new ArrayList<>();
        @RealObject
        VpnService.Builder builder;

        @Implementation
        protected VpnService.Builder addAddress(String address, int prefixLength) {
            settings.add("address " + address + "/" + prefixLength);
            // Returning the real builder keeps the service's chained calls working.
            return builder;
        }

        @Implementation
        protected VpnService.Builder addRoute(String address, int prefixLength) {
            settings.add("route " + address + "/" + prefixLength);
            return builder;
        }

        @Implementation
        protected VpnService.Builder addDnsServer(String address) {
            settings.add("dns " + address);
            return builder;
        }

        @Implementation
        protected VpnService.Builder addAllowedApplication(String packageName) {
            settings.add("app " + packageName);
            return builder;
        }

        @Implementation
        protected ParcelFileDescriptor establish() throws IOException {
            // A temporary file opened read-write gives a real descriptor the proxy engine can use
            // without a device tun. deleteOnExit removes the file when the JVM ends.
            File tun = File.createTempFile("tun", ".dev");
            tun.deleteOnExit();
            return ParcelFileDescriptor.open(tun, ParcelFileDescriptor.MODE_READ_WRITE);
        }
    }

    @Before
    public void setUp() {
        server = StandIn.server();
        app = RuntimeEnvironment.getApplication();
        ShadowTunBuilder.settings.clear();
        // the controller MainActivity makes at start, bound to the VPN service
        vpn = new VpnController(app);
        DownloadManager.InstanceHolder.instance.vpnController = vpn;
        // Binding is asynchronous, and vpnModule is only set once the connection arrives. Tests
        // call vpnModule.onStartCommand directly, so it must exist first.
        assertTrue(Loopers.idleUntil(() -> vpn.vpnModule != null, 3000));
        // Drains the service starts recorded so far. This way nextService and the empty check in
        // aRegionWhoseNodesAreAllFullStartsNothing only see commands sent after setUp.
        while (shadowOf(app).getNextStartedService() != null) {
            // the bind above: no command to the service yet
        }
    }

    private String user(boolean paid) {
        // Paid time is set for the returned uid to now plus 24 hours (86,400,000 ms), which covers
        // the whole test.
        String uid = MainAreaSupport.loginBefore(MOBILE).uid;
        if (paid) {
            server.setPaidUntil(uid, System.currentTimeMillis() + 24L * 3600 * 1000);
        }
        return uid;
    }

    /** A game of the user's list (My games), as SpeedFragment reads it, opened as GameListAdapter2 opens it. */
    private void open(int id, String name, String pkg, String remark, int region) {
        TaskQueue.TaskItem task = new TaskQueue.TaskItem();
        task.id = id;
        task.iconUrl = server.url() + "/files/icon/" + id + ".png";
        task.gameName = name;
        task.packageName = pkg;
        task.remark = remark;
        // A single part carrying the given areaId. The region decides which nodes the server
        // offers; for example, region 3 in aRegionWhoseNodesAreAllFullStartsNothing ends with
        // "未知错误".
        task.parts = new ArrayList<>();
        TaskQueue.TaskPart part = new TaskQueue.TaskPart();
        part.areaId = region;
        task.parts.add(part);
        // The intent carries only the id, name and icon URL. The start command's package still
        // equals this task's pkg, so the activity looks the game up in finishedTasks.
        TaskQueue.InstanceHolder.instance.finishedTasks.add(task);
        Intent intent = new Intent(app, SpeedingActivity.class).putExtra("gameId", id)
                .putExtra("gameName", name).putExtra("gameUrl", task.iconUrl);
        activity = AppState.start(SpeedingActivity.class, intent);
    }

    private void openStarGame() {
        open(101, "星际远征", "com.example.stargame", "com.example.stargame&v=120", 1);
    }

    private Intent nextService(String action) {
        // A one-element array lets the lambda, which can only capture effectively final locals,
        // hand back the match.
        Intent[] found = new Intent[1];
        assertTrue(Loopers.idleUntil(() -> {
            // Consumes every recorded start until one has the wanted action. Skipped intents are
            // gone, so a later call cannot find an earlier one.
            for (Intent i = shadowOf(app).getNextStartedService(); i != null; i = shadowOf(app).getNextStartedService()) {
                if (action.equals(i.getAction())) {
                    found[0] = i;
                    return true;
                }
            }
            return false;
        }, 8000));
        return found[0];
    }

    private Intent nextActivity(Predicate<Intent> which) {
        // Also consumes the recorded starts, and returns null when none matches.
        for (Intent i = shadowOf(activity).getNextStartedActivity(); i != null; i = shadowOf(activity).getNextStartedActivity()) {
            if (which.test(i)) {
                return i;
            }
        }
        return null;
    }

    /** Consent granted, the "start" command run by the service: returns the start command once running. */
    private Intent runs() {
        ShadowActivity shadow = shadowOf(activity);
        ShadowActivity.IntentForResult[] found = new ShadowActivity.IntentForResult[1];
        assertTrue(Loopers.idleUntil(() -> {
            for (ShadowActivity.IntentForResult i = shadow.getNextStartedActivityForResult(); i != null; i = shadow.getNextStartedActivityForResult()) {
                // Picks the request started for result with code 14; any others read here are
                // dropped.
                if (i.requestCode == 14) {
                    found[0] = i;
                    return true;
                }
            }
            return false;
        }, 8000));
        ShadowActivity.IntentForResult consent = found[0];
        // RESULT_OK goes to the activity's result handling, after which the "start" service
        // command is recorded.
        shadow.receiveResult(consent.intent, Activity.RESULT_OK, null);
        Intent start = nextService("start");
        // The command is delivered by hand because the recorded start never runs. startId is 1
        // here and 2 for the later stop.
        vpn.vpnModule.onStartCommand(start, 0, 1);
        // Waits until the controller reports running and the loading dialog has closed, so checks
        // after runs() see a settled screen.
        assertTrue(Loopers.idleUntil(() -> vpn.isRunning() && !activity.loadingDialog.isShowing(), 8000));
        return start;
    }

    @Test
    public void paidUserRunsWithTheLineThenStopsAndReleasesIt() {
        String uid = user(true);
        openStarGame();
        Intent start = runs();
        // The proxy user is the uid followed by "_" and a suffix. The password must match the one
        // the controller keeps in extras.
        assertTrue(start.getStringExtra("user").startsWith(uid + "_"));
        assertEquals(vpn.extras.get("pswd"), start.getStringExtra("pswd"));
        assertEquals("127.0.0.1", start.getStringExtra("srvip"));
        assertEquals(1080, start.getIntExtra("srvport", 0));
        assertEquals("com.example.stargame", start.getStringExtra("package"));
        assertTrue(ShadowTunBuilder.settings.contains("app com.example.stargame"));
        assertTrue(ShadowTunBuilder.settings.contains("route 0.0.0.0/0"));
        ProxyHandler engine = vpn.vpnModule.proxyHandler;
        assertTrue(engine.started);
        assertEquals(start.getStringExtra("user"), engine.user);
        assertEquals(start.getStringExtra("pswd"), engine.pswd);
        assertEquals("127.0.0.1", engine.srvIp);
        assertEquals(1080, engine.srvPort);
        // No ping here: the first node stays, with the code's start values (no loss measured).
        assertEquals("cn-sh-01", server.requests().stream().filter(r -> r.contains("getVpnLine.do"))
                .reduce((a, b) -> b).get().replaceAll(".*configid=([^&]*).*", "$1"));
        // With no ping run, loss and delay keep their initial values "100%" and "0ms".
        assertEquals("100%", activity.mLostPackageView.getText().toString());
        assertEquals("0ms", activity.mDelayTimeView.getText().toString());
        // Matches one to nine seconds of game time, which shows the timer started ticking.
        assertTrue(Loopers.idleUntil(() -> activity.mGameTimeView.getText().toString().matches("00:00:0[1-9]"), 5000));

        // Saved before stopping, so the disconn.do request can be checked for this session id.
        String session = (String) vpn.extras.get("session_id");
        click(activity.mStopView);
        assertTrue(messageIs(activity.askDialog, "停止加速可能导致游戏中断，是否停止?"));
        click(activity.askDialog.mPositiveBtn);
        // The stop must also be delivered by hand; only then does the activity finish and
        // disconn.do go out.
        vpn.vpnModule.onStartCommand(nextService("stop"), 0, 2);
        assertTrue(Loopers.idleUntil(() -> activity.isFinishing() && StandIn.sent("disconn.do"), 8000));
        assertFalse(vpn.isRunning());
        assertTrue(StandIn.sent("session_id=" + session));
    }

    @Test
    public void withoutPaidTimeTheServersRefusalOffersThePayScreen() {
        // Without paid time the server refuses the start, so no session id is stored and the VPN
        // never runs.
        user(false);
        openStarGame();
        assertTrue(Loopers.idleUntil(() -> messageIs(activity.askDialog, "时长不足，是否充值"), 8000));
        click(activity.askDialog.mPositiveBtn);
        // Takes the first started activity that has a component, skipping intents without one.
        Intent pay = nextActivity(i -> i.getComponent() != null);
        assertEquals(PayActivity.class.getName(), pay.getComponent().getClassName());
        assertTrue(activity.isFinishing());
        assertFalse(vpn.isRunning());
        assertNull(vpn.extras.get("session_id"));
    }

    @Test
    public void aRegionWhoseNodesAreAllFullStartsNothing() {
        user(true);
        open(103, "极速赛车", "com.example.racing", "com.example.racing&ch=2000", 3);
        // Every node of region 3 is full, so the message appears before any consent request or
        // service command. The three nulls below check exactly that.
        assertTrue(Loopers.idleUntil(() -> messageIs(activity.askDialog, "未知错误"), 8000));
        assertNull(shadowOf(activity).peekNextStartedActivityForResult());
        assertNull(vpn.extras.get("session_id"));
        assertNull(shadowOf(app).getNextStartedService());
        assertFalse(vpn.isRunning());
    }

    @Test
    public void heartbeatWithoutPaidTimeStopsAtOnceAndOffersThePayScreen() {
        String uid = user(true);
        openStarGame();
        runs();
        // Paid time now ended 1 ms ago, so the next heartbeat answer reports none left.
        server.setPaidUntil(uid, System.currentTimeMillis() - 1);
        assertTrue(Loopers.idleUntil(() -> {
            // Sends one heartbeat per poll until the dialog shows, within the 8000 ms wait.
            AppState.heartbeat(false);
            return messageIs(activity.askDialog, "时长不足，是否充值");
        }, 8000));
        vpn.vpnModule.onStartCommand(nextService("stop"), 0, 2);
        assertTrue(Loopers.idleUntil(() -> !vpn.isRunning() && StandIn.sent("disconn.do"), 8000));
    }

    @Test
    public void heartbeatOfALoginElsewhereLogsOut() {
        user(true);
        openStarGame();
        runs();
        // A second login for MOBILE on the server makes the running session stale, and the next
        // heartbeat reports it.
        server.login(MOBILE);
        assertTrue(Loopers.idleUntil(() -> {
            AppState.heartbeat(false);
            return messageIs(activity.askDialog, "账号已在其他地方登录");
        }, 8000));
        // The phone is cleared as soon as the message shows, before the user answers the dialog.
        assertEquals("", UserSession.InstanceHolder.instance.phone);
        vpn.vpnModule.onStartCommand(nextService("stop"), 0, 2);
        assertTrue(Loopers.idleUntil(() -> !vpn.isRunning(), 8000));
        // Only confirming the dialog opens LoginActivity.
        click(activity.askDialog.mPositiveBtn);
        assertEquals(LoginActivity.class.getName(), nextActivity(i -> i.getComponent() != null).getComponent().getClassName());
    }

    @Test
    public void fourUnverifiableHeartbeatsInARowStopWithHeartbeatTimeout() {
        user(true);
        openStarGame();
        runs();
        // Heartbeats are sent until "心跳超时" appears.
        assertTrue(Loopers.idleUntil(() -> {
            AppState.heartbeat(false);
            return messageIs(activity.askDialog, "心跳超时");
        }, 10000));
        // Exactly four beatHeart.do requests reached the server, so the stop follows the fourth
        // and no further beat is sent.
        assertEquals(4, server.requests().stream().filter(r -> r.contains("beatHeart.do")).count());
        nextService("stop");
    }

    @Test
    public void losingTheServiceWhileRunningStopsWithItsMessage() {
        user(true);
        openStarGame();
        runs();
        // Simulates the system dropping the bound service. The activity shows its message, a
        // "stop" command and disconn.do follow, and bound is cleared.
        vpn.serviceConnection.onServiceDisconnected(new ComponentName(app, "com.valvavia.rocket.SpeedModal.VpnModule"));
        assertTrue(Loopers.idleUntil(() -> messageIs(activity.askDialog, "加速已停止"), 8000));
        nextService("stop");
        assertTrue(Loopers.idleUntil(() -> StandIn.sent("disconn.do"), 8000));
        assertFalse(vpn.bound);
    }

    @Test
    public void runGameSaysWhenTheGameIsMissingAndLaunchesItOnceInstalled() {
        user(true);
        openStarGame();
        runs();
        click(activity.mBtnRunGameView);
        // The package is not installed yet, so the button reports the missing game by its id, 101.
        assertTrue(messageIs(activity.askDialog, "启动游戏:游戏[101]不存在，请安装后重试"));
        activity.askDialog.dismiss();

        PackageInfo game = new PackageInfo();
        game.packageName = "com.example.stargame";
        // Registers the package plus an activity with a MAIN/LAUNCHER filter, so the app can
        // resolve a launch intent. The second click then starts exactly that component.
        shadowOf(app.getPackageManager()).installPackage(game);
        ComponentName main = new ComponentName("com.example.stargame", "com.example.stargame.MainActivity");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(main);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(main, launcher);
        click(activity.mBtnRunGameView);
        assertEquals(main, nextActivity(i -> main.equals(i.getComponent())).getComponent());
    }

    @Test
    public void tipTextOpensTheGuideWhoseCheckboxStoresShowGuide() {
        user(true);
        openStarGame();
        // the start waits at the system's consent screen: no other dialog comes in between
        assertTrue(Loopers.idleUntil(() -> shadowOf(activity).peekNextStartedActivityForResult() != null, 8000));
        click(activity.mTipTextView);
        AskDialog guide = (AskDialog) ShadowDialog.getLatestDialog();
        assertTrue(guide.isShowing() && guide.guideMode);
        assertTrue(UserPrefs.InstanceHolder.instance.shouldShowGuide());
        // Checking the box writes the preference at once; shouldShowGuide turns false without the
        // dialog being closed.
        guide.mCheckboxControl.setChecked(true);
        assertFalse(UserPrefs.InstanceHolder.instance.shouldShowGuide());
    }
}
