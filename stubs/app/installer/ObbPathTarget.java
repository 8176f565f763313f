/*
 * Stand-in for the XAPK-installer library (not served; see README): picks the entries under one
 * folder of an XAPK (its OBB files under "Android/obb"), written with that folder cut off, so that
 * unzipping into the device's Android/obb puts each game's folder there.
 */
package app.installer;

import ziputil.ZipUtils;

public class ObbPathTarget implements ZipUtils.EntryTarget {
    public final String prefix;

    public ObbPathTarget(String folder) {
        this.prefix = folder.endsWith("/") ? folder : folder + "/";
    }

    @Override
    public String target(String entryName) {
        return entryName.startsWith(prefix) && entryName.length() > prefix.length()
                ? entryName.substring(prefix.length()) : null;
    }
}
