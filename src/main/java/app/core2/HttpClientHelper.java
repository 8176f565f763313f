package app.core2;

import android.util.Log;

import f.v;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.concurrent.TimeUnit;

public class HttpClientHelper {

    public v client;
    /**
     * Bodies of requests and responses are logged through the interceptor added below. Three
     * builder fields get the same 5-second value.
     */
    public HttpClientHelper(Options options) {
        f.h0.a_2 logger = new f.h0.a_2();
        logger.c_4 = f.h0.a_2.a_3.BODY;
        //配置OkHttpClient参数
        v.b_2 clientBuilder = new v.b_2();
        clientBuilder.t = f.g0.c_2.d("timeout", 5, TimeUnit.SECONDS);
        clientBuilder.v_2 = f.g0.c_2.d("timeout", 5, TimeUnit.SECONDS);
        clientBuilder.u = f.g0.c_2.d("timeout", 5, TimeUnit.SECONDS);
        clientBuilder.d.add(logger);
        // DNS lookups go through TimeoutDnsResolver built with 5.
        clientBuilder.o = new TimeoutDnsResolver(5);
        client = new v(clientBuilder);
    }

    /**
     * The holder class is initialized on first access to defaultClient, so the JVM creates that
     * client lazily and exactly once.
     */
    public static class DefaultClientHolder {
        public static HttpClientHelper defaultClient = new HttpClientHelper(null);
    }

    /**
     * Returns the trimmed body of an HTTP 200 response, and otherwise "", also after any
     * exception; it never returns null. params must not be null.
     */
    public static String httpGet(String httpUrl, HashMap<String,String> params, String encoding) {
        StringBuffer buff = new StringBuffer();
        if (!params.isEmpty()) {
            try {
                boolean first = true;
                Iterator<String> keys = params.keySet().iterator();
                while (keys.hasNext()) {
                    String key = keys.next();
                    // Null or empty keys are skipped.
                    if (key == null || "".equals(key)) {
                        continue;
                    }
                    // Keys and values go into the query unescaped, so any URL encoding is up to
                    // the caller. A null value throws and stops appending, keeping pairs already
                    // added. For example, {a=" 1 ", b="2"} gives "a=1&b=2" in HashMap iteration
                    // order.
                    String value = params.get(key).trim();
                    if (!first) buff.append("&");
                    buff.append(key).append("=").append(value);
                    first = false;
                }
            } catch (Exception exception) {
                exception.printStackTrace();
            }
        }
        String addUrl = buff.toString().trim();
        StringBuffer sb = new StringBuffer();
        HttpURLConnection httpUrlConn = null;
        InputStreamReader isr = null;
        BufferedReader br = null;
        try {
            // 创建一个URL对象
            StringBuffer sbHttpUrl = new StringBuffer();
            sbHttpUrl.append(httpUrl);
            // With no usable params the URL is used unchanged, with no trailing "?".
            if (addUrl != null && !"".equals(addUrl)) {
                sbHttpUrl.append("?").append(addUrl);
            }
            URL url = new URL(sbHttpUrl.toString());
            // 获得一个Http连接
            // 使用HttpURLConnection打开连接
            httpUrlConn = (HttpURLConnection) url.openConnection();
            httpUrlConn.setRequestMethod("GET");// 请求方式
            // Allows 6 seconds to connect and 30 seconds to read.
            httpUrlConn.setConnectTimeout(6 * 1000);// 设置请求超时
            httpUrlConn.setReadTimeout(30 * 1000);// 设置读取超时
            httpUrlConn.setDoInput(true);
            httpUrlConn.connect();

            // Any other status returns an empty string, and the error body is not read.
            if (httpUrlConn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                // 将返回的输入流转换成字符串
                isr = new InputStreamReader(httpUrlConn.getInputStream(), encoding);
                br = new BufferedReader(isr);
                String inputLine = null;
                while ((inputLine = br.readLine()) != null) {
                    // Lines are rejoined with the platform separator; the final trim removes the
                    // trailing one.
                    sb.append(inputLine).append(System.getProperty("line.separator"));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // 出现异常也要关闭资源
            try {
                if (br != null) {
                    br.close();
                    br = null;
                }
            } catch (Exception e) {

            }
            try {
                if (isr != null) {
                    isr.close();
                    isr = null;
                }
            } catch (Exception e) {

            }
            try {
                if (httpUrlConn != null) {
                    httpUrlConn.disconnect();
                    httpUrlConn = null;
                }
            } catch (Exception e) {

            }
        }
        Log.e("sb:", sb.toString().trim());
        return sb.toString().trim();
    }

}
