/*
 * Links SpeedModule to the bound VpnModule service. On connection it unwraps the binder and hands
 * the service instance to SpeedModule. On loss it clears SpeedModule's reference before checking
 * the speeding state.
 */
package com.valvavia.rocket;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.valvavia.rocket.util.AsyncLogger;

public class VpnBindConnection implements ServiceConnection {
    private SpeedModule speedModule = null;
    VpnBindConnection(SpeedModule speedModule)
    {
        this.speedModule = speedModule;

    }
    @Override
    public void onServiceConnected(ComponentName className, IBinder service) {
        if (speedModule != null) {
            // The cast holds only when the service returns its own VpnModuleBinder, as a local
            // bound service does; any other binder throws ClassCastException.
            VpnModule.VpnModuleBinder binder = (VpnModule.VpnModuleBinder) service;
            VpnModule vpnModule = binder.getVpnMoudle();
            this.speedModule.OnVpnProcessCreated(vpnModule);
        }
        AsyncLogger.I("Vpn Service Connected");
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        if (speedModule != null) {
            this.speedModule.OnVpnProcessDestroy();
            if (this.speedModule.IsSpeeding()) {
                this.speedModule.onVpnStateChange(4, 4,"加速已停止");
            }
        }
        AsyncLogger.I("VpnModule Disconnected");
    }
}
