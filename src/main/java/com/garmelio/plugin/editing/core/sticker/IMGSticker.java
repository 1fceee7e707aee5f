package com.garmelio.plugin.editing.core.sticker;

import com.garmelio.plugin.editing.core.IMGViewPortrait;

/**
 * 可绘图的贴图
 */

public interface IMGSticker extends IMGStickerPortrait, IMGViewPortrait {
}
