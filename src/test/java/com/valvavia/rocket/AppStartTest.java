/*
 * Checks what the application sets up at process start: the stored version code, the file log,
 * analytics after policy consent, and the crash handler. Where a fresh logger is needed, the case
 * clears AppLogger.instance before logging. File contents are polled through read until a
 * condition holds, because writes do not land at once.
 */
package com.valvavia.rocket;

import android.preference.PreferenceManager;

import app.core2.AppLogger;
import app.dialog.CrashHandler;
import app.user.UserPrefs;

import com.valvavia.analytics.android.sdk.ValvaviaDataAPI;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.StandInServer;
import testsupport.AppState;
import testsupport.Loopers;
import testsupport.StandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The app process as RocketApp.onCreate sets it up, and its crash handler.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Rule
    public final AppState state = new AppState();

    /**
     * A missing or unreadable file reads as empty, so a polled condition stays false instead of
     * throwing.
     */
    private static String read(File file) {
        try {
            return file.exists() ? new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8) : "";
        } catch (Exception e) {
            return "";
        }
    }

    @Test
    public void startSetsUpTheProcessAndAnalyticsAfterConsent() throws Exception {
        RocketApp app = (RocketApp) RuntimeEnvironment.getApplication();
        // Version check: the stored version code.
        assertEquals(1, PreferenceManager.getDefaultSharedPreferences(app).getInt(app.getAppName() + "_verion", 0));
        // The app's log goes under the external files dir (a fresh logger, as in a new process).
        AppLogger.instance = null;
        // The write is not immediate, so the file is polled; each line starts with a level letter,
        // here I.
        AppLogger.logInfo("app started");
        final File log = new File(app.getExternalFilesDir(null), "Logs/RocketApp_new.txt");
        assertTrue(Loopers.idleUntil(() -> read(log).contains("I app started"), 5000));

        // Analytics once the privacy policy is agreed (as PolicyDialog does it), with channel 2000.
        StandInServer server = StandIn.server();
        // commit writes synchronously, so initAfterPolicy sees the consent flag.
        UserPrefs.InstanceHolder.instance.prefs.edit().putBoolean("privality_policy", true).commit();
        RocketApp.initAfterPolicy();
        ValvaviaDataAPI analytics = ValvaviaDataAPI.sharedInstance();
        analytics.login("u1");
        analytics.customizeReport("clickPageVip", new JSONObject().put("uid", "u1"));
        assertTrue(Loopers.idleUntil(() -> server.analyticsPosts().size() == 1, 5000));
        JSONObject para = new JSONObject(server.analyticsPosts().get(0)).getJSONArray("para").getJSONObject(0);
        assertEquals("app_sdk_common_v2", para.getString("mq"));
        JSONObject record = para.getJSONArray("data").getJSONObject(0);
        assertEquals("2000", record.getString("product_id"));
        assertEquals("u1", record.getString("uid"));
        assertEquals(app.getPackageName(), record.getString("app_package"));
        // event_properties arrives URL-encoded, so it is decoded before being parsed as JSON.
        JSONObject properties = new JSONObject(URLDecoder.decode(record.getString("event_properties"), "UTF-8"));
        assertEquals("clickPageVip", properties.getString("event"));
        assertEquals("u1", properties.getString("uid"));
    }

    @Test
    public void theLogGoesOnWhenTheLastOneCantBeBackedUp() throws Exception {
        RocketApp app = (RocketApp) RuntimeEnvironment.getApplication();
        File logs = new File(app.getExternalFilesDir(null), "Logs");
        final File log = new File(logs, "RocketApp_new.txt");
        // A non-empty directory under the backup name means the previous log cannot be moved
        // there.
        assertTrue(new File(logs, "RocketApp_old.txt/taken").mkdirs());
        Files.write(log.toPath(), "I earlier run\n".getBytes(StandardCharsets.UTF_8));
        AppLogger.instance = null;
        AppLogger.logInfo("app started");
        // The earlier content must still lead the file, so when the move fails the logger keeps
        // appending rather than starting over.
        assertTrue(Loopers.idleUntil(() -> read(log).startsWith("I earlier run") && read(log).contains("I app started"), 5000));
    }

    @Test
    public void crashIsLoggedOldestBeyondFiveGoesAndHandedOn() {
        RocketApp app = (RocketApp) RuntimeEnvironment.getApplication();
        final List<Throwable> handedOn = new ArrayList<>();
        // Replaces what CrashHandler forwards to, so crashes are collected instead of reaching the
        // runner's handler.
        CrashHandler.instance.defaultHandler = (thread, ex) -> handedOn.add(ex);
        List<Throwable> crashes = new ArrayList<>();
        for (int i = 0; i < 6; i++) {
            Throwable crash = new IllegalStateException("crash number " + i);
            crashes.add(crash);
            // The process-wide default handler is the app's; it writes each crash to a file and
            // passes it on to defaultHandler.
            Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), crash);
        }
        assertEquals(crashes, handedOn);
        // Six crashes leave five crash_ files, because the oldest file is dropped once the sixth
        // is written.
        File[] logs = app.getExternalFilesDir(null).listFiles((dir, name) -> name.startsWith("crash_"));
        assertEquals(5, logs.length);
        // Sorting by name must give writing order, so logs[i - 1] holds crash i for i from 1 to 5.
        Arrays.sort(logs);
        String all = "";
        for (File log : logs) {
            all += read(log);
        }
        assertFalse(all.contains("crash number 0"));
        for (int i = 1; i < 6; i++) {
            assertTrue(read(logs[i - 1]).contains("crash number " + i));
        }
        // The file holds the stack trace, which names this test method.
        assertTrue(all.contains("AppStartTest.crashIsLoggedOldestBeyondFiveGoesAndHandedOn"));
    }
}
