/*
 * Stand-in for the XAPK-installer library (not served; see README): an unpacked XAPK, ready to be
 * handed to the system installer.
 */
package app.installer;

import android.content.Context;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public abstract class ApkInstallResult {
    public final File unzipDir;

    public ApkInstallResult(File unzipDir) {
        this.unzipDir = unzipDir;
    }

    /**
     * Hands the unpacked APK(s) to the system installer; failures throw ziputil.ApiException.
     */
    public abstract void install(Context context);

    /**
     * The APK files in the unpack folder, by name.
     */
    public List<File> apkFiles() {
        List<File> apks = new ArrayList<>();
        File[] files = unzipDir.listFiles();
        if (files != null) {
            Arrays.sort(files);
            for (File file : files) {
                if (file.isFile() && file.getName().endsWith(".apk")) {
                    apks.add(file);
                }
            }
        }
        return apks;
    }
}
