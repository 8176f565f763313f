/*
 * Static file helpers used by the update flow: an existence check, APK validation through
 * PackageManager, deletion, and a buffered copy. isValidPackage relies on fileExists first, so a
 * null or empty path is rejected before the archive is parsed. deleteFile and copyFile report
 * problems only by logging and never by a return value or exception. Callers therefore have to
 * check the result themselves, as installApk does by validating the copy afterwards.
 */
package app.update;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import app.util.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

public class FileUtils {

    public static boolean fileExists(String path) {
        // TextUtils.isEmpty is true for null as well as "", so neither case touches the
        // filesystem.
        if (TextUtils.isEmpty(path)) {
            return false;
        }

        boolean ret = (new File(path)).exists();
        Logger.info("Utils", "<func: isFileExist> ret : " + ret);
        return ret;
    }

    public static boolean isValidPackage(Context context, String path){
        Logger.info("Utils", "<func: isValidPackage> enter.  path : " + path);
        if (!fileExists(path)) {
            Logger.info("Utils", "<func: isValidPackage> path is not exists.");
            return false;
        }
        PackageManager pm = context.getPackageManager();
        // getPackageArchiveInfo parses the archive and returns null when it cannot read it as a
        // package.
        PackageInfo info = pm.getPackageArchiveInfo(path,PackageManager.GET_ACTIVITIES);
        if (info != null){
            Logger.info("Utils", "<func: isValidPackage> info.versionCode : " + info.versionCode);
            // A parsed archive is still rejected when its versionCode is 0 or negative.
            return info.versionCode > 0;
        }
        Logger.info("Utils", "<func: isValidPackage> info is null.");
        return false;
    }

    public static void deleteFile(String filePath) {
        Logger.info("Utils", "<func: deleteFile> enter.  filePath : " + filePath);
        // A null or empty path, or a file that is already gone, is a silent no-op; the delete
        // result is only logged.
        if (TextUtils.isEmpty(filePath)) {
            return;
        }

        File file = new File(filePath);
        if (file.exists()) {
            boolean ret = file.delete();
            Logger.info("Utils", "<func: deleteFile>  delete ret : " + ret);
        }

        Logger.info("Utils", "<func: deleteFile> exit.");
    }

    public static void copyFile(String fromFilePath, String toFilePath) {
        Logger.info("Utils", "<func: copyPartFile> src : " + fromFilePath + "  dst : " + toFilePath);
        if (TextUtils.isEmpty(fromFilePath) || TextUtils.isEmpty(toFilePath)) {
            return;
        }

        File fromFile = new File(fromFilePath);
        File toFile = new File(toFilePath);

        String errorMsg = null;
        // The checks run in order and only the first failure is recorded, so for example a missing
        // source is reported even when the destination folder is also missing.
        if (!fromFile.exists()) {
            errorMsg = "<func: copyPartFile> fromFile is not exists.";
        } else if(!fromFile.isFile()) {
            errorMsg = "<func: copyPartFile> fromFile is not file.";
        } else if(!fromFile.canRead()) {
            errorMsg = "<func: copyPartFile> fromFile can not be read.";
        } else if(!toFile.getParentFile().exists()) {
            errorMsg = "<func: copyPartFile> toFile parentFile is not exists.";
        } else {
            if (toFile.exists()) {
                Logger.warn("Utils", "<func: copyPartFile> toFile is exists, first delete it.");
                toFile.delete();
            }

            // try-with-resources closes both streams even when a read or write throws.
            try (FileInputStream fromStream = new FileInputStream(fromFile);
                 FileOutputStream toStream = new FileOutputStream(toFile)) {
                byte copyBuffer[] = new byte[8192];
                int c;
                // read returns -1 at end of file, which ends the loop; a 20000-byte file is copied
                // as 8192 + 8192 + 3616 bytes.
                while ((c = fromStream.read(copyBuffer)) > 0) {
                    toStream.write(copyBuffer, 0, c);
                }
                toStream.flush();
                Logger.info("Utils", "<func: copyPartFile> copy normal closed.");
            } catch (Exception ex) {
                ex.printStackTrace();
                // A failure part-way leaves a partly written destination file in place.
                errorMsg = "<func: copyPartFile> exception : " + ex.getMessage();
            }
        }

        // The method returns normally on every path, whether or not the copy happened.
        if (!TextUtils.isEmpty(errorMsg)) {
            Logger.warn("Utils", errorMsg);
            return;
        }
    }
}
