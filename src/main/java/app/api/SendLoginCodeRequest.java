/*
 * Asks the client-box host to send a login code to a mobile number. Method a builds a body of
 * mobile and timestamp, adds a sign and executes an ApiSigner.ApiRequest that answers through the
 * given callback.
 */
package app.api;

import com.android.tools.r8.GeneratedOutlineSupport;

import java.util.HashMap;
import java.util.TreeMap;

import org.json.JSONException;

public class SendLoginCodeRequest implements d.a.d_2<String> {
    public final String mobile;

    public SendLoginCodeRequest(ApiSigner signer, String mobile) {
        this.mobile = mobile;
    }

    @Override
    public void a(d.a.c_2<String> callback) throws JSONException {
        // The URL is the result of GeneratedOutlineSupport.g over host and path.
        String url = GeneratedOutlineSupport.g("https://client-box.accel-service.example", "/api/mg/sendLoginCode");
        TreeMap<String, String> body = new TreeMap<String, String>();
        HashMap<String, String> headers = new HashMap<String, String>();
        String timestamp = String.format("%d", System.currentTimeMillis());
        body.put("mobile", mobile);
        body.put("timestamp", timestamp);
        // The signed text is joinParams over mobile and timestamp, followed by the timestamp once
        // more.
        body.put("sign", ApiSigner.sign(ApiSigner.joinParams(body) + timestamp));
        headers.put("Accept", "application/json");
        headers.put("Content-Type", "application/json");
        ApiSigner.ApiRequest r = new ApiSigner.ApiRequest(url, body, headers, callback);
        r.execute();
    }
}
