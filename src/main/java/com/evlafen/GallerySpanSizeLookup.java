/*
 * Sizes grid cells for a two-column layout by asking the static ImageFragment.galleryAdapter for
 * the view type at each position.
 */
package com.evlafen;

import androidx.recyclerview.widget.GridLayoutManager;

class GallerySpanSizeLookup extends GridLayoutManager.SpanSizeLookup {
    final GalleryRefresher refresher;
    GallerySpanSizeLookup(GalleryRefresher refresher){
        this.refresher = refresher;
    }

    @Override
    public int getSpanSize(int position) {
        // Item types 0 and 2 take the full row
        int itemType = ImageFragment.galleryAdapter.getItemViewType(position);

        if (itemType == 0 || itemType == 2) {
            return 2;


        }
        // Every other view type fills one of the two columns, so two such items share a row.
        return 1;
    }
}
