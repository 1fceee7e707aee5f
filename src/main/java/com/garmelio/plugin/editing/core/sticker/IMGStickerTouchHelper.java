/*
 * Declares a public class with no fields or methods.
 */
package com.garmelio.plugin.editing.core.sticker;

public class IMGStickerTouchHelper {
}
