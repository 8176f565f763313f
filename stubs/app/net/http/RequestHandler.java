/*
 * Stand-in for the HTTP library's request runner (see app.net.NetClient): downloads a url into a
 * file with OkHttp.
 */
package app.net.http;

import app.net.http.callback.ResponseCallback;
import app.net.http.request.Request;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Response;

/**
 * One download. worker.params are {Request, save path, resume (Boolean), rename (Boolean)}: with
 * resume a file already there is continued with a Range request; the file keeps its given name.
 */
public class RequestHandler<T> {
    public final OkHttpClient httpClient;
    public final Map<String, String> httpContext;
    public final String charset;
    public final ResponseCallback<T> callback;
    public int requestConfig = 30000;
    public boolean executed = false;
    public int priority = 0;
    public final Worker worker = new Worker();
    public final FutureTask<Void> future = new FutureTask<>(worker);

    public RequestHandler(OkHttpClient httpClient, Map<String, String> httpContext, String charset,
                          ResponseCallback<T> callback) {
        this.httpClient = httpClient;
        this.httpContext = httpContext;
        this.charset = charset;
        this.callback = callback;
    }

    public class Worker implements Callable<Void> {
        public Object[] params;

        @Override
        @SuppressWarnings("unchecked")
        public Void call() {
            Request request = (Request) params[0];
            File target = new File((String) params[1]);
            long done = Boolean.TRUE.equals(params[2]) && target.exists() ? target.length() : 0;
            okhttp3.Request.Builder builder = new okhttp3.Request.Builder().url(app.core2.HttpClientHelper.redirect(request.url));
            for (Map.Entry<String, String> header : httpContext.entrySet()) {
                builder.header(header.getKey(), header.getValue());
            }
            if (done > 0) {
                builder.header("Range", "bytes=" + done + "-");
            }
            OkHttpClient client = httpClient.newBuilder()
                    .readTimeout(requestConfig, TimeUnit.MILLISECONDS).build();
            try (Response response = client.newCall(builder.build()).execute()) {
                if (!response.isSuccessful()) {
                    String text = new String(response.body().bytes(), charset);
                    callback.onFailure(response.code() + " " + text);
                    return null;
                }
                // 206: the server continues the file; any other answer starts it again.
                boolean append = response.code() == 206;
                if (!append) {
                    done = 0;
                }
                long length = response.body().contentLength();
                long total = length < 0 ? -1 : done + length;
                try (InputStream in = response.body().byteStream();
                     OutputStream out = new FileOutputStream(target, append)) {
                    byte[] buffer = new byte[8192];
                    int n;
                    while ((n = in.read(buffer)) > 0) {
                        out.write(buffer, 0, n);
                        done += n;
                        callback.onLoading(total, done);
                    }
                }
                callback.onSuccess((T) target);
            } catch (Exception e) {
                callback.onFailure(e.toString());
            }
            return null;
        }
    }
}
