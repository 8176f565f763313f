package app.http.request;

import java.util.HashMap;
import java.util.TreeMap;

import app.user.UserSession;

import d.a.c_2;
import d.a.d_2;

import org.json.JSONException;

public class OrderRequest implements d_2<String> {

    public final String userId;
    public final long productId;
    public final String channelId;
    public final int payType;


    public OrderRequest(HttpUtils httpUtils, String userId, long productId, String channelId, int payType) {
        this.userId = userId;
        this.productId = productId;
        this.channelId = channelId;
        this.payType = payType;
    }

    @Override
    public void a(c_2<String> emitter) throws JSONException {

        String url = "https://client-box.example" + "/api/mg/order";
        TreeMap<String, String> params = new TreeMap<>();
        HashMap<String, String> headers = new HashMap<>();

        long timestamp = System.currentTimeMillis();
        String now = String.format("%d", timestamp);

        params.put("userId", this.userId);
        params.put("productId", String.valueOf(this.productId));
        params.put("count", String.valueOf(1));
        params.put("channelId", this.channelId);
        params.put("payType", payType == 1 ? "21" : "22");
        params.put("localMac", UserSession.Holder.INSTANCE.getMacAddress());
        params.put("barEnv", "12");
        params.put("timestamp", now);
        params.put("sign", HttpUtils.md5(HttpUtils.buildQuery(params) + now));

        headers.put("Accept", "application/json");
        headers.put("Content-Type", "application/json");

        new HttpUtils.RequestTask(url, params, headers, emitter).execute();
    }
}
