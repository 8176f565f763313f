package app.http.request;

import java.util.HashMap;
import java.util.TreeMap;

import d.a.c_2;
import d.a.d_2;

import org.json.JSONException;

public class CheckLoginRequest implements d_2<String> {

    public final String userId;
    public final String mobile;
    public final String code;

    public CheckLoginRequest(HttpUtils httpUtils, String userId, String mobile, String code) {
        this.userId = userId;
        this.mobile = mobile;
        this.code = code;
    }

    @Override
    public void a(c_2<String> emitter) throws JSONException {

        String url = "https://client-box.example" + "/api/mg/checkLogin";
        TreeMap<String, String> params = new TreeMap<>();
        HashMap<String, String> headers = new HashMap<>();

        long timestamp = System.currentTimeMillis();
        String now = String.format("%d", timestamp);

        params.put("userId", userId);
        params.put("mobile", mobile);
        params.put("code", code);
        params.put("timestamp", now);
        params.put("sign", HttpUtils.md5(HttpUtils.buildQuery(params) + now));

        headers.put("Accept", "application/json");
        headers.put("Content-Type", "application/json");

        new HttpUtils.RequestTask(url, params, headers, emitter).execute();
    }
}
