package com.evlafen;

import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;

import java.util.ArrayList;
import java.util.List;

import media.MediaAdapter;
import media.MediaItem;
import media.GallerySelection;
import media.MediaLoader;

/**
 * Background reload that rebuilds the grid only when the newly loaded list differs from the one
 * shown. Nothing happens while mediaItems is null, so the first load is left to loadMedia.
 */
class ReloadTask implements Runnable {
        final ImageFragmentBusiness fragment;

        ReloadTask(ImageFragmentBusiness fragment) {
            this.fragment = fragment;
        }


        // Shows the progress bar while reloading
        private void showLoading() {

            fragment.recyclerView.setVisibility(View.GONE);
            fragment.emptyImage.setVisibility(View.GONE);
            fragment.progressBar.setVisibility(View.VISIBLE);


        }

        private void populateGrid() {

            fragment.filePaths.clear();
            // Update the UI
            for (int i = 0; i < fragment.mediaItems.size(); i++) {
                fragment.filePaths.add(fragment.mediaItems.get(i).getPath());
            }
            // The span count of 2 must match ReloadSpanSizeLookup's full-row value.
            GridLayoutManager gridLayoutManager = new GridLayoutManager(fragment.s(), 2);
            gridLayoutManager.setSpanSizeLookup(new ReloadSpanSizeLookup(this));
            fragment.recyclerView.setLayoutManager(gridLayoutManager);
            fragment.recyclerView.setAdapter(ImageFragmentBusiness.galleryAdapter);


            if (fragment.mediaItems.size() == 0) {
                fragment.emptyImage.setVisibility(View.VISIBLE);
            } else {
                fragment.emptyImage.setVisibility(View.GONE);
            }

            fragment.recyclerView.setVisibility(View.VISIBLE);
            fragment.progressBar.setVisibility(View.GONE);

        }

        @Override
        public void run() {
            fragment.newItems = new ArrayList<>();

            if (null == fragment.mediaLoader) {
                fragment.mediaLoader = new MediaLoader(fragment.z());
            }
            fragment.newItems = fragment.mediaLoader.loadItems();
            // compare the two list to figure out whether fragment needs to be updated
            // if list is dissimilar, we reload the grid
            if ((fragment.mediaItems != null) && (!fragment.newItems.equals(fragment.mediaItems))) {
                if (fragment.s() == null) {
                    // we can't update the UI
                    return;
                }

                if (fragment.s0() == false) {
                    // we can't update the UI
                    return;
                }
                // Update the UI on the main thread
                // First show loading


                // Both steps are posted to the UI thread in this order, so the loading view shows
                // before the grid is rebuilt. The new adapter is built on the worker thread in
                // between, and the second step swaps in mediaItems and the adapter.
                fragment.C1().runOnUiThread(()->showLoading());
                final List<MediaItem> items = fragment.newItems;

                final MediaAdapter adapter = new MediaAdapter(items, GallerySelection.selectedPaths, fragment.s(), "Gallery", true, false, 0);
                if((fragment.s()!=null) && fragment.s0()) {
                    // Then populate the grid
                    fragment.C1().runOnUiThread(()->{
                        fragment.mediaItems = items;
                        ImageFragmentBusiness.galleryAdapter = adapter;
                        populateGrid();
                    });
                }


            }
        }
    }
