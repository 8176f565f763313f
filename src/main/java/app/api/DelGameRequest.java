/*
 * Sends a delGame call to the speedup host. Method a gathers the game id, uid, channel id, a fixed
 * classify value and a timestamp into a sorted body, signs it and executes an ApiSigner.ApiRequest
 * with the caller's callback.
 */
package app.api;

import com.android.tools.r8.GeneratedOutlineSupport;

import java.util.HashMap;
import java.util.TreeMap;

import org.json.JSONException;

public class DelGameRequest implements d.a.d_2<String> {

    public final int gameId;
    public final String uid;
    public final String channelId;

    public DelGameRequest(ApiSigner signer, int gameId, String uid, String channelId) {
        this.gameId = gameId;
        this.uid = uid;
        this.channelId = channelId;
    }

    @Override
    public void a(d.a.c_2<String> callback) throws JSONException {
        String url = GeneratedOutlineSupport.g("https://speedup.accel-service.example", "/openapi/speedup/v3/delGame.do");
        TreeMap<String, String> body = new TreeMap<String, String>();
        HashMap<String, String> headers = new HashMap<String, String>();
        String timestamp = String.format("%d", System.currentTimeMillis());
        body.put("gameid", String.format("%d", gameId));
        body.put("uid", uid);
        body.put("channelId", channelId);
        // classify is always "2". The matching AddGameRequest sends no classify field.
        body.put("classify", "2");
        body.put("timestamp", timestamp);
        // In key order the signed entries run channelId, classify, gameid, timestamp, uid.
        // Uppercase letters sort before lowercase, so "channelId" comes before "classify".
        body.put("sign", ApiSigner.sign(ApiSigner.joinParams(body) + timestamp));
        headers.put("Accept", "application/json");
        headers.put("Content-Type", "application/json");
        ApiSigner.ApiRequest r = new ApiSigner.ApiRequest(url, body, headers, callback);
        r.execute();
    }
}
