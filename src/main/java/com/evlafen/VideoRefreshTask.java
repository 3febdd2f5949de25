/*
 * Reloads the video list from a MediaLoader and rebuilds the fragment's two-column gallery grid
 * only when the list has changed. The fetch runs on the thread that calls run, and every view
 * change is posted through runOnUiThread. The first post, showLoading, shows only the progress
 * bar. The second post swaps in the new list and the static galleryAdapter, then calls
 * populateGrid, which rebuilds the path list and attaches the grid.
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

class VideoRefreshTask implements Runnable {

    final VideoFragment videoFragment;

    VideoRefreshTask(VideoFragment fragment) {
        videoFragment = fragment;
    }

    private void showLoading() {
        videoFragment.recyclerView.setVisibility(View.GONE);
        videoFragment.emptyView.setVisibility(View.GONE);
        videoFragment.progressBar.setVisibility(View.VISIBLE);
    }

    /**
     * Runs only on the UI thread, after videos and galleryAdapter have been replaced.
     */
    private void populateGrid() {
        // Cleared first so the paths match videos in the same order, for example three videos give
        // paths at indices 0 to 2.
        videoFragment.videoPaths.clear();
        for (int i = 0;i < videoFragment.videos.size(); i++) {
            if (i < videoFragment.videos.size())
                videoFragment.videoPaths.add(videoFragment.videos.get(i).getPath());
        }

        GridLayoutManager gridLayoutManager = new GridLayoutManager(videoFragment.s(), 2);
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // View types 0 and 2 take both columns
                int viewType = VideoFragment.galleryAdapter.i(position);
                // With two columns, items of view type 1 sit two to a row, while types 0 and 2
                // fill a row alone.
                if (viewType != 0 && viewType != 2) {
                    return 1;
                }
                return 2;
            }
        });
        videoFragment.recyclerView.setLayoutManager(gridLayoutManager);
        videoFragment.recyclerView.setAdapter(VideoFragment.galleryAdapter);

        // The grid is made visible even when the list is empty, so the empty view shows on its
        // own.
        if (videoFragment.videos.size() == 0) {
            videoFragment.emptyView.setVisibility(View.VISIBLE);
        }
        else {
            videoFragment.emptyView.setVisibility(View.GONE);
        }
        videoFragment.recyclerView.setVisibility(View.VISIBLE);
        videoFragment.progressBar.setVisibility(View.GONE);
    }

    @Override
    public void run() {

        videoFragment.fetchedVideos = new ArrayList<>();

        // The loader is created once and reused on later runs.
        if (videoFragment.videoRepository == null) {
            videoFragment.videoRepository = new MediaLoader(videoFragment.z());
        }

        videoFragment.fetchedVideos = videoFragment.videoRepository.getVideos();

        // If videos is null, the fetched list is stored but no view change is posted.
        if (videoFragment.videos == null) return;

        // An equal list skips all view work.
        if (!videoFragment.fetchedVideos.equals(videoFragment.videos) ) {
            if (videoFragment.s() == null || !videoFragment.s0()) return;

            videoFragment.C1().runOnUiThread(this::showLoading);
            // Built on the background thread, and set on the UI thread just before populateGrid.
            List<MediaItem> videos = videoFragment.fetchedVideos;
            MediaAdapter adapter = new MediaAdapter(videos, GallerySelection.selectedPaths,
                    videoFragment.s(), "Gallery", true, false, 1);

            // Checked again after building the adapter, so the swap is skipped if either condition
            // has changed.
            if (videoFragment.s() == null || !videoFragment.s0()) return;
            videoFragment.C1().runOnUiThread(() -> {
                videoFragment.videos = videos;
                VideoFragment.galleryAdapter = adapter;
                populateGrid();
            });
        }
    }
}
