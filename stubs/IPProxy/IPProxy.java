package IPProxy;

/**
 * Stand-in for the tunnel engine (the maker's native library IPProxy, on no registry), the part
 * SpeedModal/VpnModule calls: hands out the handler that carries the VPN's packets to the proxy
 * line. Plain: the handler keeps the line it was started on and counts the packets it gets.
 */
public class IPProxy {

    public static ProxyHandler getProxyHandler(PacketFlow flow) {
        return flow == null ? null : new ProxyHandler(flow);
    }
}
