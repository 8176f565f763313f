/*
 * Stand-in for the tunnel engine's handler (IPProxy, the maker's native library). It carries no
 * traffic: it keeps the line (user, password, server, port, mode) it was started or re-pointed on,
 * and refuses a line without user, server or a valid port.
 */
package IPProxy;

public class ProxyHandler {
    public final PacketFlow flow;
    public volatile boolean started = false;
    public volatile String user;
    public volatile String pswd;
    public volatile String srvIp;
    public volatile long srvPort;
    public volatile long mode;

    public ProxyHandler(PacketFlow flow) {
        this.flow = flow;
    }

    /**
     * True when the line is usable and the tunnel is up on it.
     */
    public boolean startTunnel(String user, String pswd, String srvIp, long srvPort, long mode) {
        if (!usable(user, srvIp, srvPort)) {
            return false;
        }
        take(user, pswd, srvIp, srvPort, mode);
        started = true;
        return true;
    }

    /**
     * Re-points the started tunnel. Its caller reads no result, so an unusable line is reported
     * through the flow as a failed start.
     */
    public void updateTunnel(String user, String pswd, String srvIp, long srvPort, long mode) {
        if (!started || !usable(user, srvIp, srvPort)) {
            flow.stateCallBack(1, 7, "加速引擎启动失败");
            return;
        }
        take(user, pswd, srvIp, srvPort, mode);
    }

    /**
     * One packet from the VPN: the first length bytes of packet. Dropped: no traffic is carried.
     */
    public void recvIn(byte[] packet, long length) {
    }

    private static boolean usable(String user, String srvIp, long srvPort) {
        return user != null && !user.isEmpty() && srvIp != null && !srvIp.isEmpty()
                && srvPort > 0 && srvPort <= 65535;
    }

    private void take(String user, String pswd, String srvIp, long srvPort, long mode) {
        this.user = user;
        this.pswd = pswd;
        this.srvIp = srvIp;
        this.srvPort = srvPort;
        this.mode = mode;
    }
}
