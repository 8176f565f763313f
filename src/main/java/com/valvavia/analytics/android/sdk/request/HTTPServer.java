/*
 * Runs every analytics post on one shared executor. doRequest queues a task that calls post, then
 * reports the ValvaviaResponse or any exception to the request's handler. post opens a connection
 * to the redirected URL, writes the request's data, and reads the whole body only after a 200
 * answer.
 */
package com.valvavia.analytics.android.sdk.request;

import app.core2.HttpClientHelper;

import com.valvavia.analytics.android.sdk.SALog;
import com.valvavia.analytics.android.sdk.exceptions.ConnectErrorException;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Sends the posts one after another on one background thread. A post is JSON in UTF-8; any answer
 * but HTTP 200 is a failure, with the server's Retry-After (seconds) in the exception.
 */
public class HTTPServer {
    public static final String TAG = "HTTPServer";
    private static final HTTPServer INSTANCE = new HTTPServer();
    /**
     * A single worker thread, so posts run one at a time in the order doRequest submits them, and
     * handlers are called on that thread.
     */
    public ExecutorService executor = Executors.newSingleThreadExecutor();

    public static HTTPServer getInstance() {
        return INSTANCE;
    }

    public void doRequest(final PostRequest request) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // Any exception from post, including timeouts and non-200 answers, goes to
                    // onFailure. An exception thrown inside onSuccess also lands there.
                    ValvaviaResponse response = post(request);
                    if (request.handler != null) {
                        request.handler.onSuccess(response);
                    }
                } catch (Exception e) {
                    SALog.i(TAG, "<doRequest> failed: " + e);
                    if (request.handler != null) {
                        request.handler.onFailure(e);
                    }
                }
            }
        });
    }

    private ValvaviaResponse post(PostRequest request) throws Exception {
        // The app's one server setting (rocket.server) applies here as at every other exit.
        HttpURLConnection connection = (HttpURLConnection) new URL(HttpClientHelper.redirect(request.getUrl())).openConnection();
        try {
            // Ten seconds each for connecting and for waiting on data; a timeout throws and is
            // reported as a failure.
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            OutputStream out = connection.getOutputStream();
            out.write(request.data.getBytes("UTF-8"));
            out.close();
            int code = connection.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) {
                // Retry-After is null when the server sends no such header.
                throw new ConnectErrorException("HTTP " + code, connection.getHeaderField("Retry-After"));
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            // read returns -1 at the end of the stream, which ends the loop.
            for (int n; (n = in.read(buffer)) > 0; ) {
                body.write(buffer, 0, n);
            }
            in.close();
            return new ValvaviaResponse(code, body.toString("UTF-8"));
        } finally {
            // Runs on every path, including the thrown non-200 case.
            connection.disconnect();
        }
    }
}
