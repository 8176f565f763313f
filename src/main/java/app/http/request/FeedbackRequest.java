/*
 * Posts a user feedback record as JSON to a collection endpoint, built on subscribe. The MAC comes
 * from UserSession, the version name from AppUtils, and the device name, contact and details from
 * the constructor; the other fields are fixed or empty strings. The record is wrapped as
 * {"type":"object","para":[{"mq":"ac_feedback","data":[record]}]} and serialized into a single
 * "data" parameter. It is sent with executeByType(0) rather than execute, and no timestamp or sign
 * parameter is added.
 */
package app.http.request;

import java.util.HashMap;
import java.util.TreeMap;

import app.update2.UpdateHelper;
import app.user.UserSession;
import app.util.AppUtils;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FeedbackRequest implements ObservableOnSubscribe<String> {

    public final String pcName;
    public final String contact;
    public final String details;

    public FeedbackRequest(RequestSigner httpUtils, String pcName, String contact, String details) {
        this.pcName = pcName;
        this.contact = contact;
        this.details = details;
    }

    @Override
    public void subscribe(ObservableEmitter<String> emitter) throws JSONException {

        TreeMap<String, String> params = new TreeMap<>();
        HashMap<String, String> headers = new HashMap<>();

        long timestamp = System.currentTimeMillis();
        String now = String.format("%d", timestamp);

        // Nesting runs inside out: data_info goes into the data array, data goes into item_mq,
        // item_mq goes into the para array, and para is set on root just before root is
        // serialized.
        JSONObject root = new JSONObject();
        JSONObject item_mq = new JSONObject();
        JSONObject data_info = new JSONObject();
        JSONArray parameter = new JSONArray();
        JSONArray data = new JSONArray();

        root.put("type", "object");

        data_info.put("gid", "");
        data_info.put("mac", UserSession.InstanceHolder.instance.getMacAddress());
        // 设备名称
        data_info.put("pcname", pcName);
        data_info.put("bootid", "");
        data_info.put("env", "android");
        data_info.put("cash", "");

        data_info.put("channelid", "2000");
        data_info.put("gameid", "");
        data_info.put("nodeid", "");
        data_info.put("version", AppUtils.getVersionName());

        data_info.put("type", "加速相关");
        // 联系方式
        data_info.put("contact", contact);
        // 反馈详情
        data_info.put("details", details);
        // With org.json, putting a null value removes the key, so a null pcName, contact or
        // details is left out of the record rather than sent as null.
        data_info.put("location", "");

        data.put(data_info);
        item_mq.put("mq", "ac_feedback");
        item_mq.put("data", data);
        parameter.put(item_mq);
        root.put("para", parameter);

        // The whole JSON document travels as the string value of one "data" entry, and params
        // holds no other keys.
        params.put("data", root.toString());


        headers.put("Accept", "application/json");
        headers.put("Content-Type", "application/json");

        // Unlike the signed requests, this passes a full literal URL that carries its own query
        // string and calls executeByType(0).
        new RequestSigner.RequestTask("https://dssp.example:8888/?opt=put&type=json", params, headers, emitter).executeByType(0);
    }
}
