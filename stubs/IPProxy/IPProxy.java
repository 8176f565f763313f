/*
 * Stand-in for the tunnel engine (the maker's native library IPProxy, on no registry), the part
 * SpeedModal/VpnModule calls: hands out the handler for the VPN's packets (see ProxyHandler: it
 * keeps the line it was started on and carries no traffic).
 */
package IPProxy;

public class IPProxy {

    public static ProxyHandler getProxyHandler(PacketFlow flow) {
        return flow == null ? null : new ProxyHandler(flow);
    }
}
