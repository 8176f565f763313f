/*
 * Reports a login event as a JSON record, built on subscribe and sent to the same collection
 * endpoint the feedback report uses. The record combines the uid, the MAC from UserSession,
 * MainActivity.deviceId, a local IP address, fixed codes, empty strings and a send time. The local
 * IP is found through Android's connectivity, Wi-Fi and network-interface APIs and cached in the
 * static RequestSigner.clientIp, so later reports reuse it. The record is wrapped under mq
 * "uc_login_info", serialized into one "data" parameter and sent unsigned with executeByType(0).
 */
package app.http.request;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import app.user.UserSession;

import com.valvavia.rocket.MainActivity;
import com.valvavia.rocket.RocketApp;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.TreeMap;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginInfoReport implements ObservableOnSubscribe<String> {

    public final String uid;

    public LoginInfoReport(RequestSigner httpUtils, String uid) {
        this.uid = uid;
    }

    @Override
    public void subscribe(ObservableEmitter<String> emitter) throws JSONException {

        TreeMap<String, String> params = new TreeMap<>();
        HashMap<String, String> headers = new HashMap<>();

        long timestamp = System.currentTimeMillis();
        String now = String.format("%d", timestamp);

        JSONObject root = new JSONObject();
        JSONObject item_mq = new JSONObject();
        JSONObject data_info = new JSONObject();
        JSONArray parameter = new JSONArray();
        JSONArray data = new JSONArray();

        root.put("type", "object");

        data_info.put("gid", "");
        data_info.put("mac", UserSession.InstanceHolder.instance.getMacAddress());
        // The uid is sent both as pcname here and as uid below.
        data_info.put("pcname", uid);
        data_info.put("bootid", "");
        data_info.put("os_type", 3);
        data_info.put("os_ver", "1.1.0.0");
        data_info.put("dev_id", "");
        data_info.put("dev_uuid", MainActivity.deviceId);
        data_info.put("dev_type", 1);
        data_info.put("ua", "");

        // the local IP address is looked up once and cached
        if (RequestSigner.clientIp == null) {
            ConnectivityManager cm = (ConnectivityManager) RocketApp.application.getSystemService
                    (Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm.getActiveNetworkInfo();
            // A null NetworkInfo means there is no active network, which maps to type 0.
            boolean connected = info != null && info.isAvailable();
            // 1 wifi, 2 mobile data, 0 anything else
            int netType = !connected ? 0 : info.getType() == ConnectivityManager.TYPE_WIFI ? 1
                    : info.getType() == ConnectivityManager.TYPE_MOBILE ? 2 : 0;

            String ip = null;
            if (netType == 1) {
                Context context = RocketApp.application;
                try {
                    //获取wifi服务
                    WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
                    WifiInfo wifiInfo = wifiManager.getConnectionInfo();
                    int ipAddress = wifiInfo.getIpAddress();
                    ip = (ipAddress & 0xFF) + "." + ((ipAddress >> 8) & 0xFF) + "." + ((ipAddress >> 16) & 0xFF) + "." +
                            (ipAddress >> 24 & 0xFF);
                } catch (Exception e) {

                }
                RequestSigner.clientIp = ip;
            } else if (netType == 2) {
                try {
                    // The labeled break leaves both loops at the first non-loopback address of any
                    // interface, in the order the system lists them. Only loopback is filtered, so
                    // the result can be an IPv6 address in text form.
                    interfaces:
                    for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en
                            .hasMoreElements(); ) {
                        NetworkInterface intf = en.nextElement();
                        for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr
                                .hasMoreElements(); ) {
                            InetAddress inetAddress = enumIpAddr.nextElement();
                            if (!inetAddress.isLoopbackAddress()) {
                                ip = inetAddress.getHostAddress().toString();
                                break interfaces;
                            }
                        }
                    }
                } catch (SocketException ex) {
                    ex.printStackTrace();
                }
                // On SocketException, or when no non-loopback address exists, ip is still null and
                // the cache stays empty.
                RequestSigner.clientIp = ip;
            }
        }

        data_info.put("client_ip", RequestSigner.clientIp == null ? "0.0.0.0" : RequestSigner.clientIp);

        data_info.put("uid", uid);
        data_info.put("pid", "2000");
        data_info.put("qtd", "");
        data_info.put("business", "speedup");
        data_info.put("business_type", "speedup_app");

        data_info.put("attr", "");
        data_info.put("attr_value", "");
        data_info.put("attr_ext", "");
        data_info.put("action_type", 1);
        data_info.put("uid_type", 4);

        data_info.put("login_type", 1);
        data_info.put("show_url", "");
        data_info.put("refer_url", "");
        data_info.put("source_page", "");
        data_info.put("company_code", "");

        data_info.put("app_code", "130000");
        data_info.put("sdk_ver", "");
        data_info.put("remark_ext", "");
        // 发生时间
        data_info.put("send_time", System.currentTimeMillis());

        // The record is nested the same way as the feedback report: data_info in data, data in
        // item_mq, item_mq in para on root. Note that send_time above is a number from its own
        // clock read, not a string.
        data.put(data_info);
        item_mq.put("mq", "uc_login_info");
        item_mq.put("data", data);
        parameter.put(item_mq);
        root.put("para", parameter);

        params.put("data", root.toString());


        headers.put("Accept", "application/json");
        headers.put("Content-Type", "application/json");

        // Sent like the feedback report, as one "data" string through executeByType(0) with the
        // URL's own query string.
        new RequestSigner.RequestTask("https://dssp.example:8888/?opt=put&type=json", params, headers, emitter).executeByType(0);
    }
}
