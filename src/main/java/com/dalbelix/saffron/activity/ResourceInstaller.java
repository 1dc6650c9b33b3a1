/*
 * Lists the entries of the assets folder path and creates the same relative folder under the files
 * directory of MainApplication.gContext. It then streams each entry into a file of the same name
 * in 4 KB chunks, replacing any file already there.
 */
package com.dalbelix.saffron.activity;

import android.content.res.AssetManager;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import leo.utils.MainApplication;

/**
 * Copies the files of one assets folder into the folder of the same name under the app's files
 * directory, where the printer code reads them.
 */
public class ResourceInstaller {

    private static final String TAG = "ResourceInstaller";

    public void copyAssets(AssetManager assetManager, String path) throws IOException {
        String[] files = assetManager.list(path);
        // An empty or missing folder is only logged; nothing is created.
        if (files == null || files.length == 0) {
            Log.d(TAG, "copyAssets: nothing to copy in " + path);
            return;
        }
        File targetDir = new File(MainApplication.gContext.getFilesDir(), path);
        if (!targetDir.exists() && !targetDir.mkdirs()) {
            throw new IOException("Unable to create " + targetDir.getPath());
        }
        byte[] buffer = new byte[4096];
        for (String name : files) {
            // Both streams close even when a copy fails; the IOException ends the loop, and files
            // copied before it stay in place.
            try (InputStream in = assetManager.open(path + "/" + name);
                 OutputStream out = new FileOutputStream(new File(targetDir, name))) {
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                }
            }
        }
    }
}
