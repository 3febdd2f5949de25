/*
 * Gives the grid each position's column span, taken from the item's view type in the shared
 * gallery adapter.
 */
package com.evlafen;

import androidx.recyclerview.widget.GridLayoutManager;

/**
 * View types 0 and 2 span both columns, and other types take one. It reads the static adapter, so
 * that adapter must be set before the grid lays out.
 */
class VideoLoaderSpanSizeLookup extends GridLayoutManager.SpanSizeLookup{

    final VideoLoader videoLoader;
    VideoLoaderSpanSizeLookup(VideoLoader videoLoader){
        this.videoLoader = videoLoader;
    }
    @Override
    public int getSpanSize(int position) {
        int viewType = VideoFragmentSaved.galleryAdapter.getItemViewType(position);
        // With two columns, a span of 2 fills the row, so type 0 and type 2 items sit alone on
        // their rows.
        return (viewType == 0 || viewType == 2) ? 2 : 1;
    }
}
