/*
 * Stand-in for the HTTP library whose download call UpdateManager.startDownload inlines (no
 * registry serves it). Only the members that code reads; the work is handed on to OkHttp.
 */
package app.net;

import app.net.task.TaskExecutor;

import java.util.HashMap;
import java.util.Map;

import okhttp3.OkHttpClient;

/**
 * What a download needs: the client, the headers sent with every request (httpContext), the
 * charset of error texts and the read timeout in milliseconds (requestConfig).
 */
public class NetClient {
    public static final TaskExecutor executor = new TaskExecutor();

    public OkHttpClient httpClient = new OkHttpClient();
    public Map<String, String> httpContext = new HashMap<>();
    public String charset = "UTF-8";
    public int requestConfig = 30000;
}
