/*
 * Downloads one task's file over HTTP or HTTPS into task.path, resuming from task.currentSize and
 * reporting each state change to a DownloadListener. The constructor links the task back to this
 * downloader and creates a PauseHandler. run() is meant to execute on a worker thread, while a
 * message with what == 1 sent to the handler sets the volatile paused flag that the copy loop
 * checks after every read. run() first makes a request only to read the length, then a ranged GET
 * whose body is written into a RandomAccessFile at the resume offset. Exceptions from either
 * request or the copy are retried inside one loop, while a missing or non-positive length ends the
 * run without a retry.
 */
package app.download;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.SecureRandom;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;

import app.core2.AppLogger;
import app.core2.HttpClientHelper;

public class Downloader implements Runnable {

    /**
     * Turns a message into a pause request. Only what == 1 has an effect, and other codes are
     * ignored.
     */
    public static class PauseHandler extends Handler {

        public Downloader downloader = null;

        public PauseHandler(Downloader downloader) {
            this.downloader = downloader;
        }

        @Override
        public void handleMessage(Message msg) {
            int what = msg.what;
            if (what == 1) {
                downloader.paused = true;
            }
        }
    }

    public NodeTestResult task;
    /**
     * Set by PauseHandler and read by run() on the download thread, so volatile makes the change
     * visible without locking. A pause takes effect within one 8192-byte chunk.
     */
    public volatile boolean paused;
    public DownloadListener listener;
    public PauseHandler handler;

    public Downloader(Context context, NodeTestResult task, DownloadListener listener) {
        this.paused = false;
        this.handler = new PauseHandler(this);

        // Gives the task a reference back to this downloader and, through it, to its handler.
        task.downloader = this;
        this.task = task;
        this.listener = listener;
    }

    // Installs a TLS socket factory that uses the platform's default trust managers.
    public static void initSslContext() {
        try {
            SSLContext sc = SSLContext.getInstance("TLS");
            sc.init(null, null, new SecureRandom());
            HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Delegates every check to the platform default verifier, so HTTPS hosts are verified the same
     * way the default would verify them.
     */
    public static final HostnameVerifier hostnameVerifier = new HostnameVerifier() {
        @Override
        public boolean verify(String hostname, SSLSession sslSession) {
            return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, sslSession);
        }
    };

    public void run() {
        HttpURLConnection conn = null;
        RandomAccessFile outFile = null;
        InputStream is = null;
        // Counts failed attempts in a row. It is reset to 0 once a chunk is read, so only
        // consecutive failures lead to giving up.
        int retryTimes = 0;

        while (true) {
            try {
                // Each pass of the loop is a fresh attempt, so resources left open by a failed
                // earlier attempt are closed first. On the first pass all three are still null.
                if (outFile != null) {
                    outFile.close();
                }

                if (is != null) {
                    is.close();
                }

                if (conn != null) {
                    conn.disconnect();
                }

                // first request, get file size
                URL url = new URL(HttpClientHelper.redirect(this.task.url));

                HttpURLConnection sizeConn;
                if (url.getProtocol().toUpperCase().equals("HTTPS")) {
                    initSslContext();
                    HttpsURLConnection httpsConn = (HttpsURLConnection) url.openConnection();
                    httpsConn.setHostnameVerifier(hostnameVerifier);
                    sizeConn = httpsConn;
                } else {
                    sizeConn = (HttpURLConnection) url.openConnection();
                }

                sizeConn.addRequestProperty("User-Agent", "UUBooster/311/4.4.5.1029");
                sizeConn.setRequestMethod("GET");
                sizeConn.connect();

                // This first connection is used only for its headers. A missing header makes
                // parseLong receive null, which throws NumberFormatException, so the task fails at
                // once and is not retried.
                String lengthHeader = sizeConn.getHeaderField("content-length");

                long fileSize = 0;
                try {
                    fileSize = Long.parseLong(lengthHeader);
                } catch (NumberFormatException e) {
                    sizeConn.disconnect();
                    if (listener != null) {
                        this.task.state = 3; // failed
                        this.task.errorMessage = "无法获取文件大小";
                        listener.onFailed(this.task, this.task.errorMessage);
                    }

                    return;
                }

                sizeConn.disconnect();

                if (fileSize <= 0) {
                    // 文件大小不知道，无法下载失败..
                    if (listener != null) {
                        this.task.state = 3; // failed
                        this.task.errorMessage = "无法获取文件大小";
                        listener.onFailed(this.task, this.task.errorMessage);
                    }
                    return;
                }

                this.task.totalSize = fileSize;
                // When the downloaded size already equals the server's length, nothing is fetched.
                // For example, currentSize 1048576 against content-length 1048576 reports
                // completion immediately.
                if (this.task.totalSize == this.task.currentSize) {
                    // 文件已经存在并且完全下载完成.
                    this.task.state = 2; // downloaded
                    if (listener != null) {
                        listener.onComplete(this.task);
                    }

                    return;
                }

                // check disk space
                File dir = new File(TaskManager.buildFilePath(""));
                // A zero reading from getFreeSpace skips the check. Otherwise free space must
                // cover the remaining bytes plus 2000: with totalSize 10,000,000 and currentSize
                // 4,000,000, at least 6,002,000 bytes are needed.
                long freeSpace = dir.getFreeSpace();
                if (freeSpace != 0) {
                    if (freeSpace < (this.task.totalSize - this.task.currentSize + 2000)) {
                        this.task.state = 3; // failed
                        this.task.errorMessage = "磁盘空间不足";
                        AppLogger.logInfo("磁盘空间不足");
                        return;
                    }
                }

                File targetFile = new File(this.task.path);
                // Opened in rwd mode, so each write of file content goes to the storage device
                // synchronously.
                outFile = new RandomAccessFile(targetFile, "rwd");

                // A second connection is opened for the body, again passing through
                // HttpClientHelper.redirect and the same HTTPS setup as the length request.
                url = new URL(HttpClientHelper.redirect(this.task.url));
                if (url.getProtocol().toUpperCase().equals("HTTPS")) {
                    initSslContext();
                    HttpsURLConnection httpsConn = (HttpsURLConnection) url.openConnection();
                    httpsConn.setHostnameVerifier(hostnameVerifier);
                    conn = httpsConn;
                } else {
                    conn = (HttpURLConnection) url.openConnection();
                }

                conn.addRequestProperty("User-Agent", "UUBooster/311/4.4.5.1029");
                conn.setConnectTimeout(10000);
                conn.setRequestProperty("Connection", "Keep-Alive");
                conn.setReadTimeout(10 * 1000);
                // Asks only for the bytes not yet on disk. With currentSize 5000 the header is
                // bytes=5000-, and the file is later sought to offset 5000.
                conn.setRequestProperty("Range", "bytes=" + task.currentSize + "-");
                conn.connect();

                is = conn.getInputStream();
                // A server that ignores Range answers 200 with the whole file, which is then
                // written from the start.
                if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    this.task.currentSize = 0;
                }
                byte[] buffer = new byte[8192];
                int len;
                outFile.seek(this.task.currentSize);
                // onProgress is throttled to at most once per second of uptime, measured from just
                // before onStart or from the last report.
                long lastProgressAt = SystemClock.uptimeMillis();
                this.task.state = 1; // downloading
                if (listener != null)
                    listener.onStart(this.task);
                while ((len = is.read(buffer)) != -1) {
                    // The check comes after a read, so the chunk just read is dropped unwritten.
                    // currentSize therefore still matches what reached the file, and a later run
                    // can resume from it.
                    if (this.paused) {
                        // paused through the handler
                        this.task.state = 0; // none
                        conn.disconnect();
                        outFile.close();
                        is.close();
                        if (listener != null)
                            listener.onPause(this.task);

                        return;
                    }

                    outFile.write(buffer, 0, len);
                    this.task.currentSize += len;
                    if ((SystemClock.uptimeMillis() - lastProgressAt) >= 1000) {
                        lastProgressAt = SystemClock.uptimeMillis();
                        if (listener != null) {
                            listener.onProgress(this.task);
                        }
                    }

                    // A successful chunk shows the connection works, so earlier failures no longer
                    // count toward the retry limit.
                    if (retryTimes > 0) {
                        retryTimes = 0;
                    }
                }

                // stream finished, mark the task as downloaded
                this.task.currentSize = this.task.totalSize;
                this.task.state = 2; // downloaded
                if (listener != null)
                    listener.onComplete(this.task);
                outFile.close();
                is.close();
                conn.disconnect();
                return;
            } catch (Exception e) {
                // retryTimes is 0 on the first failure and 2 on the third. A task therefore gets
                // up to three attempts in a row, with a 3 second wait after each failure, before
                // it is marked failed.
                if (retryTimes > 1) {
                    // give up after two retries
                    this.task.state = 3; // failed
                    this.task.errorMessage = "资源请求失败";
                    if (listener != null)
                        listener.onFailed(this.task, e.toString());
                    try {
                        if (outFile != null) {
                            outFile.close();
                        }
                        if (is != null) {
                            is.close();
                        }
                    } catch (IOException closeFailed) {
                        closeFailed.printStackTrace();
                    }
                    if (conn != null) {
                        conn.disconnect();
                    }
                    return;
                }

                try {
                    Thread.sleep(3000);
                } catch (InterruptedException e1) {
                    e1.printStackTrace();
                }
                retryTimes++;
                AppLogger.logInfo("重试 " + e.toString());
            }
        }
    }
}
