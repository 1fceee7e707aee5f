/*
 * Single-method callback reporting a click on a RecyclerView holder.
 */
package com.garmelio.plugin.editing.widget;

import android.support.v7.widget.RecyclerView;

public interface IMGViewHolderCallback {

    void onViewHolderClick(RecyclerView.ViewHolder holder);

}
