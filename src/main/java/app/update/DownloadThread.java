/*
 * Runs one update download attempt off the main thread. It opens the redirected URL to read its
 * content type and length, then compares the length with the free bytes on external storage. If
 * there is room, it hands the original URL and save path to UpdateManager.startDownload. If not,
 * it posts a low-storage notice through the listener's handler. A null content type ends the
 * thread without any callback, while any exception goes to the manager's callback as onFailure.
 */
package app.update;

import android.os.Environment;
import android.os.StatFs;

import app.core2.HttpClientHelper;
import app.util.Logger;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

public class DownloadThread extends Thread {
    /**
     * Set once in the constructor and read only by run.
     */
    public final String downloadUrl;
    public final String savePath;
    public final UpdateManager manager;

    public DownloadThread(UpdateManager manager,String url, String savePath) {
        this.manager = manager;
        this.downloadUrl = url;
        this.savePath = savePath;
    }

    @Override
    public void run() {
        UpdateManager updateManager = this.manager;
        String url = this.downloadUrl;
        String path = this.savePath;
        try {
            Logger.info("UpdateApi", "<func : getContentType> start get contentType.");
            Logger.info("UpdateApi", "<func : getContentType> down url:" + url);
            // Only this probe uses the redirected address; startDownload below still receives the
            // unredirected url.
            URL target = new URL(HttpClientHelper.redirect(url));
            URLConnection connection = target.openConnection();
            HttpURLConnection httpConnection = (HttpURLConnection)connection;
            String contentType = httpConnection.getContentType();
            // HttpURLConnection.getContentLength returns -1 when the length is unknown, so the
            // space check below always passes and the download starts anyway.
            long contentLength = httpConnection.getContentLength();
            // The connection is opened only for its headers, so it is closed before any file is
            // written.
            httpConnection.disconnect();
            if(contentType != null && url != null) {
                Logger.info("UpdateApi", "<func : getContentType> end get contentType : " + contentType);
                File storageDir = Environment.getExternalStorageDirectory();
                StatFs statFs = new StatFs(storageDir.getPath());
                // Free bytes are availableBlocks * blockSize, for example 1000 blocks * 4096 =
                // 4,096,000 bytes.
                long availableBlocks = statFs.getAvailableBlocksLong();
                long blockSize = statFs.getBlockSizeLong();
                // Not enough free space on external storage for the download
                if(availableBlocks * blockSize < contentLength) {
                    Logger.info("UpdateApi", "<func : getContentType> end, contentLen:" + contentLength + " SpaceNotEnough()");
                    DownloadListener callback = updateManager.callback;
                    if(callback != null) {
                        // The cast requires the callback to be a DownloadListenerImpl; any other
                        // type throws ClassCastException, which the catch below reports through
                        // onFailure.
                        DownloadListenerImpl listener = (DownloadListenerImpl)callback;
                        listener.owner.progressHandler.post(new LowStorageToastRunnable(listener));
                    }
                } else {
                    updateManager.startDownload(url, path);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (updateManager.callback != null) {
                updateManager.callback.onFailure(e.toString());
            }
        }
    }
}
