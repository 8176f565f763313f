/*
 * Places an order for one product. Method a puts the user, product, channel, a pay-type code, the
 * device's MAC value and fixed fields into a sorted body, signs it and executes an
 * ApiSigner.ApiRequest that reports to the given callback.
 */
package app.api;

import app.nodes.DeviceInfo;

import java.util.HashMap;
import java.util.TreeMap;

import org.json.JSONException;

public class OrderRequest implements d.a.d_2<String> {

    public final String userId;
    public final long productId;
    public final String channelId;
    public final int payType;

    public OrderRequest(ApiSigner signer, String userId, long productId, String channelId, int payType) {
        this.userId = userId;
        this.productId = productId;
        this.channelId = channelId;
        this.payType = payType;
    }

    @Override
    public void a(d.a.c_2<String> callback) throws JSONException {
        TreeMap<String, String> body = new TreeMap<String, String>();
        HashMap<String, String> headers = new HashMap<String, String>();
        String timestamp = String.format("%d", System.currentTimeMillis());
        body.put("userId", userId);
        // The long productId is written in decimal, so 1001 becomes "1001".
        body.put("productId", String.valueOf(productId));
        // The count is always one.
        body.put("count", String.valueOf(1));
        body.put("channelId", channelId);
        // Only payType 1 maps to "21". Every other value, including 0 or 2, maps to "22".
        body.put("payType", payType == 1 ? "21" : "22");
        // localMac is read from the shared DeviceInfo.MacAddressProvider instance at send time.
        body.put("localMac", DeviceInfo.MacAddressProvider.instance.getMacAddress());
        body.put("barEnv", "12");
        body.put("timestamp", timestamp);
        // sign is added after every other field, so it covers them all and is not part of its own
        // input.
        body.put("sign", ApiSigner.sign(ApiSigner.joinParams(body) + timestamp));
        headers.put("Accept", "application/json");
        headers.put("Content-Type", "application/json");
        ApiSigner.ApiRequest r = new ApiSigner.ApiRequest("https://client-box.accel-service.example/api/mg/order", body, headers, callback);
        r.execute();
    }
}
