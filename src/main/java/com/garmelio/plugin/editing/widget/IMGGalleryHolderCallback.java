/*
 * Adds a check-click event to the RecyclerView holder click callback.
 */
package com.garmelio.plugin.editing.widget;

import android.support.v7.widget.RecyclerView;

public interface IMGGalleryHolderCallback extends IMGViewHolderCallback {

    void onCheckClick(RecyclerView.ViewHolder holder);

}
