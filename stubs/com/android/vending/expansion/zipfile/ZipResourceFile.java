/*
 * Stand-in for the APK-expansion zip library's ZipResourceFile: opens an expansion (OBB) zip and
 * looks up its entries, over java.util.zip.
 */
package com.android.vending.expansion.zipfile;

import java.io.IOException;
import java.util.zip.ZipFile;

public class ZipResourceFile {
    private final ZipFile zipFile;

    public ZipResourceFile(String zipFileName) throws IOException {
        zipFile = new ZipFile(zipFileName);
    }

    public boolean isFileExist(String assetPath) {
        return zipFile.getEntry(assetPath) != null;
    }
}
