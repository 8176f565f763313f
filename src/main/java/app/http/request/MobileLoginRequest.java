/*
 * Validates a mobile login by sending a code and mobile number as a signed request on subscribe.
 * Each subscription stamps the current millisecond time and signs the sorted parameters through
 * RequestSigner. It then passes the URL, params, headers and emitter to RequestSigner.RequestTask.
 */
package app.http.request;

import java.util.HashMap;
import java.util.TreeMap;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import org.json.JSONException;

public class MobileLoginRequest implements ObservableOnSubscribe<String> {

    public final String code;
    public final String mobile;

    public MobileLoginRequest(RequestSigner httpUtils, String code, String mobile) {
        this.code = code;
        this.mobile = mobile;
    }

    @Override
    public void subscribe(ObservableEmitter<String> emitter) throws JSONException {

        String url = "https://client-box.example" + "/api/mg/validMobileLogin";
        TreeMap<String, String> params = new TreeMap<>();
        HashMap<String, String> headers = new HashMap<>();

        long timestamp = System.currentTimeMillis();
        String now = String.format("%d", timestamp);

        params.put("code", code);
        params.put("mobile", mobile);
        params.put("timestamp", now);
        // The signing order is code, mobile, timestamp; sign is added afterwards and so is
        // excluded from its own input.
        params.put("sign", RequestSigner.md5(RequestSigner.buildQuery(params) + now));

        headers.put("Accept", "application/json");
        headers.put("Content-Type", "application/json");

        new RequestSigner.RequestTask(url, params, headers, emitter).execute();
    }
}
