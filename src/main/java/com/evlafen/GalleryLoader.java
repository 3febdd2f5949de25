package com.evlafen;

import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;

import java.util.ArrayList;
import java.util.List;

import media.MediaLoader;
import media.GallerySelection;
import media.MediaAdapter;
import media.MediaItem;

/**
 * Background rescan that rebuilds the grid only when the scanned list differs from the current
 * items.
 */
class GalleryLoader implements Runnable{
    final ImageFragmentSaved fragment;

    GalleryLoader(ImageFragmentSaved fragment) {
        this.fragment=fragment;
    }
    
    private void showLoadingState() {
        fragment.recyclerView.setVisibility(View.GONE);
        fragment.emptyView.setVisibility(View.GONE);
        fragment.progressBar.setVisibility(View.VISIBLE);
    }

    private void populateGallery() {
        fragment.paths.clear();
        for(int i=0 ;i<fragment.items.size();i++)
            fragment.paths.add(fragment.items.get(i).getPath());

        GridLayoutManager layoutManager = new GridLayoutManager(fragment.s(), 2);
        layoutManager.setSpanSizeLookup(new GallerySpanLookup(this));
        fragment.recyclerView.setLayoutManager(layoutManager);
        fragment.recyclerView.setAdapter(fragment.galleryAdapter);

        if(fragment.items.size() == 0){
            fragment.emptyView.setVisibility(View.VISIBLE);
        }
        else {
            fragment.emptyView.setVisibility(View.GONE);
        }

        fragment.recyclerView.setVisibility(View.VISIBLE);
        fragment.progressBar.setVisibility(View.GONE);
    }

    @Override
    public void run() {
        fragment.loadedItems = new ArrayList<>();
        if(fragment.mediaScanner==null) {
            fragment.mediaScanner = new MediaLoader(fragment.z());
        }
        fragment.loadedItems = fragment.mediaScanner.loadItems();

        // A null items list means no load has completed, so the scan fills the grid. An equal list
        // means nothing changed, so the grid keeps its adapter and scroll position.
        if(fragment.items!=null && fragment.loadedItems.equals(fragment.items)) {
            return;
        }

        if(fragment.s()==null) {
            return;
        }

        if(!fragment.s0()) {
            return;
        }

        // The loading state is posted first. Items and the adapter are set by a second post that
        // fills the grid, so the UI thread never sees one without the other.
        fragment.C1().runOnUiThread(()->showLoadingState());

        List<MediaItem> items = fragment.loadedItems;
        MediaAdapter adapter = new MediaAdapter(items, GallerySelection.selectedPaths,fragment.s(),"Gallery",true,false,0);

        // Checked again because the fragment can detach while the adapter is built.
        if(fragment.s()==null) {
            return;
        }

        if(!fragment.s0()) {
            return;
        }

        fragment.C1().runOnUiThread(()->{
            fragment.items = items;
            fragment.galleryAdapter = adapter;
            populateGallery();
        });
    }

}
