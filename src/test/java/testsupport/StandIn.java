package testsupport;

import standin.StandInServer;

/**
 * Test support: starts a fresh stand-in server (stubs/standin/StandInServer, fresh state from its data file) on
 * 127.0.0.1 and points the app at it through the system property "rocket.server"; stop() ends it and puts the
 * property back as it was. The server's test controls (lastLoginCode, userIdOf, payOrder, setPaidUntil, setUpdate,
 * requests, reportPosts, analyticsPosts, ...) are on the server that start() and {@link #server()} return.
 * The property is read where requests leave the app: OkHttp (RequestSigner) and HttpClientHelper.httpGet; other
 * exits (downloaders, the analytics client) call {@code app.core2.HttpClientHelper.redirect(url)}.
 */
public final class StandIn {
    private static StandInServer server;
    private static String previous;

    private StandIn() {
    }

    public static synchronized StandInServer start() {
        stop();
        previous = System.getProperty("rocket.server");
        try {
            server = StandInServer.start(0);
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
        System.setProperty("rocket.server", server.url());
        return server;
    }

    public static synchronized StandInServer server() {
        return server;
    }

    /** Whether a request whose "METHOD path?query" contains part has reached the server. */
    public static synchronized boolean sent(String part) {
        return server.requests().stream().anyMatch(request -> request.contains(part));
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop();
            server = null;
            if (previous == null) {
                System.clearProperty("rocket.server");
            } else {
                System.setProperty("rocket.server", previous);
            }
        }
    }
}
