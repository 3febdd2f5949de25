/*
 * Runs off the UI thread to re-read the videos into the fragment's newItems and, if they differ
 * from its current items, posts a spinner step and then a grid rebuild to the UI thread. When
 * items is still null nothing happens, so the first fill is left to the fragment's loadItems.
 * Before each post it returns if s() is null or s0() is false.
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

// Reloads the videos in the background and rebuilds the grid only when the list has changed.
class VideoLoader implements Runnable{

    final VideoFragmentSaved fragment;
    VideoLoader(VideoFragmentSaved fragment){
        this.fragment = fragment;
    }
    @Override
    public void run() {

        fragment.newItems = new ArrayList<>();
        if (fragment.fileStore == null)
            fragment.fileStore = new MediaLoader(fragment.z());
        fragment.newItems = fragment.fileStore.getVideos();
        if(fragment.items != null){

            // List equals compares element by element, so an unchanged list leaves the grid and
            // scroll position alone.
            if(!fragment.newItems.equals(fragment.items)){
                if(fragment.s() == null)
                    return;
                if(!fragment.s0()){
                    return;
                }
                // The spinner step is posted first. items and the shared adapter are swapped in on
                // the UI thread, right before the grid is rebuilt.
                fragment.C1().runOnUiThread(() -> showLoading());
                List<MediaItem> items = fragment.newItems;
                // The adapter is built here, off the UI thread, sharing the static selectedPaths
                // set.
                MediaAdapter adapter = new MediaAdapter(items, GallerySelection.selectedPaths, fragment.s(), "Gallery", true, false, 1);
                if(fragment.s() == null)
                    return;
                if(!fragment.s0()){
                    return;
                }
                fragment.C1().runOnUiThread(() -> {
                    fragment.items = items;
                    VideoFragmentSaved.galleryAdapter = adapter;
                    updateGrid();
                });
            }

        }
    }

    private void showLoading(){
        fragment.recyclerView.setVisibility(View.GONE);
        fragment.emptyView.setVisibility(View.GONE);
        fragment.progressBar.setVisibility(View.VISIBLE);
    }

    /**
     * Rebuilds paths from the new items, installs a fresh two-column layout and the shared
     * adapter, then shows the grid or the empty image.
     */
    private void updateGrid(){
        fragment.paths.clear();
        for (int i = 0; i < fragment.items.size(); i++)
            fragment.paths.add(fragment.items.get(i).getPath());
        GridLayoutManager layoutManager = new GridLayoutManager(fragment.s(), 2);
        layoutManager.setSpanSizeLookup(new VideoLoaderSpanSizeLookup(this));
        fragment.recyclerView.setLayoutManager(layoutManager);
        fragment.recyclerView.setAdapter(VideoFragmentSaved.galleryAdapter);
        if (fragment.items.size() == 0)
            fragment.emptyView.setVisibility(View.VISIBLE);
        else
            fragment.emptyView.setVisibility(View.GONE);
        fragment.recyclerView.setVisibility(View.VISIBLE);
        fragment.progressBar.setVisibility(View.GONE);
    }
}
