package org.dalsabex.player.util;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public class MyUtils {

    /**
     * A new file path for a captured picture in the app's pictures folder, named by the current
     * time.
     */
    public static String getCaptureImagePath(Context context) {
        File dir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        // getExternalFilesDir returns null when external storage is unavailable; internal storage
        // is used then.
        if (dir == null) {
            dir = context.getFilesDir();
        }
        // The result is ignored because mkdirs also returns false when the folder already exists.
        dir.mkdirs();
        return new File(dir, "capture_" + System.currentTimeMillis() + ".jpg").getAbsolutePath();
    }
}
