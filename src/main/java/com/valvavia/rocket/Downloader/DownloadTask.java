/*
 * Downloads one URL to a local file on whatever thread runs it, resuming from the byte count in
 * the shared TaskInfo and reporting state changes through DownloadCallback. Each attempt probes
 * the size with a GET, checks free space, then requests the remainder with a Range header and
 * writes from that offset. An exception pauses and starts a fresh attempt from the current offset.
 * Stop posts a message whose handler raises the volatile bStop flag, which the read loop checks
 * after every read.
 */
package com.valvavia.rocket.Downloader;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;

import app.core2.AppLogger;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public class DownloadTask implements Runnable {

    private TaskInfo taskInfo;
    private Context context;

    private DownloadCallback callBack = null;
    /**
     * The no-argument Handler constructor binds to the Looper of the constructing thread, so a
     * DownloadTask must be built on a thread with a Looper, and Stop takes effect once that looper
     * delivers the message.
     */
    private MsgHandler msgHandler = new MsgHandler(this);
    /**
     * Volatile so a write from the handler's thread is seen by the download thread without
     * locking.
     */
    public volatile boolean bStop = false;

    public DownloadTask(Context ctx, TaskInfo info, DownloadCallback callback) {
        // Links the info back to this task so anyone holding the TaskInfo can reach the task, for
        // example to call Stop.
        info.task = this;
        this.context = ctx;
        this.taskInfo = info;
        this.callBack = callback;
    }

    /**
     * Captured once at class initialisation, so later changes to the default verifier do not reach
     * DEFAULT_HOSTNAME_VERIFIER.
     */
    private static final HostnameVerifier PLATFORM_VERIFIER = HttpsURLConnection.getDefaultHostnameVerifier();

    public static final HostnameVerifier DEFAULT_HOSTNAME_VERIFIER = new HostnameVerifier() {
        public boolean verify(String hostname, SSLSession session) {
            return PLATFORM_VERIFIER.verify(hostname, session);
        }
    };

    /**
     * Replaces the process-wide default socket factory of HttpsURLConnection with one built from
     * the platform trust managers; a failure is only printed.
     */
    public static void useDefaultTrustStore() {
        // Install the platform's default trust managers
        try {
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // A null KeyStore makes the factory load the system's default trusted certificates.
            tmf.init((KeyStore) null);
            TrustManager[] defaultTrustManagers = tmf.getTrustManagers();

            SSLContext sc = SSLContext.getInstance("TLS");
            sc.init(null, defaultTrustManagers, new SecureRandom());
            HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void run() {
        HttpURLConnection downloadConnection = null;
        InputStream inputStream = null;
        RandomAccessFile outputStream = null;

        // 重试次数
        int retries = 0;
        // Each pass is one attempt and the loop ends only through a return; lCurrentSize carries
        // over between passes, so a retry resumes where the last attempt stopped.
        while (true) {
            try {
                // Releases what a failed earlier attempt left open; on the first pass all three
                // are null.
                if (outputStream != null) {
                    outputStream.close();
                }
                if (inputStream != null) {
                    inputStream.close();
                }
                if (downloadConnection != null) {
                    downloadConnection.disconnect();
                }

                // For download size
                long lTotal = 0;
                {
                    URL url = new URL(taskInfo.sURL);
                    // This GET is used only for its Content-Length; its body is never read before
                    // disconnect.
                    HttpURLConnection sizeConnection = (HttpURLConnection) url.openConnection();
                    sizeConnection.addRequestProperty("User-Agent", "UUBooster/311/4.4.5.1029");

                    sizeConnection.setRequestMethod("GET");
                    sizeConnection.connect();

                    // 获取下载文件大小
                    String sSize = sizeConnection.getHeaderField("content-length");
                    try {
                        // A missing header yields null and parseLong(null) throws
                        // NumberFormatException, so an absent length fails here like a malformed
                        // one.
                        lTotal = Long.parseLong(sSize);
                    } catch (NumberFormatException e) {
                        sizeConnection.disconnect();
                        if (callBack != null) {
                            taskInfo.nState = TaskInfo.STATE.ERROR;
                            taskInfo.sReason = "无法获取文件大小";
                            callBack.onFailure(taskInfo, taskInfo.sReason);
                        }
                        return;
                    }

                    sizeConnection.disconnect();
                    // A zero or negative length is handled the same as an unreadable one.
                    if (lTotal <= 0) {
                        if (callBack != null) {
                            taskInfo.nState = TaskInfo.STATE.ERROR;
                            taskInfo.sReason = "无法获取文件大小";
                            callBack.onFailure(taskInfo, taskInfo.sReason);
                        }
                        return;
                    }
                }
                taskInfo.lTotalSize = lTotal;

                // An offset already equal to the size means the file is done, so no download
                // request is made.
                if (taskInfo.lTotalSize == taskInfo.lCurrentSize) {
                    taskInfo.nState = TaskInfo.STATE.COMPLETE;
                    if (callBack != null) {
                        callBack.onComplete(taskInfo);
                    }
                    return;
                }

                // getFreeSpace returns 0 when the path names no partition, and that value skips
                // the check below.
                long lFreeSize = new File(DownloadManager.GetStoragePath("")).getFreeSpace();
                // Needs room for the remaining bytes plus 2000: with 10,000,000 total and
                // 4,000,000 done, at least 6,002,000 free bytes are required.
                if (lFreeSize != 0 && lFreeSize < taskInfo.lTotalSize - taskInfo.lCurrentSize + 2000) {
                    taskInfo.nState = TaskInfo.STATE.ERROR;
                    taskInfo.sReason = "磁盘空间不足";
                    AppLogger.logInfo("磁盘空间不足");
                    return;
                }

                File saveFile = new File(taskInfo.sPath);
                // Opening does not truncate, so bytes from earlier attempts stay; "rwd" writes
                // each content change synchronously to storage.
                outputStream = new RandomAccessFile(saveFile, "rwd");

                // 已经下载了启用断点续传
                URL url = new URL(taskInfo.sURL);

                downloadConnection = (HttpURLConnection) url.openConnection();
                downloadConnection.addRequestProperty("User-Agent", "UUBooster/311/4.4.5.1029");

                // 打开Keep-Alive
                downloadConnection.setConnectTimeout(10 * 1000);
                downloadConnection.setRequestProperty("Connection", "Keep-Alive");
                downloadConnection.setReadTimeout(10 * 1000);

                // Range属性指定了读取数据的范围
                String sProperty = "bytes=" + taskInfo.lCurrentSize + "-";
                // With 4,000,000 bytes done the header is "bytes=4000000-", asking for everything
                // from there to the end.
                downloadConnection.setRequestProperty("Range", sProperty);
                downloadConnection.connect();

                // 获取输入流
                inputStream = downloadConnection.getInputStream();
                // A server that ignores Range answers 200 with the whole file, which is then
                // written from the start.
                if (downloadConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    taskInfo.lCurrentSize = 0;
                }
                // 开始下载数据
                byte[] buffer = new byte[8192];
                int length = 0;
                // Places writes exactly where the response body begins: the saved offset, or 0
                // after a 200.
                outputStream.seek(taskInfo.lCurrentSize);

                long lProgressTime = SystemClock.uptimeMillis();
                taskInfo.nState = TaskInfo.STATE.DOWNLOADING;
                if (callBack != null) {
                    callBack.onStart(taskInfo);
                }

                while ((length = inputStream.read(buffer)) != -1) {
                    // Checked after a read but before the write, so the chunk just read is dropped
                    // and lCurrentSize still matches the bytes on disk for a later resume.
                    if (bStop) {
                        taskInfo.nState = TaskInfo.STATE.PAUSE;

                        downloadConnection.disconnect();
                        outputStream.close();
                        inputStream.close();
                        if (callBack != null) {
                            callBack.onPause(taskInfo);
                        }
                        return;
                    }

                    outputStream.write(buffer, 0, length);
                    taskInfo.lCurrentSize += length;

                    // At most one onProgress per second of uptime, and only when a chunk arrives,
                    // so a stalled stream reports nothing.
                    if (SystemClock.uptimeMillis() - lProgressTime >= 1000) {
                        lProgressTime = SystemClock.uptimeMillis();
                        if (callBack != null) {
                            callBack.onProgress(taskInfo);
                        }
                    }
                    // Any successful chunk clears the count, so only failures with no progress
                    // between them add up toward giving up.
                    if (retries > 0) {
                        retries = 0;
                    }
                }

                // Set to the probed size rather than the counted bytes, so the reported final size
                // is the Content-Length.
                taskInfo.lCurrentSize = taskInfo.lTotalSize;
                taskInfo.nState = TaskInfo.STATE.COMPLETE;
                if (callBack != null) {
                    callBack.onComplete(taskInfo);
                }

                outputStream.close();
                inputStream.close();
                downloadConnection.disconnect();

                return;
            } catch (Exception e) {
                // A retry comes after a 3 s pause. The third consecutive exception (retries == 2)
                // gives up.
                if (retries > 1) {
                    taskInfo.nState = TaskInfo.STATE.ERROR;
                    taskInfo.sReason = "资源请求失败";
                    if (callBack != null) {
                        // The callback receives the exception text while sReason keeps the fixed
                        // message.
                        callBack.onFailure(taskInfo, e.toString());
                    }
                    try {
                        if (outputStream != null) {
                            outputStream.close();
                        }
                        if (inputStream != null) {
                            inputStream.close();
                        }
                    } catch (IOException closeFailed) {
                        closeFailed.printStackTrace();
                    }
                    if (downloadConnection != null) {
                        downloadConnection.disconnect();
                    }
                    return;
                } else {
                    try {
                        Thread.sleep(1000 * 3);
                    } catch (InterruptedException interrupted) {
                        interrupted.printStackTrace();
                    }
                    retries++;
                    AppLogger.logInfo("重试 " + e.toString());
                }
            }
        }
    }

    /**
     * Handles only message 1, which just raises the flag; the download thread does the actual
     * pausing at its next read.
     */
    public static class MsgHandler extends Handler {
        DownloadTask task = null;

        public MsgHandler(DownloadTask _task) {
            task = _task;
        }

        @Override
        public void handleMessage(Message message) {
            switch (message.what) {
                case 1: {
                    // STOP
                    task.bStop = true;
                }
                break;
            }
        }
    }

    /**
     * Returns at once; the task pauses at its next read, or not at all if it completes or fails
     * first.
     */
    public void Stop() {
        Message message = Message.obtain();
        message.what = 1;
        msgHandler.sendMessage(message);
    }
}
