package org.dalsabex.player.network;

import com.garmelio.hkplayer.BridgeModel;

import java.util.Map;

/**
 * Sends pan, tilt and zoom commands to a camera through its platform; the params carry the
 * command and whether it starts (action 0) or stops (action 1).
 */
public class DeviceControlUtil {

    /**
     * Created at class load, so getInstance never returns null and needs no locking.
     */
    private static final DeviceControlUtil instance = new DeviceControlUtil();

    private DeviceControlUtil() {
    }

    public static DeviceControlUtil getInstance() {
        return instance;
    }

    public void startControlDevice(BridgeModel.BridgeCameraModel camera, Map<String, Object> params) {
        DeviceControlHttpHelper.controlCameraRotation(camera, params);
    }

    /**
     * Sends the same request as start; only the action in params tells start and stop apart.
     */
    public void stopControlDevice(BridgeModel.BridgeCameraModel camera, Map<String, Object> params) {
        DeviceControlHttpHelper.controlCameraRotation(camera, params);
    }
}
