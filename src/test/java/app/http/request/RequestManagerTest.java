/*
 * Drives RequestManager's game-list call for channel 2000 from end to end. One case runs against
 * the running test server and checks the parsed catalogue and the signed request line the server
 * received. The other stops the server and checks that the failure comes back as a JSON body
 * through the same callback, not as an exception.
 */
package app.http.request;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicReference;

import standin.StandInServer;
import testsupport.AppState;
import testsupport.Loopers;
import testsupport.StandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The game list request through RequestManager: to the server the setting names, and the client's own error. */
@RunWith(RobolectricTestRunner.class)
public class RequestManagerTest {

    @Rule
    public final AppState state = new AppState();

    /**
     * The callback may run on another thread, so the body passes through an AtomicReference. The
     * loopers are idled until the body arrives or 15 seconds pass, and the test fails on timeout.
     */
    private static String requestGameList() {
        AtomicReference<String> delivered = new AtomicReference<>();
        new RequestManager(false).get("2000", (body, extras) -> delivered.set(body));
        assertTrue(Loopers.idleUntil(() -> delivered.get() != null, 15000));
        return delivered.get();
    }

    @Test
    public void gameListReachesTheStandInAndDeliversItsCatalogue() throws Exception {
        StandInServer server = StandIn.server();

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
        // With the server stopped nothing is listening, so the client's own timeout body with code
        // -1001 is what gets delivered.
        StandIn.server().stop();

        JSONObject answer = new JSONObject(requestGameList());

        assertEquals(-1001, answer.getInt("code"));
        assertFalse(answer.getBoolean("result"));
        assertEquals("连接超时", answer.getString("message"));
    }
}
