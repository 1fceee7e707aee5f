/*
 * Stand-in for the Hikvision open player SDK (not served by any registry): the callback a player
 * reports its state through.
 */
package com.hikvision.open.hikvideoplayer;

public interface HikVideoPlayerCallback {

    void onPlayerStatus(Status status, int errorCode);

    enum Status {
        SUCCESS, FAILED, EXCEPTION
    }
}
