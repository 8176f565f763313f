/*
 * Stand-in for the HTTP library's request description (see app.net.NetClient).
 */
package app.net.http.request;

/**
 * A method and a url.
 */
public class Request {
    public enum Method {
        GET
    }

    public final Method method;
    public final String url;

    public Request(Method method, String url) {
        this.method = method;
        this.url = url;
    }
}
