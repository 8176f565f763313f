/*
 * Requests the product list for a bizId. Method a builds a body of bizId and a millisecond
 * timestamp, adds a sign derived from that body plus the timestamp, and executes an
 * ApiSigner.ApiRequest at a fixed URL with the caller's callback.
 */
package app.api;

import java.util.HashMap;
import java.util.TreeMap;

import org.json.JSONException;

public class ProductListRequest implements d.a.d_2<String> {

    public final String bizId;

    public ProductListRequest(ApiSigner signer, String bizId) {
        this.bizId = bizId;
    }

    @Override
    public void a(d.a.c_2<String> callback) throws JSONException {
        TreeMap<String, String> body = new TreeMap<String, String>();
        HashMap<String, String> headers = new HashMap<String, String>();
        String timestamp = String.format("%d", System.currentTimeMillis());
        body.put("bizId", bizId);
        body.put("timestamp", timestamp);
        // The sign must be put last; if it were put earlier, joinParams would include it in its
        // own input.
        body.put("sign", ApiSigner.sign(ApiSigner.joinParams(body) + timestamp));
        headers.put("Accept", "application/json");
        headers.put("Content-Type", "application/json");
        ApiSigner.ApiRequest r = new ApiSigner.ApiRequest("https://client-box.accel-service.example/api/mg/products", body, headers, callback);
        r.execute();
    }
}
