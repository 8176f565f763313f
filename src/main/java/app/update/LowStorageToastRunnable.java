package app.update;

import android.widget.Toast;

import app.util.ToastUtils;

/**
 * Shows a low-storage download failure toast.
 */
public class LowStorageToastRunnable implements Runnable {

    /**
     * Download listener backed by the fragment that owns the UI.
     */
    public final DownloadListenerImpl callback;

    public LowStorageToastRunnable(DownloadListenerImpl callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        // The activity is read at run time, so it is null if the owner has detached by then.
        ToastUtils.show(callback.owner.getActivity(), "内存卡空间不足，下载失败！", Toast.LENGTH_LONG);
    }

}
