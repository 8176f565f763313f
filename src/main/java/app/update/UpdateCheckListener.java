package app.update;

/**
 * What UpdateManager keeps of the current update check; UpdateHelper reads it back as its
 * UpdateCallback.
 */
public interface UpdateCheckListener {
}
