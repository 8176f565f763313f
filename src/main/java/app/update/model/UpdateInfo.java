/*
 * Plain data holder with public fields and no checks on them.
 */
package app.update.model;

/**
 * The version the server offers: where to download it, its name, and force > 0 when the update
 * may not be skipped.
 */
public class UpdateInfo {
    public String url;
    public String version;
    public int force;
}
