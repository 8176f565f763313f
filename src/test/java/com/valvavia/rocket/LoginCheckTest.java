/*
 * Checks the login check that MainActivity runs on a three-minute timer, and the login report made
 * at start. setUp routes RxJava's computation scheduler to a TestScheduler, so the timer moves
 * only when the test triggers or advances it. One case logs the same phone in elsewhere and
 * expects the next check to log out. Another points all requests at a socket that never answers
 * and expects nothing to change.
 */
package com.valvavia.rocket;

import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import app.http.request.MobileLoginRequest;
import app.http.request.RequestSigner;
import app.http.request.SendLoginCodeRequest;
import app.user.UserSession;

import com.valvavia.analytics.android.sdk.ValvaviaDataAPI;
import com.valvavia.rocket.Control.AskDialog;

import io.reactivex.Observable;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.SubscriberExceptionEvent;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import testsupport.AppState;
import testsupport.Loopers;
import testsupport.StandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** MainActivity re-checks the login every three minutes: result false logs out with a dialog; a timeout does not. */
@RunWith(RobolectricTestRunner.class)
public class LoginCheckTest {
    private final TestScheduler clock = new TestScheduler();

    @Rule
    public final AppState state = new AppState();

    @Before
    public void setUp() {
        // MainActivity's check timer runs on this clock (the download manager's timer, made before, keeps the real one)
        RxJavaPlugins.setComputationSchedulerHandler(scheduler -> clock);
    }

    static long checks() {
        // Counts the checkLogin request lines the server has received.
        return StandIn.server().requests().stream().filter(r -> r.contains("/api/mg/checkLogin")).count();
    }

    @Test
    public void loginElsewhereLogsOutAtTheNextCheck() throws Exception {
        String mobile = "13800000003";
        MainAreaSupport.loginBefore(mobile);
        MainActivity main = MainScreenTest.startMain();
        // Runs what is due at time zero, which is the first check, without moving the clock.
        clock.triggerActions();
        // Waiting for both the first check and a non-empty token makes sure the start-up login is
        // complete before the other device logs in.
        assertTrue(Loopers.idleUntil(() -> checks() == 1 && !UserSession.InstanceHolder.instance.token.isEmpty(), 5000));
        assertNull(ShadowDialog.getLatestDialog());

        // the same phone logs in on another device
        RequestSigner signer = new RequestSigner();
        // Logs the same phone in a second time through the real request classes, blocking until
        // each request answers; the code comes from the server's record of what it sent.
        Observable.create(new SendLoginCodeRequest(signer, mobile)).blockingFirst();
        Observable.create(new MobileLoginRequest(signer, StandIn.server().lastLoginCode(mobile), mobile)).blockingFirst();

        // Three virtual minutes bring the next check, which now finds the session replaced.
        clock.advanceTimeBy(3, TimeUnit.MINUTES);
        assertTrue(Loopers.idleUntil(() -> ShadowDialog.getLatestDialog() != null, 5000));
        AskDialog dialog = (AskDialog) ShadowDialog.getLatestDialog();
        assertEquals("账户异常提醒", dialog.mContentTitle.getText().toString());
        assertEquals("账号已在其他地方登录", dialog.mContentText.getText().toString());
        assertFalse(UserSession.InstanceHolder.instance.hasPhone());
        // Logout sets the stored phone to an empty string rather than removing it.
        assertEquals("", MainAreaSupport.prefs().getString("user_phone", null));
        dialog.mPositiveBtn.performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // Closing the screens disposes the timer, so no check outlives MainActivity.
        AppState.closeScreens();
        assertTrue(main.timerSubscription.isDisposed());
    }

    /** Collects what the app's bus subscribers throw. */
    public static class HandlerErrors {
        /**
         * Copy-on-write, because EventBus may post from other threads while the test reads the
         * list.
         */
        final List<Throwable> thrown = new CopyOnWriteArrayList<>();

        @Subscribe
        public void onError(SubscriberExceptionEvent event) {
            thrown.add(event.throwable);
        }
    }

    @Test
    public void aLoggedInStartOnMobileDataReportsTheLoginWithTheDevicesAddress() throws Exception {
        String uid = MainAreaSupport.loginBefore("13800000005").uid;
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Makes mobile data the active network, so the start takes the path that reports the
        // device's own address.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        String address = "0.0.0.0";
        interfaces:
        for (NetworkInterface device : Collections.list(NetworkInterface.getNetworkInterfaces())) {
            for (InetAddress inet : Collections.list(device.getInetAddresses())) {
                if (!inet.isLoopbackAddress()) {
                    address = inet.getHostAddress();
                    break interfaces;
                }
            }
        }
        HandlerErrors errors = new HandlerErrors();
        EventBus.getDefault().register(errors);
        // Registered only around startMain, so exceptions thrown by subscribers during start are
        // collected; finally removes it even if the start fails.
        try {
            MainScreenTest.startMain();
        } finally {
            EventBus.getDefault().unregister(errors);
        }
        assertEquals(new ArrayList<Throwable>(), errors.thrown);
        assertEquals(uid, ValvaviaDataAPI.sharedInstance().loginId);
        assertTrue(Loopers.idleUntil(() -> !StandIn.server().reportPosts().isEmpty(), 5000));
        // The first report post is the login info, carrying the expected address as client_ip.
        JSONObject report = new JSONObject(StandIn.server().reportPosts().get(0)).getJSONArray("para").getJSONObject(0);
        assertEquals("uc_login_info", report.getString("mq"));
        assertEquals(address, report.getJSONArray("data").getJSONObject(0).getString("client_ip"));
    }

    @Test
    public void aCheckThatTimesOutChangesNothing() throws Exception {
        MainAreaSupport.loginBefore("13800000004");
        MainAreaSupport.prefs().edit().putBoolean("check_version", false).commit();
        // from here the app's requests reach a port that reads each one and never answers, until the client gives up
        List<String> givenUp = new CopyOnWriteArrayList<>();
        // Port 0 takes any free port; the socket is bound to loopback with a backlog of 50.
        ServerSocket silent = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        Thread listener = new Thread(() -> {
            try {
                while (true) {
                    Socket request = silent.accept();
                    // Each connection gets its own daemon reader, so a hung request does not block
                    // accepting the next one.
                    Thread reader = new Thread(() -> {
                        try (BufferedReader in = new BufferedReader(new InputStreamReader(request.getInputStream()))) {
                            String line = in.readLine();
                            while (in.readLine() != null) {
                                // the headers, then nothing until the client closes
                            }
                            // Only the request line is recorded, and only once the stream ends, so
                            // givenUp lists the requests the client abandoned.
                            givenUp.add(line);
                        } catch (IOException closed) {
                            // the test is over
                        }
                    });
                    reader.setDaemon(true);
                    reader.start();
                }
            } catch (IOException closed) {
                // the test is over
            }
        });
        listener.setDaemon(true);
        listener.start();
        System.setProperty("rocket.server", "http://127.0.0.1:" + silent.getLocalPort());
        MainActivity main = MainScreenTest.startMain();
        clock.triggerActions();
        // Allows up to 10 seconds for the client to abandon a checkLogin request.
        assertTrue(Loopers.idleUntil(() -> givenUp.stream().anyMatch(line -> line.contains("/api/mg/checkLogin")), 10000));
        // 200 ms more lets the app handle the timeout before the state is checked.
        Loopers.idleUntil(() -> false, 200);
        // Closing the socket makes accept throw, which ends the listener thread.
        silent.close();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Any other kind of dialog is allowed; an AskDialog is what the logout in the first case
        // shows.
        assertTrue(dialog == null || !(dialog instanceof AskDialog));
        assertTrue(UserSession.InstanceHolder.instance.hasPhone());
        assertEquals("13800000004", MainAreaSupport.prefs().getString("user_phone", null));
        assertFalse(main.isFinishing());
    }
}
