/*
 * Shared constants: a log tag, an enterprise identifier, and string codes for camera direction,
 * zoom, focus and iris commands.
 */
package org.dalsabex.player.util;

public interface Constants {
    String TAG = "HikVision_Video";

    String ENTERPRISE_ID = "SSZWB";

    /**
     * Codes for camera movement and lens commands; each value is the same text as its constant
     * name.
     */
    interface Orientation {
        String UP = "UP";
        String RIGHT_UP = "RIGHT_UP";
        String RIGHT = "RIGHT";
        String RIGHT_DOWN = "RIGHT_DOWN";
        String DOWN = "DOWN";
        String LEFT_DOWN = "LEFT_DOWN";
        String LEFT = "LEFT";
        String LEFT_UP = "LEFT_UP";

        String ZOOM_IN = "ZOOM_IN";
        String ZOOM_OUT = "ZOOM_OUT";

        String FOCUS_FAR = "FOCUS_FAR";
        String IRIS_REDUCE = "IRIS_REDUCE";
        String IRIS_ENLARGE = "IRIS_ENLARGE";
    }
}
