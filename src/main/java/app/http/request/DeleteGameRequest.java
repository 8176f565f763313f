/*
 * Removes a game from a user's list on a channel, mirroring the add-game request but against a
 * different endpoint and with a fixed classify value of "2". On subscribe it gathers the
 * parameters in a TreeMap and signs them with the current millisecond timestamp. It then passes
 * everything, emitter included, to RequestSigner.RequestTask.
 */
package app.http.request;

import java.util.HashMap;
import java.util.TreeMap;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import org.json.JSONException;

public class DeleteGameRequest implements ObservableOnSubscribe<String> {

    public final int gameId;
    public final String uid;

    public final String channelId;

    public DeleteGameRequest(RequestSigner httpUtils, int gameId, String uid,
                             String channelId) {
        this.gameId = gameId;
        this.uid = uid;
        this.channelId = channelId;
    }

    @Override
    public void subscribe(ObservableEmitter<String> emitter) throws JSONException {

        String url = "https://speedup.example" + "/openapi/speedup/v3/delGame.do";

        // Keys sort to channelId, classify, gameid, timestamp, uid for signing; "channelId" comes
        // before "classify" because 'h' sorts before 'l'.
        TreeMap<String, String> params = new TreeMap<>();
        HashMap<String, String> headers = new HashMap<>();

        long timestamp = System.currentTimeMillis();
        String now = String.format("%d", timestamp);

        params.put("gameid", String.format("%d", gameId));
        params.put("uid", uid);
        params.put("channelId", channelId);
        params.put("classify", "2");
        params.put("timestamp", now);
        // classify is put before signing, so the sign covers it just like the caller's values.
        params.put("sign", RequestSigner.md5(RequestSigner.buildQuery(params) + now));

        headers.put("Accept", "application/json");
        headers.put("Content-Type", "application/json");

        new RequestSigner.RequestTask(url, params, headers, emitter).execute();
    }
}
