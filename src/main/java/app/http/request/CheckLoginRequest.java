/*
 * Sends a user id, mobile number and code to a login check endpoint as a signed request when
 * subscribed. The values are fixed at construction, but each subscription takes a fresh timestamp.
 * Re-subscribing therefore produces a new sign and a new call through RequestSigner.RequestTask,
 * which is given the emitter.
 */
package app.http.request;

import java.util.HashMap;
import java.util.TreeMap;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import org.json.JSONException;

public class CheckLoginRequest implements ObservableOnSubscribe<String> {

    public final String userId;
    public final String mobile;
    public final String code;

    public CheckLoginRequest(RequestSigner httpUtils, String userId, String mobile, String code) {
        this.userId = userId;
        this.mobile = mobile;
        this.code = code;
    }

    @Override
    public void subscribe(ObservableEmitter<String> emitter) throws JSONException {

        String url = "https://client-box.example" + "/api/mg/checkLogin";
        // Sorted keys give the signed order code, mobile, timestamp, userId.
        TreeMap<String, String> params = new TreeMap<>();
        HashMap<String, String> headers = new HashMap<>();

        long timestamp = System.currentTimeMillis();
        String now = String.format("%d", timestamp);

        params.put("userId", userId);
        params.put("mobile", mobile);
        params.put("code", code);
        params.put("timestamp", now);
        // The sign excludes itself, and the timestamp appears both as a parameter and appended
        // after the query.
        params.put("sign", RequestSigner.md5(RequestSigner.buildQuery(params) + now));

        headers.put("Accept", "application/json");
        headers.put("Content-Type", "application/json");

        new RequestSigner.RequestTask(url, params, headers, emitter).execute();
    }
}
