/*
 * Contract for a sticker that can be shown, dismissed or removed, exposes its frame, draws onto a
 * Canvas, and notifies registered Callbacks, which receive it typed as both View and IMGSticker.
 */
package com.garmelio.plugin.editing.core.sticker;

import android.graphics.Canvas;
import android.graphics.RectF;
import android.view.View;

public interface IMGStickerPortrait {

    void registerCallback(Callback callback);

    void unregisterCallback(Callback callback);

    boolean isShowing();

    boolean show();

    boolean dismiss();

    boolean remove();

    RectF getFrame();

    void onSticker(Canvas canvas);

    interface Callback {

        <V extends View & IMGSticker> void onShowing(V v);

        <V extends View & IMGSticker> void onDismiss(V v);

        <V extends View & IMGSticker> boolean onRemove(V v);
    }

}
