/*
 * Lays out the two-column gallery grid for GalleryLoader. A position whose view type, read from
 * the shared static adapter, is 0 or 2 takes both columns, and any other takes one.
 */
package com.evlafen;

import androidx.recyclerview.widget.GridLayoutManager;

class GallerySpanLookup extends GridLayoutManager.SpanSizeLookup {
    final GalleryLoader loader;

    GallerySpanLookup(GalleryLoader loader) {
        this.loader = loader;
    }

    @Override
    public int getSpanSize(int position) {
        // View types 0 and 2 span the full row
        switch (ImageFragmentSaved.galleryAdapter.i(position)) {
            case 0:
                return 2;
            case 2:
                return 2;
            default:
                return 1;
        }
    }
}
