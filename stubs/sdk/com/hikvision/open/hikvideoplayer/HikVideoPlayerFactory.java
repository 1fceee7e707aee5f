/*
 * Stand-in for the Hikvision open player SDK (not served by any registry), a device and renderer
 * that cannot run here. Its player draws nothing: it accepts an rtsp:// stream and reports
 * SUCCESS through the callback, refuses anything else with a non-zero last error, and while
 * playing captures a small JPEG picture to the given path.
 */
package com.hikvision.open.hikvideoplayer;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.SurfaceTexture;

import java.io.FileOutputStream;
import java.io.IOException;

public final class HikVideoPlayerFactory {

    /** Error code reported for a uri the player cannot open. */
    static final int ERROR_BAD_URI = 0x12;
    /** Error code reported for a capture that could not be written. */
    static final int ERROR_CAPTURE = 0x30;

    private HikVideoPlayerFactory() {
    }

    public static void initLib(String appKey, boolean debug) {
    }

    public static HikVideoPlayer provideHikVideoPlayer() {
        return new StandInPlayer();
    }

    private static final class StandInPlayer implements HikVideoPlayer {
        private volatile boolean playing;
        private volatile int lastError;

        @Override
        public void setSurfaceTexture(SurfaceTexture surfaceTexture) {
        }

        @Override
        public boolean startRealPlay(String uri, HikVideoPlayerCallback callback) {
            if (uri == null || !uri.startsWith("rtsp://")) {
                playing = false;
                lastError = ERROR_BAD_URI;
                return false;
            }
            playing = true;
            lastError = 0;
            callback.onPlayerStatus(HikVideoPlayerCallback.Status.SUCCESS, 0);
            return true;
        }

        @Override
        public void stopPlay() {
            playing = false;
        }

        @Override
        public boolean capturePicture(String path) {
            if (!playing) {
                return false;
            }
            Bitmap bitmap = Bitmap.createBitmap(16, 9, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(Color.DKGRAY);
            try (FileOutputStream out = new FileOutputStream(path)) {
                return bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
            } catch (IOException e) {
                lastError = ERROR_CAPTURE;
                return false;
            }
        }

        @Override
        public int getLastError() {
            return lastError;
        }
    }
}
