/*
 * Debounces clicks by comparing the current wall-clock time with the time of the last accepted
 * click. Each check returns true while the current time is inside its window, and returns false
 * once it is outside, recording the new time only in that case. Every check except
 * isFastOneTimeClick reads and writes lastClickTime, so a click accepted by one check moves the
 * window seen by all the others. The methods are synchronized on the class, so concurrent checks
 * read and update the times one at a time.
 */
package org.dalsabex.player.util;

public class FastClickUtils {

    /**
     * Milliseconds of the last accepted click; it starts at 0, so the first check of any window
     * returns false.
     */
    private static long lastClickTime;
    private static long oneLastClickTime;

    public synchronized static boolean isFastClick() {
        boolean flag;
        long currentTime = System.currentTimeMillis();
        // Example: an accepted click at 700 ms leaves lastClickTime at 700; a click at 1000 gives
        // 300 < 500, returns true and keeps 700, while a click at 1300 gives 600, returns false
        // and stores 1300.
        if ((currentTime - lastClickTime) < 500) {
            flag = true;
        } else {
            lastClickTime = currentTime;
            flag = false;
        }
        return flag;
    }

    public synchronized static boolean isFastTimeClick() {
        boolean flag;
        long currentTime = System.currentTimeMillis();
        if ((currentTime - lastClickTime) < 2000) {
            flag = true;
        } else {
            lastClickTime = currentTime;
            flag = false;
        }
        return flag;
    }

    public synchronized static boolean isFastOneTimeClick() {
        boolean flag;
        long currentTime = System.currentTimeMillis();
        if ((currentTime - oneLastClickTime) < 2000) {
            flag = true;
        } else {
            oneLastClickTime = currentTime;
            flag = false;
        }
        return flag;
    }

    public synchronized static boolean isFastLongTimeClick() {
        boolean flag;
        long currentTime = System.currentTimeMillis();
        if ((currentTime - lastClickTime) < 1500) {
            flag = true;
        } else {
            lastClickTime = currentTime;
            flag = false;
        }
        return flag;
    }

    public synchronized static boolean isMediumLongIntervalTime() {
        boolean flag;
        long currentTime = System.currentTimeMillis();
        if ((currentTime - lastClickTime) < 300) {
            flag = true;
        } else {
            lastClickTime = currentTime;
            flag = false;
        }
        return flag;
    }

    public synchronized static boolean isSuperLongIntervalTime() {
        boolean flag;
        long currentTime = System.currentTimeMillis();
        if ((currentTime - lastClickTime) < 6000) {
            flag = true;
        } else {
            lastClickTime = currentTime;
            flag = false;
        }
        return flag;
    }
}
