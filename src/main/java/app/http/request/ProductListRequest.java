/*
 * Fetches the product list for a bizId through a signed request on subscribe. The params are bizId
 * and a millisecond timestamp, and the sign is computed from their sorted query with the timestamp
 * appended. RequestSigner.RequestTask then takes the emitter and runs the call.
 */
package app.http.request;

import java.util.HashMap;
import java.util.TreeMap;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import org.json.JSONException;

public class ProductListRequest implements ObservableOnSubscribe<String> {

    public final String bizId;

    public ProductListRequest(RequestSigner httpUtils, String bizId) {
        this.bizId = bizId;
    }

    @Override
    public void subscribe(ObservableEmitter<String> emitter) throws JSONException {

        String url = "https://client-box.example" + "/api/mg/products";
        TreeMap<String, String> params = new TreeMap<>();
        HashMap<String, String> headers = new HashMap<>();

        long timestamp = System.currentTimeMillis();
        String now = String.format("%d", timestamp);

        params.put("bizId", this.bizId);
        params.put("timestamp", now);
        // The signed order is bizId then timestamp; a re-subscription gets a new timestamp and so
        // a new sign.
        params.put("sign", RequestSigner.md5(RequestSigner.buildQuery(params) + now));

        headers.put("Accept", "application/json");
        headers.put("Content-Type", "application/json");

        new RequestSigner.RequestTask(url, params, headers, emitter).execute();
    }
}
