/*
 * Sends a pan-tilt-zoom control request by posting the given parameters to the camera's monitor
 * API with its headers. An IOException thrown by the post is logged here and not passed to the
 * caller.
 */
package org.dalsabex.player.network;

import android.util.Log;

import com.garmelio.hkplayer.BridgeModel;

import java.io.IOException;
import java.util.Map;

import org.dalsabex.player.util.OkHttpUtil;

public class DeviceControlHttpHelper {

    public static void controlCameraRotation(BridgeModel.BridgeCameraModel camera, Map<String, Object> params) {
        try {
            OkHttpUtil.post(camera.monitorApi + "/artemis/api/video/v1/ptzs/controlling", camera.headers, params, "ptz", null);
        } catch (IOException e) {
            Log.e("DeviceControlHttpHelper", e.getMessage(), e);
        }
    }
}
