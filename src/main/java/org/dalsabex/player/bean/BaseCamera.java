/*
 * Plain mutable holder for a camera's id and type strings. MonitorBean extends it with playback
 * and selection fields.
 */
package org.dalsabex.player.bean;

public class BaseCamera
{
    private String cameraId;
    private String camType;

    public String getCameraId()
    {
        return cameraId;
    }

    public void setCameraId(String cameraId)
    {
        this.cameraId = cameraId;
    }

    public String getCamType()
    {
        return camType;
    }

    public void setCamType(String camType)
    {
        this.camType = camType;
    }
}
