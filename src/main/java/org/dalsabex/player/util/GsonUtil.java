/*
 * Wraps a JSON library helper so that parse failures yield null instead of throwing; serialization
 * passes straight through.
 */
package org.dalsabex.player.util;

import com.blankj.utilcode.util.GsonUtils;

import java.lang.reflect.Type;

public final class GsonUtil {

    private GsonUtil() {

    }

    public static <T> T fromJson(String json, Class<T> type) {
        // Stays null when parsing throws, so callers must null-check the result, as ScreenshotUtil
        // does.
        T result = null;
        try {
            result = GsonUtils.fromJson(json, type);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public static <T> T fromJson(String json, Type type) {
        T result = null;
        try {
            result = GsonUtils.fromJson(json, type);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public static String toJson(Object object) {
        return GsonUtils.toJson(object);
    }
}
