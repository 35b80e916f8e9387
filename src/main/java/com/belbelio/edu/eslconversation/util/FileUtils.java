/*
 * Maps an audio url to a file in the folder that getFileDir returns, named by the url's last path
 * segment, and checks for or deletes that file. Two urls ending in the same name share one file.
 */
package com.belbelio.edu.eslconversation.util;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * Where downloaded audio is stored: the app's own external music folder, which DownloadManager
 * writes to without any storage permission.
 */
public class FileUtils {

    public static File getFileDir(Context context) {
        return context.getExternalFilesDir(Environment.DIRECTORY_MUSIC);
    }

    /** The last path segment of the url, which names the stored file. */
    public static String fileName(String url) {
        // With no '/', lastIndexOf gives -1, so the whole url becomes the name.
        return url.substring(url.lastIndexOf('/') + 1);
    }

    public static boolean fileExists(Context context, String url) {
        return new File(getFileDir(context), fileName(url)).exists();
    }

    public static boolean deleteFile(Context context, String url) {
        return new File(getFileDir(context), fileName(url)).delete();
    }
}
