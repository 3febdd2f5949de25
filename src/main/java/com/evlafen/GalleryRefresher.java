/*
 * Reloads the gallery list off the UI thread and, when the list has changed, swaps in a new
 * adapter and rebinds the fragment's grid. It reads and writes the fragment's fields directly,
 * including the static ImageFragment.galleryAdapter that GallerySpanSizeLookup reads. Loading and
 * building the adapter happen on the calling thread, and view changes are posted with
 * runOnUiThread. The field swap and the rebind share one posted block, so they land together.
 */
package com.evlafen;

import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;

import java.util.ArrayList;
import java.util.List;

import media.MediaLoader;
import media.GallerySelection;
import media.MediaAdapter;
import media.MediaItem;

class GalleryRefresher implements Runnable {

    final ImageFragment imageFragment;
    GalleryRefresher(ImageFragment imageFragment){
        this.imageFragment = imageFragment;
    }

    @Override
    public void run() {


        imageFragment.refreshedItems = new ArrayList<>();


        if(imageFragment.mediaLoader == null)
            imageFragment.mediaLoader = new MediaLoader(imageFragment.z());

        imageFragment.refreshedItems = imageFragment.mediaLoader.loadItems();

        // Nothing changes on screen when no first load has finished (items is null), when the
        // reloaded list equals the current one element by element, or when s() is null or s0() is
        // false.
        if ( (imageFragment.items == null) || imageFragment.refreshedItems.equals( imageFragment.items) || (imageFragment.s() == null || !imageFragment.s0())) return;
        imageFragment.C1().runOnUiThread(() -> showLoadingState());
        List<MediaItem> items = imageFragment.refreshedItems;
        // Built off the UI thread. Items and the static field are set on the UI thread just before
        // bindGalleryView, so the span lookup never reads an adapter the grid does not hold.
        MediaAdapter adapter = new MediaAdapter(items, GallerySelection.selectedPaths, imageFragment.s() , "Gallery", true, false, 0);

        // Checked again because building the adapter can take time, and the fragment's state may
        // change meanwhile.
        if(imageFragment.s() == null || !imageFragment.s0()) return;
        imageFragment.C1().runOnUiThread(() -> {
            imageFragment.items = items;
            ImageFragment.galleryAdapter = adapter;
            bindGalleryView();
        });
    }



    /**
     * Runs on the UI thread only. It rebuilds imagePaths in the order of items, installs a fresh
     * two-column grid with the static adapter, and shows the empty view only for an empty list.
     */
    private void bindGalleryView() {

            imageFragment.imagePaths.clear();
            for (int i = 0; i < imageFragment.items.size(); i++) {
                if (i < imageFragment.items.size()) {
                    imageFragment.imagePaths.add(imageFragment.items.get(i).getPath());
                }
            }
            GridLayoutManager gridLayoutManager = new GridLayoutManager(imageFragment.s(), 2);

            gridLayoutManager.setSpanSizeLookup(new GallerySpanSizeLookup(this));

            imageFragment.recyclerView.setLayoutManager(gridLayoutManager);
            imageFragment.recyclerView.setAdapter(ImageFragment.galleryAdapter);

            if (imageFragment.items.size() == 0) {
                imageFragment.emptyView.setVisibility(View.VISIBLE);

            } else {
                imageFragment.emptyView.setVisibility(View.GONE);
            }

            imageFragment.recyclerView.setVisibility(View.VISIBLE);
            imageFragment.progressBar.setVisibility(View.GONE);



    }

    private void showLoadingState() {
        imageFragment.recyclerView.setVisibility(View.GONE);
        imageFragment.emptyView.setVisibility(View.GONE);
        imageFragment.progressBar.setVisibility(View.VISIBLE);

    }
}
