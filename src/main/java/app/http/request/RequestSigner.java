/*
 * Runs synchronous form, JSON and query-string requests on one shared OkHttp client and turns
 * their outcomes into RxJava emitter events. postForm, postJson and get each build a Request, pass
 * the URL through HttpClientHelper.redirect, add every header, and execute the call on the calling
 * thread, returning the ResponseBody unclosed. RequestTask holds a URL, params, headers and an
 * ObservableEmitter; it calls one of those methods and emits either the body text through onNext
 * or a JSON-formatted error string through onError. buildQuery and md5 are standalone string
 * helpers.
 */
package app.http.request;

import android.text.TextUtils;
import android.util.Log;

import app.core2.HttpClientHelper;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import io.reactivex.ObservableEmitter;

import java.io.UnsupportedEncodingException;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class RequestSigner {
    // 不声明受检异常而直接抛出
    private static <T extends Throwable> RuntimeException throwAsUnchecked(Throwable e) throws T {
        // The unchecked cast lets T be inferred as RuntimeException at each call site, so checked
        // exceptions such as IOException leave the public methods without a throws clause;
        // returning RuntimeException lets callers write "throw throwAsUnchecked(e)" so the
        // compiler sees the branch end.
        throw (T) e;
    }

    /**
     * Posts the params as a form. A null name or value fails with NullPointerException before any
     * request is built.
     */
    public static ResponseBody postForm(String url, Map<String, String> params, Map<String, String> headers) {
        FormBody.Builder formBuilder = new FormBody.Builder();
        // A null params map throws NullPointerException here; an empty map yields an empty form
        // body.
        for (Map.Entry<String, String> entry : params.entrySet()) {
            String name = entry.getKey();
            String value = entry.getValue();
            if (name == null) {
                throw new NullPointerException("name == null");
            }
            if (value == null) {
                throw new NullPointerException("value == null");
            }
            formBuilder.add(name, value);
        }
        FormBody body = formBuilder.build();
        Request.Builder b = new Request.Builder();
        b.url(HttpClientHelper.redirect(url));
        b.method("POST", body);
        // addHeader keeps repeated names as separate header lines instead of replacing earlier
        // values; a null headers map throws NullPointerException.
        for (Map.Entry<String, String> entry : headers.entrySet()) {
            b.addHeader(entry.getKey(), entry.getValue());
        }
        Request req = b.build();
        Call call;
        try {
            // Every request in this class goes through the single client held by
            // HttpClientHelper.DefaultClientHolder.
            call = HttpClientHelper.DefaultClientHolder.defaultClient.client.newCall(req);
        } catch (Exception e) {
            Log.i("kcc", String.format("posFormtHttp url->%s exception->%s", url, e.getMessage()));
            throw throwAsUnchecked(e);
        }
        try {
            // execute() blocks the calling thread until the response arrives; the body is returned
            // open and must be closed by the caller, as RequestTask does after reading it.
            return call.execute().body();
        } catch (Exception e2) {
            Log.i("kcc", String.format("posFormtHttp url->%s exception->%s", url, e2.getMessage()));
            throw throwAsUnchecked(e2);
        }
    }

    public static ResponseBody postJson(String url, String json, Map<String, String> headers) {
        MediaType mediaType = MediaType.parse("application/json");
        Charset charset = StandardCharsets.UTF_8;
        if (mediaType != null) {
            Charset declaredCharset = mediaType.charset(null);
            // When mediaType.charset(null) gives no charset, "; charset=utf-8" is appended and the
            // default UTF-8 is used for encoding. Otherwise the bytes use the charset it
            // gives.
            if (declaredCharset == null) {
                charset = StandardCharsets.UTF_8;
                // With the fixed "application/json" literal OkHttp finds no charset parameter, so
                // this branch is the one taken and the sent type becomes "application/json;
                // charset=utf-8".
                mediaType = MediaType.parse(mediaType + "; charset=utf-8");
            } else {
                charset = declaredCharset;
            }
        }
        // A null json throws NullPointerException here, before any request is built; the length is
        // in encoded bytes, so an "é" counts as two bytes in UTF-8.
        byte[] bytes = json.getBytes(charset);
        int length = bytes.length;
        RequestBody body = RequestBody.create(mediaType, bytes, 0, length);
        Request.Builder b = new Request.Builder();
        b.url(HttpClientHelper.redirect(url));
        b.method("POST", body);
        for (Map.Entry<String, String> entry : headers.entrySet()) {
            b.addHeader(entry.getKey(), entry.getValue());
        }
        Request req = b.build();
        Call call;
        try {
            call = HttpClientHelper.DefaultClientHolder.defaultClient.client.newCall(req);
        } catch (Exception e) {
            Log.i("kcc", String.format("postHttp url->%s exception->%s", url, e.getMessage()));
            throw throwAsUnchecked(e);
        }
        try {
            return call.execute().body();
        } catch (Exception e2) {
            Log.i("kcc", String.format("postHttp url->%s exception->%s", url, e2.getMessage()));
            throw throwAsUnchecked(e2);
        }
    }

    /**
     * Bundles one request's inputs with the emitter that receives its outcome; callback may be
     * null, in which case the outcome is only returned.
     */
    public static class RequestTask {
        public Map<String, String> headers = null;
        public Map<String, String> params = null;
        public ObservableEmitter<String> callback = null;
        public String url = null;

        // 构造函数
        public RequestTask(String url, Map<String, String> params, Map<String, String> headers, ObservableEmitter<String> callback) {
            this.url = url;
            this.params = params;
            this.headers = headers;
            this.callback = callback;
        }

        /**
         * 统一执行方法
         * @param type 0=postJson（params.get("data"为JSON），1=postForm
         * @return 响应字符串
         */
        public String executeByType(int type) throws JSONException {
            Exception e;
            ResponseBody res = null;
            String response = null;
            // Failures are reported through onError, not thrown: a null body, an unknown type and
            // any exception from the request or from reading the body each become a JSON string.
            // The method returns the body text on success and null otherwise.
            try {
                switch (type) {
                    case 0:
                        // 0=postJson，取params的data字段
                        String json = params.get("data");
                        res = RequestSigner.postJson(url, json, headers);
                        break;
                    case 1:
                        // 1=postForm
                        res = RequestSigner.postForm(url, params, headers);
                        break;
                    // Any other type skips the request and leaves res null, so the null-body error
                    // JSON below is emitted.
                    default:
                        break;
                }
                if (res != null) {
                    // string() reads the whole body into memory, decoding it with the charset from
                    // the response's Content-Type, or UTF-8 when none is given.
                    response = res.string();
                    if (callback != null) {
                        callback.onNext(response);
                    }
                } else {
                    // This path stores its text under "msg", while the timeout and generic catch
                    // branches use "info", so a caller reading the text must check both keys.
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("code", -1);
                    jsonObject.put("result", false);
                    jsonObject.put("msg", "网络请求异常");
                    jsonObject.put("message", "网络请求异常");
                    jsonObject.put("data", new JSONObject());
                    if (callback != null) {
                        callback.onError(new Throwable(jsonObject.toString()));
                    }
                }
                if (res != null) {
                    res.close();
                }
            } catch (Exception requestError) {
                e = requestError;
                JSONObject json = new JSONObject();
                // throwAsUnchecked rethrows the helpers' exceptions unwrapped, so these instanceof
                // checks see the original IOException subclasses; for example a ConnectException
                // maps to code -1001 with message "连接超时".
                if (e instanceof UnknownHostException) {
                    json.put("code", -1);
                    json.put("result", false);
                    json.put("msg", "域名解析异常");
                    json.put("message", "域名解析异常");
                    // org.json removes a key whose value is put as null, so this error object has
                    // no "data" key, unlike the other branches, which carry an empty object.
                    json.put("data", null);
                } else if ((e instanceof SocketTimeoutException) || (e instanceof ConnectException)) {
                    json.put("code", -1001);
                    json.put("result", false);
                    json.put("info", "连接超时");
                    json.put("message", "连接超时");
                    json.put("data", new JSONObject());
                } else {
                    json.put("code", -1);
                    json.put("result", false);
                    // When getMessage() is null, org.json leaves "info" and "message" out of the
                    // object as well.
                    json.put("info", e.getMessage());
                    json.put("message", e.getMessage());
                    json.put("data", new JSONObject());
                }
                if (callback != null) {
                    callback.onError(new Throwable(json.toString()));
                }
            }
            // A null return means the outcome went to onError, or nowhere when callback is null.
            return response;
        }

        /**
         * 以GET方式执行请求
         */
        public String execute() throws JSONException {
            ResponseBody res = null;
            String response = null;
            try {
                // Same reporting scheme as executeByType, but the params become the query string
                // of a request sent through get.
                res = RequestSigner.get(url, params, headers);
                if (res != null) {
                    response = res.string();
                    if (callback != null) {
                        callback.onNext(response);
                    }
                } else {
                    JSONObject json = new JSONObject();

                    json.put("code", -1);
                    json.put("result", false);
                    json.put("info", "网络请求异常");
                    json.put("message", "网络请求异常");
                    // As above, putting null removes "data" from this object, while every
                    // exception branch here includes an empty "data" object.
                    json.put("data", null);

                    if (callback != null) {
                        callback.onError(new Throwable(json.toString()));
                    }
                }
                if (res != null) {
                    res.close();
                }
            } catch (Exception requestError) {
                JSONObject json = new JSONObject();
                if (requestError instanceof UnknownHostException) {
                    json.put("code", -1);
                    json.put("result", false);
                    json.put("info", "域名解析异常");
                    json.put("message", "域名解析异常");
                    json.put("data", new JSONObject());
                } else if ((requestError instanceof SocketTimeoutException) || (requestError instanceof ConnectException)) {
                    json.put("code", -1001);
                    json.put("result", false);
                    json.put("info", "连接超时");
                    json.put("message", "连接超时");
                    json.put("data", new JSONObject());
                } else {
                    json.put("code", -1);
                    json.put("result", false);
                    json.put("info", requestError.getMessage());
                    json.put("message", requestError.getMessage());
                    json.put("data", new JSONObject());
                }
                if (callback != null) {
                    callback.onError(new Throwable(json.toString()));
                }
            }
            return response;
        }
    }

    public static String clientIp;

    /**
     * Each value is URL-encoded as UTF-8 while keys are appended as given, and a null value throws
     * NullPointerException from URLEncoder. Example: {"q": "a b"} gives "q=a+b", so the request
     * goes to url + "?q=a+b"; an empty map leaves url unchanged.
     */
    public static ResponseBody get(String url, Map<String, String> params, Map<String, String> headers) throws UnsupportedEncodingException {
        StringBuilder urlBuilder = new StringBuilder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            urlBuilder.append(entry.getKey())
                    .append("=")
                    .append(URLEncoder.encode(entry.getValue(), "UTF-8"))
                    .append("&");
        }
        if (params.size() >= 1) {
            // Drops the "&" appended after the last pair; it is skipped for an empty map, whose
            // builder is empty.
            urlBuilder.deleteCharAt(urlBuilder.length() - 1);
        }
        if (params.size() >= 1) {
            url = url + "?" + urlBuilder.toString();
        }
        Request.Builder b = new Request.Builder();
        b.url(HttpClientHelper.redirect(url));
        // No method is set on the builder, so OkHttp sends the request as a GET.
        for (Map.Entry<String, String> entry : headers.entrySet()) {
            b.addHeader(entry.getKey(), entry.getValue());
        }
        Request req = b.build();
        Call call;
        try {
            call = HttpClientHelper.DefaultClientHolder.defaultClient.client.newCall(req);
        } catch (Exception e) {
            Log.i("kcc", String.format("getHttp url->%s exception->%s", url, e.getMessage()));
            throw throwAsUnchecked(e);
        }
        try {
            return call.execute().body();
        } catch (Exception e2) {
            Log.i("kcc", String.format("getHttp url->%s exception->%s", url, e2.getMessage()));
            throw throwAsUnchecked(e2);
        }
    }

    /**
     * Unlike get, neither keys nor values are encoded. Example: {"a":"1","b":"x y"} yields
     * "a=1&b=x y", with pair order following the map's iteration; an empty map yields "".
     */
    public static String buildQuery(Map<String, String> params) {
        StringBuilder urlBuilder = new StringBuilder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            urlBuilder.append(entry.getKey())
                    .append("=")
                    .append(entry.getValue())
                    .append("&");
        }
        if (params.size() >= 1) {
            urlBuilder.deleteCharAt(urlBuilder.length() - 1);
        }
        return urlBuilder.toString();
    }

    public static String md5(String string) {
        // Null and empty input both return "" without hashing.
        if (TextUtils.isEmpty(string)) {
            return "";
        }
        try {
            // getBytes() uses the platform default charset, so for non-ASCII input the digest
            // depends on that charset.
            byte[] bytes = MessageDigest.getInstance("MD5").digest(string.getBytes());
            String result = "";
            for (byte b : bytes) {
                // Masking with 0xff maps a negative byte to 0..255 before hex conversion; a byte
                // 0x0f gives "f", padded to "0f", so each of the 16 digest bytes adds two
                // lowercase hex digits, 32 in total.
                String temp = Integer.toHexString(b & 0xff);
                if (temp.length() == 1) {
                    temp = "0" + temp;
                }
                result += temp;
            }
            return result;
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        // Reached only when MessageDigest has no MD5 implementation.
        return "";
    }
}
