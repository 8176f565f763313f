/*
 * Holds an OkHttpClient set up with 5-second timeouts and full body logging, and offers a static
 * GET helper built on HttpURLConnection. Both the helper's URLs and any caller's URLs can be sent
 * through redirect, which swaps the scheme, host and port for the value of the rocket.server
 * system property when it is set. The shared client lives in a holder class, so it is built on
 * first use.
 */
package app.core2;

import android.util.Log;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.concurrent.TimeUnit;

public class HttpClientHelper {

    public OkHttpClient client;
    /**
     * The 5 passed to TimeoutDnsResolver matches the connect, read and write timeouts of 5 seconds
     * set above.
     */
    public HttpClientHelper(Options options) {
        HttpLoggingInterceptor logger = new HttpLoggingInterceptor();
        logger.setLevel(HttpLoggingInterceptor.Level.BODY);
        //配置OkHttpClient参数
        OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder();
        clientBuilder.connectTimeout(5, TimeUnit.SECONDS);
        clientBuilder.readTimeout(5, TimeUnit.SECONDS);
        clientBuilder.writeTimeout(5, TimeUnit.SECONDS);
        clientBuilder.addInterceptor(logger);
        clientBuilder.dns(new TimeoutDnsResolver(5));
        client = clientBuilder.build();
    }

    /**
     * Settings handed to the constructor. The only caller passes null, and the constructor reads
     * nothing from it.
     */
    public static class Options {
    }

    /**
     * The setting "rocket.server" (a system property such as http://127.0.0.1:8080) points every
     * request the app sends at one server: when it is set, the scheme, host and port of url are
     * swapped for its value, e.g. https://api.example/a?b=1 gives http://127.0.0.1:8080/a?b=1.
     * When it is unset, url is returned unchanged.
     */
    public static String redirect(String url) {
        String server = System.getProperty("rocket.server");
        int start = url == null ? -1 : url.indexOf("://");
        if (server == null || server.isEmpty() || start < 0) {
            return url;
        }
        int end = start + 3;
        while (end < url.length() && "/?#".indexOf(url.charAt(end)) < 0) {
            end++;
        }
        return (server.endsWith("/") ? server.substring(0, server.length() - 1) : server) + url.substring(end);
    }

    /**
     * The JVM initializes this nested class only when defaultClient is first read, so the client
     * is built lazily and only once.
     */
    public static class DefaultClientHolder {
        public static HttpClientHelper defaultClient = new HttpClientHelper(null);
    }

    public static String httpGet(String httpUrl, HashMap<String,String> params, String encoding) {
        StringBuffer buff = new StringBuffer();
        // Pairs are joined as key=value with "&" in map order, skipping null and empty keys;
        // {"a":" 1 "} gives "a=1". A null value throws inside the try, which ends the loop and
        // keeps only the pairs already added.
        if (!params.isEmpty()) {
            try {
                boolean first = true;
                Iterator<String> keys = params.keySet().iterator();
                while (keys.hasNext()) {
                    String key = keys.next();
                    if (key == null || "".equals(key)) {
                        continue;
                    }
                    String value = params.get(key).trim();
                    if (!first) buff.append("&");
                    buff.append(key).append("=").append(value);
                    first = false;
                }
            } catch (Exception exception) {
                exception.printStackTrace();
            }
        }
        String queryString = buff.toString().trim();
        StringBuffer sb = new StringBuffer();
        HttpURLConnection httpUrlConn = null;
        InputStreamReader isr = null;
        BufferedReader br = null;
        try {
            // 创建一个URL对象
            StringBuffer sbHttpUrl = new StringBuffer();
            sbHttpUrl.append(httpUrl);
            if (queryString != null && !"".equals(queryString)) {
                sbHttpUrl.append("?").append(queryString);
            }
            // The query string is added before redirect runs, so it survives the server swap along
            // with the path.
            URL url = new URL(redirect(sbHttpUrl.toString()));
            // 获得一个Http连接
            // 使用HttpURLConnection打开连接
            httpUrlConn = (HttpURLConnection) url.openConnection();
            httpUrlConn.setRequestMethod("GET");// 请求方式
            httpUrlConn.setConnectTimeout(6 * 1000);// 设置请求超时
            httpUrlConn.setReadTimeout(30 * 1000);// 设置读取超时
            httpUrlConn.setDoInput(true);
            httpUrlConn.connect();

            // Any status other than 200 leaves sb empty, so the method returns "" the same way it
            // does after an exception.
            if (httpUrlConn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                // 将返回的输入流转换成字符串
                isr = new InputStreamReader(httpUrlConn.getInputStream(), encoding);
                br = new BufferedReader(isr);
                String inputLine = null;
                while ((inputLine = br.readLine()) != null) {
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
        // Each line was followed by the platform line separator, and trim() removes the last one,
        // along with any leading or trailing blanks in the body.
        Log.e("sb:", sb.toString().trim());
        return sb.toString().trim();
    }

}
