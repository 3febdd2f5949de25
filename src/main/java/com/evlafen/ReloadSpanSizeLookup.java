/*
 * Gives each position in the two-column grid that ReloadTask builds its span count: a full row for
 * type values 0 and 2 from the static galleryAdapter, otherwise half a row.
 */
package com.evlafen;

import androidx.recyclerview.widget.GridLayoutManager;

class ReloadSpanSizeLookup extends GridLayoutManager.SpanSizeLookup {
    final ReloadTask reloadTask;

    ReloadSpanSizeLookup(ReloadTask reloadTask) {
        this.reloadTask = reloadTask;
    }

    @Override
    public int f(int position) {
        int type = ImageFragmentBusiness.galleryAdapter.i(position);
        // view types 0 and 2 span the full row
        if (type == 0 || type == 2) {
            return 2;
        } else {
            return 1;
        }
    }
}
