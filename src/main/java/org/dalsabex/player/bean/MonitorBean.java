/*
 * Extends the camera id and type with an area name, a play address, the BridgeModel camera object
 * and a selection flag, all as plain fields with getters and setters. MenuPopup posts a tapped
 * instance as a sticky EventBus event.
 */
package org.dalsabex.player.bean;

import com.garmelio.hkplayer.BridgeModel;

public class MonitorBean extends BaseCamera
{


    private String areaName;    // 区域名称
    private String playUri;     // 播放地址
    /**
     * Stored by reference: setCamera keeps the given object itself, so changes made through
     * another reference show here.
     */
    private BridgeModel.BridgeCameraModel camera; // 监控BridgeCameraModel
    private boolean enable; // 当前选中

    public boolean isEnable()
    {
        return enable;
    }

    public void setEnable(boolean enable)
    {
        this.enable = enable;
    }

    public String getAreaName()
    {
        return areaName;
    }

    public void setAreaName(String areaName)
    {
        this.areaName = areaName;
    }


    public String getPlayUri()
    {
        return playUri;
    }

    public void setPlayUri(String playUri)
    {
        this.playUri = playUri;
    }

    public BridgeModel.BridgeCameraModel getCamera()
    {
        return camera;
    }

    public void setCamera(BridgeModel.BridgeCameraModel camera)
    {
        this.camera = camera;
    }
}
