/*
 * Makes sure a directory path exists, creating any missing parent directories on the way.
 */
package com.dalbelix.saffron.utils;

import java.io.File;

public class FileUtils {

    /**
     * True when the directory exists afterwards, whether it was there before or was just made.
     */
    public static boolean createDirectoryIfNotExist(String path) {
        File directory = new File(path);
        if (directory.isDirectory())
            return true;
        // mkdirs returns false when a plain file already has this path.
        return directory.mkdirs();
    }
}
