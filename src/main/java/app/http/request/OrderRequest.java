/*
 * Places an order for one product for a user by sending a signed parameter set on subscribe.
 * Besides the constructor values it adds a fixed count of 1, the MAC from UserSession and a fixed
 * barEnv of "12". It then signs the set and hands off to RequestSigner.RequestTask along with the
 * emitter.
 */
package app.http.request;

import java.util.HashMap;
import java.util.TreeMap;

import app.user.UserSession;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import org.json.JSONException;

public class OrderRequest implements ObservableOnSubscribe<String> {

    public final String userId;
    public final long productId;
    public final String channelId;
    public final int payType;


    public OrderRequest(RequestSigner httpUtils, String userId, long productId, String channelId, int payType) {
        this.userId = userId;
        this.productId = productId;
        this.channelId = channelId;
        this.payType = payType;
    }

    @Override
    public void subscribe(ObservableEmitter<String> emitter) throws JSONException {

        String url = "https://client-box.example" + "/api/mg/order";
        TreeMap<String, String> params = new TreeMap<>();
        HashMap<String, String> headers = new HashMap<>();

        long timestamp = System.currentTimeMillis();
        String now = String.format("%d", timestamp);

        params.put("userId", this.userId);
        // productId is a long and is sent as its decimal text, so 10001 becomes "10001".
        params.put("productId", String.valueOf(this.productId));
        params.put("count", String.valueOf(1));
        params.put("channelId", this.channelId);
        // Only payType 1 maps to "21"; every other value, 0 or 3 included, is sent as "22".
        params.put("payType", payType == 1 ? "21" : "22");
        params.put("localMac", UserSession.InstanceHolder.instance.getMacAddress());
        params.put("barEnv", "12");
        params.put("timestamp", now);
        // Sorted signing order is barEnv, channelId, count, localMac, payType, productId,
        // timestamp, userId. The MAC is read at subscribe time, so it is part of the signed input.
        params.put("sign", RequestSigner.md5(RequestSigner.buildQuery(params) + now));

        headers.put("Accept", "application/json");
        headers.put("Content-Type", "application/json");

        new RequestSigner.RequestTask(url, params, headers, emitter).execute();
    }
}
