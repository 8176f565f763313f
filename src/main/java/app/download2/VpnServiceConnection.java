package app.download2;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import app.core2.AppLogger;

import com.valvavia.rocket.SpeedModal.VpnModule;

public class VpnServiceConnection implements ServiceConnection {
    public VpnController vpnModule;

    public VpnServiceConnection(VpnController downloadManager) {
        vpnModule = downloadManager;
    }

    /**
     * The binder is cast to VpnModule.LocalBinder, so this works only for a local bind to that
     * service. The controller becomes its state listener and is marked bound.
     */
    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        if (vpnModule != null) {
            VpnModule.LocalBinder binder = (VpnModule.LocalBinder) service;
            VpnModule b = binder.getService();
            vpnModule.vpnModule = b;
            vpnModule.vpnModule.stateListener = vpnModule;
            vpnModule.bound = true;
        }
        AppLogger.logInfo("Vpn Service Connected");
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        // Drops the service reference. A controller still running is moved to state 4 so it does
        // not stay in an active state.
        if (vpnModule != null) {
            if (vpnModule.isRunning()) {
                vpnModule.notifyState(4, 4, "\u52a0\u901f\u5df2\u505c\u6b62");
            }
            vpnModule.vpnModule = null;
            vpnModule.bound = false;
        }
        AppLogger.logInfo("VpnModule Disconnected");
    }
}
