/*
 * Named states for a video player, from idle and loading through to failure, exception or finish.
 */
package org.dalsabex.player.util;

public enum PlayerStatus {
    IDLE, LOADING, SUCCESS, STOPPING, FAILED, EXCEPTION, FINISH
}
