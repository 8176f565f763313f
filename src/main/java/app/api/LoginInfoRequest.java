/*
 * Reports a login event for a uid to the data-report endpoint. Method a builds a JSON record of
 * device, network and fixed business fields, wraps it as
 * {"type":"object","para":[{"mq":"uc_login_info","data":[record]}]}, and sends the serialised tree
 * as the single "data" body entry via ApiSigner.ApiRequest.send(0). The client IP is worked out at
 * most once and cached in the static ApiSigner.clientIp, which is shared with every other user of
 * that field. Reading it needs RocketApp.appContext to be set before this method runs.
 */
package app.api;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.valvavia.rocket.MainActivity;
import com.valvavia.rocket.RocketApp;

import app.nodes.DeviceInfo;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginInfoRequest implements d.a.d_2<String> {

    public final String uid;

    public LoginInfoRequest(ApiSigner signer, String uid) {
        this.uid = uid;
    }

    @Override
    public void a(d.a.c_2<String> callback) throws JSONException {
        TreeMap<String, String> body = new TreeMap<String, String>();
        HashMap<String, String> headers = new HashMap<String, String>();
        String timestamp = String.format("%d", System.currentTimeMillis());
        JSONObject root = new JSONObject();
        JSONObject dataDesc = new JSONObject();
        JSONObject data = new JSONObject();
        JSONObject dataData = new JSONObject();
        JSONArray dataParaArray = new JSONArray();
        JSONArray dataDataArray = new JSONArray();

        root.put("type", "object");

        data.put("gid", "");
        data.put("mac", DeviceInfo.MacAddressProvider.instance.getMacAddress());
        // The uid is sent both as pcname and, further down, as uid.
        data.put("pcname", uid);
        data.put("bootid", "");
        data.put("os_type", 3);
        data.put("os_ver", "1.1.0.1");
        data.put("dev_id", "");
        // dev_uuid is read from the static MainActivity.deviceUuid at send time, so it is whatever
        // that field holds when a runs.
        data.put("dev_uuid", MainActivity.deviceUuid);
        data.put("dev_type", 1);
        data.put("ua", "");
        // The lookup runs only while the cache is null. A failed lookup stores null again, so the
        // next call retries it.
        if (ApiSigner.clientIp == null) {
            String address = null;
            ConnectivityManager connectivityManager = (ConnectivityManager) RocketApp.appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
            // Local codes: 1 means an available Wi-Fi network, 2 means an available mobile
            // network, and 0 means anything else, including no active network.
            int netState = 0;
            if (activeNetInfo != null && activeNetInfo.isAvailable()) {
                netState = activeNetInfo.getType() == ConnectivityManager.TYPE_WIFI ? 1
                        : activeNetInfo.getType() == ConnectivityManager.TYPE_MOBILE ? 2 : 0;
            }
            if (netState == 1/*ConnectivityManager.TYPE_WIFI*/) {
                try {
                    WifiManager wifiManager = (WifiManager) RocketApp.appContext.getSystemService(Context.WIFI_SERVICE);
                    WifiInfo wifiInfo = wifiManager.getConnectionInfo();
                    int ipAddress = wifiInfo.getIpAddress();
                    address = (ipAddress & 0xFF) + "." +
                            ((ipAddress >> 8) & 0xFF) + "." +
                            ((ipAddress >> 16) & 0xFF) + "." +
                            (ipAddress >> 24 & 0xFF);
                } catch (Exception e) {
                }
                // If the Wi-Fi lookup throws, address is still null and null is cached.
                ApiSigner.clientIp = address;
            } else if (netState == 2) {
                String ipv4 = null;
                try {
                    // The outer loop walks interfaces until one yields an address. The inner break
                    // stops at that interface's first non-loopback address, so the result depends
                    // on enumeration order.
                    for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements() && ipv4 == null; ) {
                        NetworkInterface intf = en.nextElement();
                        for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements(); ) {
                            InetAddress inetAddress = enumIpAddr.nextElement();
                            if (!inetAddress.isLoopbackAddress()) {
                                ipv4 = inetAddress.getHostAddress().toString();
                                break;
                            }
                        }
                    }
                } catch (SocketException ex) {
                    // On SocketException, ipv4 stays null and is cached as null, so the lookup is
                    // retried later.
                    ex.printStackTrace();
                }
                ApiSigner.clientIp = ipv4;
            }
        }
        data.put("client_ip", ApiSigner.clientIp == null ? "0.0.0.0" : ApiSigner.clientIp);

        data.put("uid", uid);
        data.put("pid", "2000");
        data.put("qtd", "");
        data.put("business", "speedup");
        data.put("business_type", "speedup_app");
        data.put("attr", "");
        data.put("attr_value", "");
        data.put("attr_ext", "");
        data.put("action_type", 1);
        data.put("uid_type", 4);
        data.put("login_type", 1);
        data.put("show_url", "");
        data.put("refer_url", "");
        data.put("source_page", "");
        data.put("company_code", "");
        data.put("app_code", "130000");
        data.put("sdk_ver", "");
        data.put("remark_ext", "");

        // send_time is a numeric millisecond value, not the formatted string used for timestamp
        // elsewhere.
        data.put("send_time", System.currentTimeMillis());

        dataDataArray.put(data);

        dataDesc.put("mq", "uc_login_info");
        dataDesc.put("data", dataDataArray);
        dataParaArray.put(dataDesc);

        root.put("para", dataParaArray);
        // The tree is serialised into one string, so the body holds only the "data" entry and
        // carries no sign.
        body.put("data", root.toString());
        headers.put("Accept", "application/json");
        headers.put("Content-Type", "application/json");
        ApiSigner.ApiRequest r = new ApiSigner.ApiRequest("https://dssp.data-report.example:8888/?opt=put&type=json", body, headers, callback);
        r.send(0);
    }
}
