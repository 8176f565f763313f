/*
 * Holds a process-wide map from game id to an integer state, which InstallManager writes as 2 when
 * an install is queued and as 1 when it launches or fails.
 */
package app.install;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class InstallStateCache {

    public static InstallStateCache instance;
    public static Map<Integer, Integer> cache = new ConcurrentHashMap<>();

    public static InstallStateCache getInstance() {
        if (instance == null) {
            instance = new InstallStateCache();
        }

        return instance;
    }
}
