/*
 * Reacts to connectivity broadcasts by working out which link types are connected and posting the
 * result as a sticky EventBus event. The result is a bit set: 1 means Wi-Fi, 2 means mobile, so 3
 * means both and 0 means neither. The same IntFlag object is updated and posted again on every
 * broadcast.
 */
package app.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.os.Build;

import app.model.IntFlag;

import org.greenrobot.eventbus.EventBus;

public class NetworkStateReceiver extends BroadcastReceiver {
    /**
     * One instance is reused for every post, so a subscriber that keeps the reference sees later
     * values as well.
     */
    public IntFlag networkState = new IntFlag(0);
    @Override
    public void onReceive(Context context, Intent intent) {
        int result = 0;

        // Before Android M the state is read once per link type; from M on every network is
        // checked, because a device can list several networks.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            ConnectivityManager connectivitymanager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            //获取WIFI网络信息
            NetworkInfo wifiinfo = connectivitymanager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            //获取MOBILE（cmnet，cmwap,3gnet,3gwap等等）网络信息
            NetworkInfo mobileinfo = connectivitymanager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

            if (wifiinfo != null && wifiinfo.isConnected()) {
                //可以感知wifi信号启用
                result |= 1;
            }
            if (mobileinfo != null && mobileinfo.isConnected()) {
                //可以感知gprs信号启用
                result |= 2;
            }
            networkState.value = result;
        }
        else {
            ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            // A Wi-Fi network plus a mobile network gives 1 | 2 = 3; extra networks of the same
            // type leave the bits unchanged.
            for(Network network : manager.getAllNetworks()) {
                NetworkInfo  state = manager.getNetworkInfo(network);
                if (state == null) {
                    continue;
                }
                if (state.getType() == ConnectivityManager.TYPE_WIFI && state.isConnected()) {
                    result |= 1;
                }
                else if (state.getType() == ConnectivityManager.TYPE_MOBILE && state.isConnected()) {
                    result |= 2;
                }
            }
            networkState.value = result;
        }
        // Because the event is sticky, a subscriber that registers later still gets the latest
        // state right away.
        EventBus.getDefault().postSticky(networkState);
    }

}
