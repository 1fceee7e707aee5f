/*
 * Stand-in for the Hikvision open player SDK (not served by any registry): the members of its
 * player that this plugin calls.
 */
package com.hikvision.open.hikvideoplayer;

import android.graphics.SurfaceTexture;

public interface HikVideoPlayer {

    void setSurfaceTexture(SurfaceTexture surfaceTexture);

    boolean startRealPlay(String uri, HikVideoPlayerCallback callback);

    void stopPlay();

    boolean capturePicture(String path);

    int getLastError();
}
