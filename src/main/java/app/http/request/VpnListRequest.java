/*
 * Requests the VPN list for a channel and region as a signed call on subscribe. The int regionId
 * is sent as decimal text alongside a fixed classify of "2" and a timestamp.
 * RequestSigner.RequestTask receives the emitter and runs the request.
 */
package app.http.request;

import java.util.HashMap;
import java.util.TreeMap;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import org.json.JSONException;

public class VpnListRequest implements ObservableOnSubscribe<String> {

    public final String channelId;
    public final int regionId;

    public VpnListRequest(RequestSigner httpUtils, String channelId, int regionId) {
        this.channelId = channelId;
        this.regionId = regionId;
    }

    @Override
    public void subscribe(ObservableEmitter<String> emitter) throws JSONException {

        String url = "https://speedup.example" + "/openapi/speedup/mg/getVpnList.do";

        TreeMap<String, String> params = new TreeMap<>();
        HashMap<String, String> headers = new HashMap<>();

        long timestamp = System.currentTimeMillis();
        String now = String.format("%d", timestamp);

        params.put("channelId", channelId);
        params.put("classify", "2");
        // regionId 3 is sent as "3", and a negative id keeps its minus sign.
        params.put("regionId", String.valueOf(regionId));
        params.put("timestamp", now);
        // The signing order is channelId, classify, regionId, timestamp.
        params.put("sign", RequestSigner.md5(RequestSigner.buildQuery(params) + now));

        headers.put("Accept", "application/json");
        headers.put("Content-Type", "application/json");

        new RequestSigner.RequestTask(url, params, headers, emitter).execute();
    }
}
