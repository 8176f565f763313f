/*
 * Links a bound VpnModule service to a VpnController. On connect, the binder must be a
 * VpnModule.LocalBinder; its module is stored on the controller, the controller is registered as
 * its state listener and the controller is marked bound. On disconnect, a running controller first
 * gets state 4 through notifyState, and then the module and the bound flag are cleared. With a
 * null controller, both callbacks only log.
 */
package app.download2;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import app.core2.AppLogger;

import com.valvavia.rocket.SpeedModal.VpnModule;

public class VpnServiceConnection implements ServiceConnection {
    public VpnController controller;

    public VpnServiceConnection(VpnController controller) {
        this.controller = controller;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        if (controller != null) {
            VpnModule.LocalBinder binder = (VpnModule.LocalBinder) service;
            VpnModule module = binder.getService();
            controller.vpnModule = module;
            controller.vpnModule.stateListener = controller;
            controller.bound = true;
        }
        AppLogger.logInfo("Vpn Service Connected");
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        if (controller != null) {
            if (controller.isRunning()) {
                controller.notifyState(4, 4, "\u52a0\u901f\u5df2\u505c\u6b62");
            }
            controller.vpnModule = null;
            controller.bound = false;
        }
        AppLogger.logInfo("VpnModule Disconnected");
    }
}
