/*
 * Asks for a model entry for a channel on subscribe, as a signed request. It sends the channel,
 * the caller's model value, a fixed belong of "1" and a timestamp. As in the other request
 * classes, RequestSigner.RequestTask is given the emitter and performs the call.
 */
package app.http.request;

import java.util.HashMap;
import java.util.TreeMap;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import org.json.JSONException;

public class GameModelRequest implements ObservableOnSubscribe<String> {

    public final String channelId;
    public final String model;

    public GameModelRequest(RequestSigner httpUtils, String channelId, String model) {
        this.channelId = channelId;
        this.model = model;
    }

    @Override
    public void subscribe(ObservableEmitter<String> emitter) throws JSONException {

        String url = "https://speedup.example" + "/openapi/speedup/mg/getModel";

        // Keys sort to belong, channelId, model, timestamp, which is the order buildQuery receives
        // them in for the sign.
        TreeMap<String, String> params = new TreeMap<>();
        HashMap<String, String> headers = new HashMap<>();

        long timestamp = System.currentTimeMillis();
        String now = String.format("%d", timestamp);

        params.put("channelId", channelId);

        params.put("belong", "1");
        params.put("model", model);
        params.put("timestamp", now);
        // A fresh timestamp per subscription means each re-subscribe yields a different sign.
        params.put("sign", RequestSigner.md5(RequestSigner.buildQuery(params) + now));

        headers.put("Accept", "application/json");
        headers.put("Content-Type", "application/json");

        new RequestSigner.RequestTask(url, params, headers, emitter).execute();
    }
}
