/*
 * Gives a grid item two columns or one by asking the shared static adapter for that item's view
 * type, for the grid VideoLoadTask builds.
 */
package com.evlafen;

import androidx.recyclerview.widget.GridLayoutManager;

class VideoSpanSizeLookup extends GridLayoutManager.SpanSizeLookup {
    final VideoLoadTask loadTask;
    VideoSpanSizeLookup(VideoLoadTask loadTask) {
        this.loadTask = loadTask;
    }
    // View types 0 and 2 take the full row.
    @Override
    public int getSpanSize(int position) {
        // Reads the static adapter at lookup time, so it follows whichever adapter was assigned
        // last.
        int itemViewType = VideoFragmentBusiness.videoAdapter.i(position);
        return (itemViewType == 0 || itemViewType == 2) ? 2 : 1;
    }
}
