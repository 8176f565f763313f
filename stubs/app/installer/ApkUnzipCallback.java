/*
 * Stand-in for the XAPK-installer library (not served; see README): picks the APK files at the
 * top of an XAPK, each written under its own name.
 */
package app.installer;

import ziputil.ZipUtils;

public class ApkUnzipCallback implements ZipUtils.EntryTarget {
    public static final ApkUnzipCallback INSTANCE = new ApkUnzipCallback();

    @Override
    public String target(String entryName) {
        return entryName.endsWith(".apk") && entryName.indexOf('/') < 0 ? entryName : null;
    }
}
