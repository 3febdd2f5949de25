/*
 * Reloads the media list in the background and rebuilds the grid of VideoFragmentBusiness only
 * when the new list differs from the one shown. run loads on the executor thread, posts
 * showLoading to the UI thread, builds the new adapter, then posts a second runnable that swaps
 * videoList and the static adapter and calls populateGrid. Both posts go to the same UI thread in
 * order, so the progress bar appears before the grid returns.
 */
package com.evlafen;

import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;

import java.util.ArrayList;
import java.util.List;

import gallery.GallerySelection;
import gallery.MediaAdapter;
import gallery.MediaItem;
import gallery.MediaLoader;

class VideoLoadTask implements Runnable {
    final VideoFragmentBusiness fragment;

    VideoLoadTask(VideoFragmentBusiness fragment) {
        this.fragment = fragment;
    }

    private void showLoading() {
        fragment.recyclerView.setVisibility(View.GONE);
        fragment.emptyView.setVisibility(View.GONE);
        fragment.progressBar.setVisibility(View.VISIBLE);
    }

    /**
     * Must run on the UI thread after videoList and the adapter are swapped; it leaves the swipe
     * refresh spinner as it is.
     */
    private void populateGrid() {
        fragment.videoPaths.clear();
        for (int i = 0; i < fragment.videoList.size(); i++) {
            fragment.videoPaths.add(fragment.videoList.get(i).getPath());
        }
        GridLayoutManager gridLayoutManager = new GridLayoutManager(fragment.s(), 2);
        gridLayoutManager.setSpanSizeLookup(new VideoSpanSizeLookup(this));
        fragment.recyclerView.setLayoutManager(gridLayoutManager);
        fragment.recyclerView.setAdapter(VideoFragmentBusiness.videoAdapter);

        if (fragment.videoList.size() == 0) {
            fragment.emptyView.setVisibility(View.VISIBLE);
        } else {
            fragment.emptyView.setVisibility(View.GONE);
        }
        fragment.recyclerView.setVisibility(View.VISIBLE);
        fragment.progressBar.setVisibility(View.GONE);
    }

    @Override
    public void run() {
        fragment.newVideoList = new ArrayList<>();
        if (fragment.mediaLoader == null) {
            fragment.mediaLoader = new MediaLoader(fragment.z());
        }
        // Uses List.equals, so the same items in the same order count as unchanged and a reordered
        // list triggers a rebuild.
        fragment.newVideoList = fragment.mediaLoader.loadItems();
        // Rebuild the grid only when the loaded list differs from the shown one.
        if (fragment.videoList != null &&
                !fragment.newVideoList.equals(fragment.videoList) &&
                fragment.s() != null &&
                fragment.s0()) {
            fragment.C1().runOnUiThread(() -> showLoading());
            // The list and adapter are built on this background thread and swapped in on the UI
            // thread just before populateGrid runs.
            List<MediaItem> videoList = fragment.newVideoList;
            MediaAdapter adapter = new MediaAdapter(videoList, GallerySelection.selectedPaths, fragment.s(), "Gallery", true, false, 1);
            // s() and s0() are checked again because the load and the adapter build may take a
            // while.
            if (fragment.s() != null && fragment.s0()) {
                fragment.C1().runOnUiThread(() -> {
                    fragment.videoList = videoList;
                    VideoFragmentBusiness.videoAdapter = adapter;
                    populateGrid();
                });
            }
        }
    }
}
