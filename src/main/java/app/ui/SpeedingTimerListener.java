/*
 * Timer tick handler that shows how long the VPN has been running as HH:MM:SS on the speeding
 * screen. On each tick it reads the controller's start time and formats the whole seconds since
 * then. Nothing changes while the VPN is not running or before the start time.
 */
package app.ui;

import app.core2.CommonUtils;
import app.download2.DownloadManager;

import com.valvavia.rocket.SpeedingActivity;

import io.reactivex.functions.Consumer;

public class SpeedingTimerListener implements Consumer {

    public final SpeedingActivity activity;
    public SpeedingTimerListener(SpeedingActivity activity) {
        this.activity = activity;
    }
    @Override
    public void accept(Object param) {
        // The tick count is cast to check its type but is not used otherwise; the display comes
        // only from the wall clock.
        long p = (Long) param;
        if (DownloadManager.InstanceHolder.instance.vpnController.isRunning()) {
            long startTime = DownloadManager.InstanceHolder.instance.vpnController.startTime;
            long now = System.currentTimeMillis();
            // The display is left unchanged when the clock reads at or before the start time, so a
            // negative span never shows.
            if (now > startTime) {
                long span = (now - startTime) / 1000;
                // The hours part is whole hours: span 3725 gives 3725 / 3600 = 1, and anything
                // under 3600 gives 0.
                String spanStamp = String.format("%02d:%02d:%02d",   span >= 3600 ? span / 3600 : 0 , CommonUtils.getMinutesPart(span), CommonUtils.getSecondsPart(span));
                if (activity.mGameTimeView != null) {
                    activity.mGameTimeView.setText(spanStamp);
                }
            }
        }
    }
}
