/*
 * Plain data object grouping a name, a path and an enabled flag, all set by the constructor.
 */
package app.model;

public class PackageInfo2 {
    public String name;
    public String path;
    public boolean enabled;

    public PackageInfo2(String name, String path, boolean enabled) {
        this.name = name;
        this.path = path;
        this.enabled = enabled;
    }
}
