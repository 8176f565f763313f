package app.util;

import android.os.Environment;

import java.io.File;

/**
 * Root paths for app-managed external storage.
 */
public class StoragePaths {

    /**
     * Platform path separator used when composing storage paths.
     */
    public static final String separator = File.separator;

    /**
     * Absolute path of the device's primary external storage root.
     */
    public static final String externalRoot = Environment.getExternalStorageDirectory().getAbsolutePath();

    /**
     * App-owned directory on external storage.
     */
    public static String appDir = externalRoot + separator + "exampleapp" + separator;
}
