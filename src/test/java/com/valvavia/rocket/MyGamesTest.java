/*
 * Tests the "my games" tab of MainActivity, the SpeedFragment at index 1, against the
 * StandInServer: listing, swipe-to-delete, download with pause and resume, apk and xapk installs,
 * already installed games and the offline page. Each test first calls loggedInWith, which logs a
 * number in and sets that server user's game list. openMyGames then starts the activity and taps
 * the second tab. Progress is watched through await, which keeps moving the main looper's clock
 * forward, through row labels read by rowSays, and through the DownloadManager task records that
 * record finds.
 */
package com.valvavia.rocket;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageInstaller;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import app.adapter.GameListAdapter2;
import app.download.NodeTestResult;
import app.download2.DownloadManager;
import app.user.TaskQueue;
import app.user.UserPrefs;

import com.valvavia.rocket.Control.AskDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;
import testsupport.AppState;
import testsupport.Loopers;
import testsupport.StandIn;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The second tab of the main screen ("my games"): the user's list, delete, download, install,
 * installed games and the offline page, against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class MyGamesTest {
    @Rule
    public final AppState state = new AppState();
    private final Application app = RuntimeEnvironment.getApplication();
    private StandInServer server;
    private MainActivity activity;
    private SpeedFragment fragment;

    @Before
    public void setUp() {
        server = StandIn.server();
    }

    /** A user logged in by an earlier login whose server list holds gameIds. */
    private void loggedInWith(Integer... gameIds) {
        // The server's user object is changed in place after the login, so the list the screen
        // fetches later holds these ids.
        MainAreaSupport.loginBefore("13800000001").games.addAll(Arrays.asList(gameIds));
        // Committed before openMyGames, so the value is in place when the activity starts.
        MainAreaSupport.prefs().edit().putBoolean("check_version", false).commit();
    }

    /** Starts the main screen and shows its second tab, as a tap on the tab does. */
    private void openMyGames() {
        activity = AppState.start(MainActivity.class, null);
        // Tapping the tab must move the pager to page 1, and fragment index 1 is the SpeedFragment
        // the tests read.
        activity.mTabGameSpeed.performClick();
        assertEquals(1, activity.mViewPager.getCurrentItem());
        fragment = (SpeedFragment) activity.fragments.get(1);
    }

    /** Runs the main looper (and its clock, for frames) until cond holds; false after 20 s. */
    private static boolean await(BooleanSupplier cond) {
        return Loopers.idleUntil(() -> {
            // Each poll moves the main looper clock forward by 20 ms, so delayed and animated work
            // advances between checks.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            return cond.getAsBoolean();
        }, 20000);
    }

    private GameListAdapter2.GameViewHolder row(int position) {
        // Returns null when that position has no laid-out holder, for example before the list has
        // loaded.
        return (GameListAdapter2.GameViewHolder) fragment.mSpeedView.findViewHolderForAdapterPosition(position);
    }

    private boolean rowSays(int position, String word) {
        GameListAdapter2.GameViewHolder row = row(position);
        // A missing row reads as false rather than throwing, so this can sit inside await.
        return row != null && word.equals(row.playButtonText.getText().toString());
    }

    private NodeTestResult record(int gameId) {
        // Searches the download tasks for the game id one by one; returns null when the game has
        // no task yet, as before its first download.
        for (NodeTestResult task : DownloadManager.InstanceHolder.instance.taskManager.tasks) {
            if (task.id == gameId) {
                return task;
            }
        }
        return null;
    }

    private static byte[] fetch(String url) throws Exception {
        // Reads the whole body in 8 KB chunks; try-with-resources closes the stream even when a
        // read fails.
        try (InputStream in = new URL(url).openStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            return out.toByteArray();
        }
    }

    @Test
    public void listShowsTheUsersGamesAndEmptyPanelWithoutAny() {
        loggedInWith(101, 103);
        openMyGames();
        // Both rows showing the download label means the list came from the server and no file is
        // on disk yet.
        assertTrue(await(() -> rowSays(0, "下载") && rowSays(1, "下载")));
        assertEquals(2, fragment.speedAdapter.getItemCount());
        assertEquals("星际远征", row(0).gameName.getText().toString());
        assertEquals("极速赛车", row(1).gameName.getText().toString());
        assertEquals(View.GONE, fragment.mNoGamePannel.getVisibility());

        // A second login, as a number whose server list is empty, must clear the rows and show the
        // empty panel without restarting the activity.
        MainAreaSupport.loginBefore("13800000002");
        assertTrue(await(() -> fragment.mNoGamePannel.getVisibility() == View.VISIBLE));
        assertEquals(0, fragment.speedAdapter.getItemCount());
    }

    @Test
    public void dragThenDeleteRemovesTheGameOnTheServerAndTheRow() {
        loggedInWith(101, 103);
        openMyGames();
        assertTrue(await(() -> rowSays(1, "下载")));

        View drag = row(0).dragControl;
        long now = SystemClock.uptimeMillis();
        float y = drag.getHeight() / 2f;
        // Down at x 300, moves to 200 and 100, up at 100: a 200 px leftward drag over 30 ms of
        // event time.
        drag.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 300, y, 0));
        drag.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_MOVE, 200, y, 0));
        drag.dispatchTouchEvent(MotionEvent.obtain(now, now + 20, MotionEvent.ACTION_MOVE, 100, y, 0));
        drag.dispatchTouchEvent(MotionEvent.obtain(now, now + 30, MotionEvent.ACTION_UP, 100, y, 0));
        // A positive scrollX shows the row's content slid left; the delete tap follows.
        assertTrue(drag.getScrollX() > 0);

        row(0).itemView.findViewById(R.id.del_item).performClick();
        assertTrue(await(() -> fragment.speedAdapter.getItemCount() == 1 && rowSays(0, "下载")));
        assertEquals("极速赛车", row(0).gameName.getText().toString());
        // The server's list for the first user must now hold only 103, which shows the delete
        // reached the server and not just the adapter.
        assertEquals(Arrays.asList(103), server.user(server.userIdOf("13800000001")).games);
    }

    /** Game 101 of the user's list, its download paused partway by a tap; returns the whole file. */
    private byte[] pausedPartway() throws Exception {
        loggedInWith(101);
        openMyGames();
        assertTrue(await(() -> rowSays(0, "下载")));
        // getTask(0, true) gives the resource URL, and the whole file is fetched first as the
        // reference copy.
        String url = TaskQueue.InstanceHolder.instance.getTask(0, true).resourceUrl;
        byte[] apk = fetch(url);

        // A 200 ms file delay slows the transfer enough for the pause tap to land partway.
        server.setFileDelay(200);
        row(0).playButton.performClick();
        // Progress must show in three places: the task's currentSize, a label ending in "%" and
        // the progress bar.
        assertTrue(await(() -> record(101) != null && record(101).currentSize > 0
                && row(0).playButtonText.getText().toString().endsWith("%") && row(0).progressBar.getProgress() > 0));

        row(0).playButton.performClick();
        // State 0 together with the resume label marks the paused task.
        assertTrue(await(() -> record(101).state == 0 && rowSays(0, "继续")));
        long part = new File(record(101).path).length();
        // The file on disk must be exactly the recorded size, and strictly between empty and
        // complete, which both resume tests rely on.
        assertEquals(part, record(101).currentSize);
        assertTrue(part > 0 && part < apk.length);
        // The delay is reset so the resumed transfer finishes quickly.
        server.setFileDelay(0);
        return apk;
    }

    @Test
    public void downloadPausesResumesFromThePartOnDiskThenInstalls() throws Exception {
        byte[] apk = pausedPartway();
        long part = record(101).currentSize;
        row(0).playButton.performClick();
        assertTrue(await(() -> rowSays(0, "安装")));
        // The range request must start at the saved length: with part 4096, the server must have
        // logged "/files/game/101.apk bytes=4096-".
        assertTrue(server.ranges().contains("/files/game/101.apk bytes=" + part + "-"));
        File file = new File(record(101).path);
        // The resumed bytes appended to the part must give the fetched file byte for byte.
        assertArrayEquals(apk, Files.readAllBytes(file.toPath()));

        // Storage permission is granted only now, after the download and before the install tap.
        shadowOf(app).grantPermissions("android.permission.READ_EXTERNAL_STORAGE",
                "android.permission.WRITE_EXTERNAL_STORAGE");
        row(0).playButton.performClick();
        Intent[] started = new Intent[1];
        // The one-element array lets the lambda keep the intent it took off the started-activity
        // queue.
        assertTrue(await(() -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null));
        assertEquals(Intent.ACTION_VIEW, started[0].getAction());
        // The install intent is ACTION_VIEW with the package-archive MIME type, pointing at the
        // downloaded file.
        assertEquals("application/vnd.android.package-archive", started[0].getType());
        assertEquals(file.getName(), started[0].getData().getLastPathSegment());
        assertTrue(await(() -> rowSays(0, "安装中...")));
    }

    @Test
    public void resumeFromAServerThatIgnoresTheRangeWritesTheWholeFileAgain() throws Exception {
        byte[] apk = pausedPartway();
        // The server now answers a range request with the whole file, so the app must write from
        // the start rather than append; appending would leave the part followed by the whole file.
        server.setIgnoreRanges(true);
        row(0).playButton.performClick();
        assertTrue(await(() -> rowSays(0, "安装")));
        assertArrayEquals(apk, Files.readAllBytes(new File(record(101).path).toPath()));
    }

    @Test
    public void installOfAGameWhoseFileHasGoneSaysSoAndTheRowLeavesInstalling() {
        shadowOf(app).grantPermissions("android.permission.READ_EXTERNAL_STORAGE",
                "android.permission.WRITE_EXTERNAL_STORAGE");
        loggedInWith(101);
        openMyGames();
        assertTrue(await(() -> rowSays(0, "下载")));
        row(0).playButton.performClick();
        assertTrue(await(() -> rowSays(0, "安装")));
        // delete returns true only if the file existed and was removed, so the missing-file case
        // really holds.
        assertTrue(new File(record(101).path).delete());

        row(0).playButton.performClick();
        assertTrue(await(() -> "没检测到游戏资源包".equals(ShadowToast.getTextOfLatestToast())));
        // After the toast the row must be back on the install label.
        assertTrue(await(() -> rowSays(0, "安装")));
    }

    @Test
    public void guideShowsTheServersTextForThisDeviceAndItsButtonSaysToGoByHand() {
        // the system's sticky connectivity broadcast, which MainActivity's receiver gets when it registers
        app.sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        loggedInWith(101);
        openMyGames();
        // The wait also needs warningText set, so the guide's text is known before the tap.
        assertTrue(await(() -> rowSays(0, "下载") && UserPrefs.warningText != null));
        // The model request's query must match this string exactly, including belong, channelId
        // and model.
        assertTrue(StandIn.sent("/getModel?belong=1&channelId=2000&model=unknown&"));

        row(0).playButton.performClick();
        AskDialog guide = (AskDialog) ShadowDialog.getLatestDialog();
        // guideMode marks the dialog as the guide form, and its content must be the server's
        // warning text.
        assertTrue(guide.isShowing() && guide.guideMode);
        assertEquals("请在系统设置中允许本应用后台运行", guide.content);
        guide.mPositiveBtn.performClick();
        // Under Robolectric the positive button ends in the toast asking the user to go to
        // settings by hand.
        assertEquals("跳转失败请手动前往设置", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void xapkInstallPutsItsObbInPlaceAndCommitsItsSplitApks() throws Exception {
        // The obb goes under external storage, which must report itself mounted.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(app).grantPermissions("android.permission.READ_EXTERNAL_STORAGE",
                "android.permission.WRITE_EXTERNAL_STORAGE");
        loggedInWith(102);
        openMyGames();
        assertTrue(await(() -> rowSays(0, "下载")));
        row(0).playButton.performClick();
        assertTrue(await(() -> rowSays(0, "安装")));

        row(0).playButton.performClick();
        // shutdown lets queued install work finish but accepts no more; awaitTermination then
        // blocks for up to 20 s until that work is done.
        fragment.installManager.executor.shutdown();
        assertTrue(fragment.installManager.executor.awaitTermination(20, TimeUnit.SECONDS));
        File obb = new File(Environment.getExternalStorageDirectory(),
                "Android/obb/com.example.battlefield/main.1.com.example.battlefield.obb");
        // 16 * 1024 = 16384 bytes, the obb's full size once it is in place.
        assertEquals(16 * 1024, obb.length());
        PackageInstaller installer = app.getPackageManager().getPackageInstaller();
        // The split apks go into a single installer session.
        assertEquals(1, installer.getAllSessions().size());
        // The xapk is unpacked into a directory named after its path without ".xapk".
        File unpacked = new File(record(102).path.replace(".xapk", ""));
        String[] apks = unpacked.list((dir, name) -> name.endsWith(".apk"));
        // File.list has no fixed order, so the names are sorted before they are compared.
        Arrays.sort(apks);
        assertArrayEquals(new String[]{"com.example.battlefield.apk", "config.arm64_v8a.apk"}, apks);
        // Marking the session as succeeded lets the app's result handling run, after which the row
        // shows the installing label.
        shadowOf(installer).setSessionSucceeds(installer.getAllSessions().get(0).getSessionId());
        assertTrue(await(() -> rowSays(0, "安装中...")));
    }

    @Test
    public void installedGameStartsAccelerationAndOlderVersionOffersUpdate() {
        // These packages are installed before the list loads, so the rows are built knowing them:
        // row 0 must offer acceleration and row 1 an update.
        PackageInfo star = new PackageInfo();
        star.packageName = "com.example.stargame";
        star.versionName = "1.2.0";
        shadowOf(app.getPackageManager()).installPackage(star);
        PackageInfo racing = new PackageInfo();
        racing.packageName = "com.example.racing";
        racing.versionName = "1.9.9";
        shadowOf(app.getPackageManager()).installPackage(racing);
        loggedInWith(101, 103);
        openMyGames();
        assertTrue(await(() -> rowSays(0, "加速") && rowSays(1, "更新")));

        row(0).playButton.performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertNotNull(intent);
        assertEquals(SpeedingActivity.class.getName(), intent.getComponent().getClassName());
        // The intent must carry the game id in the "gameId" extra; a missing extra reads as the
        // default 0 and fails the check.
        assertEquals(101, intent.getIntExtra("gameId", 0));
    }

    @Test
    public void offlineShowsTheNetErrorPageAndOnlineTheList() {
        loggedInWith(101);
        openMyGames();
        assertTrue(await(() -> rowSays(0, "下载")));
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Clearing the networks and then sending the change broadcast must swap the fragment to
        // its error page.
        shadowOf(cm).clearAllNetworks();
        app.sendBroadcast(new Intent("android.net.conn.CONNECTIVITY_CHANGE"));
        assertTrue(await(() -> fragment.mNetErrPage.getVisibility() == View.VISIBLE));
        assertEquals(View.INVISIBLE, fragment.mWorkPage.getVisibility());

        // A connected Wi-Fi network plus a second broadcast must bring the list back without a
        // refresh tap.
        shadowOf(cm).addNetwork(ShadowNetwork.newInstance(1), ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        app.sendBroadcast(new Intent("android.net.conn.CONNECTIVITY_CHANGE"));
        assertTrue(await(() -> fragment.mWorkPage.getVisibility() == View.VISIBLE));
        assertEquals(View.INVISIBLE, fragment.mNetErrPage.getVisibility());
        assertTrue(rowSays(0, "下载"));
    }
}
