/*
 * Holds app-wide static values (a title, an asset base path, a shared bitmap and a flag) and
 * builds the app's folder at the top of external storage, returning that folder's absolute path.
 */
package com.raltetec.tatoos.storage;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;

import com.raltetec.movie.effect.photo.maker.R;

import java.io.File;

public class AppStorage {

    public static String appTitle = "Movie Effect Photo Editor";
    public static String categoryAssetUrl = "file:///android_asset/tatoos/category/";
    public static boolean enabled;
    static File appDir;
    static File externalStorageDir;
    public static Bitmap currentBitmap;

    /**
     * Each call also reassigns the static fields externalStorageDir and appDir.
     */
    public static String ensureAppDirectory(Context context) {
        externalStorageDir = Environment.getExternalStorageDirectory();
        // The folder name comes from the app_name string resource, so it can differ by locale.
        appDir = new File(externalStorageDir.getAbsolutePath() + "/" + context.getString(R.string.app_name) + "/");
        if (!appDir.exists()) {
            appDir.mkdirs();
        }
        return appDir.getAbsolutePath();
    }
}
