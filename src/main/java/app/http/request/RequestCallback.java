/*
 * Callback with one method that receives a body string and a map of extras.
 */
package app.http.request;

import java.util.Map;

public interface RequestCallback {

    public void deliver(String bodyString, final Map<String, Object> extras);

}
