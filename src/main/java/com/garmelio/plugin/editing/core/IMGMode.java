/*
 * Enum constants naming the editing modes, from NONE to CLIP.
 */
package com.garmelio.plugin.editing.core;

public enum IMGMode {

    NONE,
    ARROW,
    ELLIPSE,
    RECT,
    CLOUD,
    DOODLE,
    MOSAIC,
    CLIP

}
