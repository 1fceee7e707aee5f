/*
 * Declares getters and setters mirroring a View's geometry (size, position, pivot, scale,
 * rotation), so callers can move, scale and rotate an object without a concrete view type;
 * position and scale setters are annotated to accept only values above zero, and rotation has no
 * range.
 */
package com.garmelio.plugin.editing.core;

import android.support.annotation.FloatRange;

public interface IMGViewPortrait {

    int getWidth();

    int getHeight();

    float getX();

    void setX(@FloatRange(from = 0.0f, fromInclusive = false) float x);

    float getY();

    void setY(@FloatRange(from = 0.0f, fromInclusive = false) float y);

    float getPivotX();

    float getPivotY();

    float getScale();

    void setScale(@FloatRange(from = 0.0f, fromInclusive = false) float scale);

    void addScale(@FloatRange(from = 0.0f, fromInclusive = false) float scale);

    float getScaleX();

    void setScaleX(@FloatRange(from = 0.0f, fromInclusive = false) float scaleX);

    float getScaleY();

    void setScaleY(@FloatRange(from = 0.0f, fromInclusive = false) float scaleY);

    float getRotation();

    void setRotation(float rotation);

}
