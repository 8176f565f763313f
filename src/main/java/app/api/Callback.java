/*
 * Declares a callback that receives a string and a map of named values.
 */
package app.api;

import java.util.Map;

public interface Callback {
    void onResponse(String str, Map<String, Object> map);
}
