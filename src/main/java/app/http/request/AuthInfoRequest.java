/*
 * Fetches authorization info for one user id through a signed request run on subscribe. The params
 * are userId and a millisecond timestamp. Their sorted query plus the timestamp is passed to
 * RequestSigner.md5 to form the sign, and RequestSigner.RequestTask receives the emitter and
 * performs the call.
 */
package app.http.request;

import java.util.HashMap;
import java.util.TreeMap;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import org.json.JSONException;

public class AuthInfoRequest implements ObservableOnSubscribe<String> {

    public final String userId;

    public AuthInfoRequest(RequestSigner httpUtils, String userId) {
        this.userId = userId;
    }

    @Override
    public void subscribe(ObservableEmitter<String> emitter) throws JSONException {

        String url = "https://client-box.example" + "/api/mg/getAuthInfo";
        TreeMap<String, String> params = new TreeMap<>();
        HashMap<String, String> headers = new HashMap<>();

        long timestamp = System.currentTimeMillis();
        String now = String.format("%d", timestamp);

        params.put("userId", userId);
        params.put("timestamp", now);
        // Must run after timestamp is put and before sign is added, since the sign covers exactly
        // the entries present now, in the order timestamp then userId.
        params.put("sign", RequestSigner.md5(RequestSigner.buildQuery(params) + now));

        headers.put("Accept", "application/json");
        headers.put("Content-Type", "application/json");

        new RequestSigner.RequestTask(url, params, headers, emitter).execute();
    }
}
