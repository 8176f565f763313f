/*
 * Reports one feedback entry to the data-report endpoint. Method a nests the device's MAC value,
 * the given pcName, contact and details, plus fixed fields, inside a JSON tree. It serialises the
 * tree into a single "data" body entry and passes it to ApiSigner.ApiRequest.send(0). Unlike the
 * speedup requests, no timestamp or sign is added to the body.
 */
package app.api;

import app.config.AppInfo;
import app.nodes.DeviceInfo;

import java.util.HashMap;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FeedbackRequest implements d.a.d_2<String> {

    public final String pcName;
    public final String contact;
    public final String details;

    public FeedbackRequest(ApiSigner signer, String pcName, String contact, String details) {
        this.pcName = pcName;
        this.contact = contact;
        this.details = details;
    }

    @Override
    public void a(d.a.c_2<String> callback) throws JSONException {
        TreeMap<String, String> body = new TreeMap<String, String>();
        HashMap<String, String> headers = new HashMap<String, String>();
        String timestamp = String.format("%d", System.currentTimeMillis());
        // The tree is built as {"type":"object","para":[{"mq":"ac_feedback","data":[data]}]}, with
        // the one feedback record sitting inside two arrays.
        JSONObject root = new JSONObject();
        JSONObject dataDesc = new JSONObject();
        JSONObject data = new JSONObject();
        JSONObject dataData = new JSONObject();
        JSONArray dataParaArray = new JSONArray();
        JSONArray dataDataArray = new JSONArray();

        root.put("type", "object");

        // Fields with no value are still sent as keys, so the record always carries the same key
        // set.
        data.put("gid", "");
        // The mac value is read from the shared DeviceInfo.MacAddressProvider instance every time
        // the method runs.
        data.put("mac", DeviceInfo.MacAddressProvider.instance.getMacAddress());
        data.put("pcname", pcName);
        data.put("bootid", "");
        data.put("env", "android");
        data.put("cash", "");
        // The channel is a fixed "2000" here rather than a constructor argument as in the other
        // requests.
        data.put("channelid", "2000");
        data.put("gameid", "");
        data.put("nodeid", "");
        // The version comes from the static AppInfo.version at send time.
        data.put("version", AppInfo.version);
        data.put("type", "加速相关");
        data.put("contact", contact);
        data.put("details", details);
        data.put("location", "");

        dataDataArray.put(data);

        dataDesc.put("mq", "ac_feedback");
        dataDesc.put("data", dataDataArray);
        dataParaArray.put(dataDesc);

        root.put("para", dataParaArray);
        // The whole tree is flattened to one JSON string, so the body holds exactly one entry,
        // under the key "data".
        body.put("data", root.toString());
        headers.put("Accept", "application/json");
        headers.put("Content-Type", "application/json");
        ApiSigner.ApiRequest r = new ApiSigner.ApiRequest("https://dssp.data-report.example:8888/?opt=put&type=json", body, headers, callback);
        // This request is dispatched with send(0) instead of execute(), as LoginInfoRequest also
        // does.
        r.send(0);
    }
}
