package app.http.request;

import android.app.Application;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.net.ServerSocket;
import java.util.concurrent.atomic.AtomicReference;

import standin.StandInServer;
import testsupport.Loopers;
import testsupport.StandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The game list request through RequestManager: to the server the setting names, and the client's own error. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RequestManagerTest {

    @After
    public void tearDown() {
        StandIn.stop();
    }

    private static String requestGameList() {
        AtomicReference<String> delivered = new AtomicReference<>();
        new RequestManager(false).get("2000", (body, extras) -> delivered.set(body));
        assertTrue(Loopers.idleUntil(() -> delivered.get() != null, 15000));
        return delivered.get();
    }

    @Test
    public void gameListReachesTheStandInAndDeliversItsCatalogue() throws Exception {
        StandInServer server = StandIn.start();

        JSONObject answer = new JSONObject(requestGameList());

        assertEquals(0, answer.getInt("code"));
        JSONArray games = answer.getJSONArray("data");
        assertEquals(4, games.length());
        assertEquals("星际远征", games.getJSONObject(0).getString("gameName"));
        assertEquals("wzzc,战场", games.getJSONObject(1).getString("py"));
        assertEquals(3, games.getJSONObject(2).getJSONArray("areaList").getJSONObject(0).getInt("id"));
        // signed and sent where the setting points, not to the code's host
        assertTrue(server.requests().get(0).startsWith("GET /openapi/speedup/mg/listGame.do?channelId=2000&sign="));
    }

    @Test
    public void noServerListeningDeliversTheClientsTimeoutJson() throws Exception {
        int port;
        try (ServerSocket probe = new ServerSocket(0)) {
            port = probe.getLocalPort();
        }
        String before = System.getProperty("rocket.server");
        System.setProperty("rocket.server", "http://127.0.0.1:" + port);
        try {
            JSONObject answer = new JSONObject(requestGameList());

            assertEquals(-1001, answer.getInt("code"));
            assertFalse(answer.getBoolean("result"));
            assertEquals("连接超时", answer.getString("message"));
        } finally {
            if (before == null) {
                System.clearProperty("rocket.server");
            } else {
                System.setProperty("rocket.server", before);
            }
        }
    }
}
