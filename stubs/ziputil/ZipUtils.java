/*
 * Stand-in for the XAPK-installer library's unzip helper (the library is not served; see README).
 * unzip copies the entries of an archive that a target picks into a folder.
 */
package ziputil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class ZipUtils {

    /**
     * Picks the entries to take out of an archive.
     */
    public interface EntryTarget {
        /**
         * The path, relative to the output folder, to write the entry to; null leaves it out.
         */
        String target(String entryName);
    }

    /**
     * Writes each file entry that target picks under destDir, replacing what is there. A path
     * that would leave destDir, or any read or write failure, throws ApiException.
     */
    public static void unzip(File zip, File destDir, EntryTarget target) {
        try (ZipFile zipFile = new ZipFile(zip)) {
            String base = destDir.getCanonicalPath() + File.separator;
            Enumeration<? extends ZipEntry> entries = zipFile.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                String path = entry.isDirectory() ? null : target.target(entry.getName());
                if (path == null) {
                    continue;
                }
                File out = new File(destDir, path);
                if (!out.getCanonicalPath().startsWith(base)) {
                    throw new IOException("Entry outside the target folder: " + entry.getName());
                }
                out.getParentFile().mkdirs();
                try (InputStream in = zipFile.getInputStream(entry);
                     OutputStream os = new FileOutputStream(out)) {
                    byte[] buffer = new byte[8192];
                    int len;
                    while ((len = in.read(buffer)) != -1) {
                        os.write(buffer, 0, len);
                    }
                }
            }
        } catch (IOException e) {
            throw new ApiException(e);
        }
    }
}
