/*
 * Reads the installed app version, formats it for display, builds the update APK URL for the
 * configured web service, and decides whether an offered version is newer. Versions are handled as
 * six-digit strings, two digits per part, and are compared as plain text. The download directory
 * is computed once when the class loads.
 */
package com.dalbelix.saffron.utils;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;

import com.dalbelix.saffron.constants.SaffaronConstants;

import leo.utils.MainApplication;
import leo.utils.StringUtils;

public class VersionUtils {

    public static final int PDA_APP_TYPE_IN_WEB_SERVICE_UPDATE_MANAGER = 0;
    public static final String DOWNLOAD_DIRECTORY_NAME = "AppDownload";
    /**
     * Initialized during class loading, so MainApplication.gContext must already be set when
     * VersionUtils is first touched.
     */
    public static final String DOWNLOAD_DIRECTORY = getDownloadDirectory();

    public static String getCurrentVersion() {
        try {
            PackageManager manager = MainApplication.gContext.getPackageManager();
            PackageInfo info = manager.getPackageInfo(MainApplication.gContext.getPackageName(), 0);
            String version = info.versionName;
            return version;
        } catch (Exception ex) {
            // Any failure yields the empty string, which getDisplayVersionName then also turns
            // into "".
            return "";
        }
    }

    public static String getCurrentVersionDisplayName() {
        return getDisplayVersionName(getCurrentVersion());
    }

    /**
     * Splits six characters into three pairs, for example "010203" → "01.02.03"; any other length
     * or null gives "".
     */
    public static String getDisplayVersionName(String version) {
        if (version != null && version.length() == 6)
            return version.substring(0, 2) + "." + version.substring(2, 4) + "." + version.substring(4, 6);
        else
            return "";
    }

    private static String getDownloadDirectory() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // From Android 10 on, the app-specific external directory is used instead of the
            // shared external storage root.
            return MainApplication.gContext.getExternalFilesDir(null) + "/" + DOWNLOAD_DIRECTORY_NAME + "/";
        } else {
            return Environment.getExternalStorageDirectory() + "/" + DOWNLOAD_DIRECTORY_NAME + "/";
        }
    }

    public static String generateDownloadUrlForPDA(String version) {
        // Returns null when the version, port or host is null or blank, so callers must handle a
        // missing URL.
        if (StringUtils.isNullOrWhiteSpace(version))
            return null;
        if (StringUtils.isNullOrWhiteSpace(SaffaronConstants.Webservice.port))
            return null;
        if (StringUtils.isNullOrWhiteSpace(SaffaronConstants.Webservice.host))
            return null;
        //http://localhost:8089/AccountingWebService/Update/apk/PDA/010100/PDA-010100.apk
        return "http://" + SaffaronConstants.Webservice.host + ":" + SaffaronConstants.Webservice.port + "/AccountingWebService/Update/apk/PDA/" + version + "/PDA-" + version + ".apk";
    }

    public static boolean downloadVersionIsNewerThanCurrentVersion(String currentVersion, String latestAvailableVersionToDownload) {
        if (latestAvailableVersionToDownload == null)
            return false;

        // The comparison is lexicographic, which orders versions correctly only when both strings
        // have the same zero-padded length. For example, "010100" against "010200" returns true,
        // and equal strings return false. A null currentVersion throws.
        if (currentVersion.compareTo(latestAvailableVersionToDownload) <= 0) {
            if (currentVersion.compareTo(latestAvailableVersionToDownload) == 0)
                return false;
            return true;
        } else {
            return false;
        }
    }
}
