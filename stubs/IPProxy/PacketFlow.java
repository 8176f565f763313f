/*
 * Stand-in for the tunnel engine's callback interface (IPProxy, the maker's native library): the
 * app implements it (VpnModule.VpnPacketFlow). sendOut gives an IP packet for the apps, stateCallBack
 * the engine's state with VpnController.notifyState's codes (1 start result, 2 stopped, 3 stop by
 * the session, 4 forced stop), protect a socket the engine opens.
 */
package IPProxy;

public interface PacketFlow {

    void sendOut(byte[] data);

    void stateCallBack(long state, long value, String msg);

    void protect(long sock);
}
