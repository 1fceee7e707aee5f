/*
 * Replacement for AndroidUtilCode's Utils (the one served version lacks the members called here):
 * keeps the application context that the other utils use.
 */
package com.blankj.utilcode.util;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.Context;

public final class Utils {

    @SuppressLint("StaticFieldLeak")
    private static Context context;

    private Utils() {
    }

    /** A null context stands for the running application. */
    public static void init(Context ctx) {
        Context app = ctx != null ? ctx.getApplicationContext() : currentApplication();
        if (app != null) {
            context = app;
        }
    }

    static Context getContext() {
        if (context == null) {
            init(null);
        }
        return context;
    }

    private static Context currentApplication() {
        try {
            return (Application) Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
        } catch (ReflectiveOperationException e) {
            return null;
        }
    }
}
