/*
 * Replacement for AndroidUtilCode's ToastUtils (the one served version lacks these static
 * setters): shows a real short Toast in the colours and at the place last set.
 */
package com.blankj.utilcode.util;

import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.TextView;
import android.widget.Toast;

public final class ToastUtils {

    private static final int UNSET = -1;
    private static int bgColor = UNSET;
    private static int msgColor = UNSET;
    private static int gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
    private static int xOffset;
    private static int yOffset;

    private ToastUtils() {
    }

    public static void setBgColor(int color) {
        bgColor = color;
    }

    public static void setMsgColor(int color) {
        msgColor = color;
    }

    public static void setGravity(int g, int x, int y) {
        gravity = g;
        xOffset = x;
        yOffset = y;
    }

    public static void showShort(final CharSequence text) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                TextView view = new TextView(Utils.getContext());
                int padding = (int) (12 * view.getResources().getDisplayMetrics().density);
                view.setPadding(padding, padding / 2, padding, padding / 2);
                view.setText(text);
                if (bgColor != UNSET) {
                    view.setBackground(new ColorDrawable(bgColor));
                }
                if (msgColor != UNSET) {
                    view.setTextColor(msgColor);
                }
                Toast toast = new Toast(Utils.getContext());
                toast.setView(view);
                toast.setDuration(Toast.LENGTH_SHORT);
                toast.setGravity(gravity, xOffset, yOffset);
                toast.show();
            }
        });
    }
}
