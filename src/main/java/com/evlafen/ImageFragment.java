/*
 * Shows loaded media items in a two-column grid, with tap to open, long-press multi-select,
 * pull-to-refresh and a kept scroll position. A full load (loadImages) hides the grid behind a
 * progress bar and runs MediaLoader on a one-off background thread. Then, on the UI thread, it
 * swaps items, the static galleryAdapter and imagePaths together and rebuilds the layout manager.
 * When an adapter already exists, V0 hands a lighter update to GalleryRefresher, which rebinds
 * only if the list changed. Selection state lives in static GallerySelection fields shared with
 * the action mode.
 */
package com.evlafen;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.UriPermission;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import prefs.AppPreferences;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import navigation.NavigationHelper;

import media.MediaLoader;
import media.GallerySelection;
import media.MediaItem;
import media.MediaAdapter;

public class ImageFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {

    RecyclerView recyclerView;
    ProgressBar progressBar;
    List<MediaItem> items;
    SwipeRefreshLayout swipeRefreshLayout;
    View rootView;
    ImageView emptyView;
    /**
     * Latest RecyclerView scroll state from the scroll listener. Taps and long presses act only
     * while it is 0, the idle state.
     */
    int scrollState;
    private final int permissionRequestCode = 124;
    /**
     * Static so GalleryRefresher and GallerySpanSizeLookup can read it; each load replaces it as a
     * whole rather than updating it.
     */
    public static MediaAdapter galleryAdapter;
    /**
     * Paths in the same order as items, rebuilt after each load and passed to the viewer under
     * "pathoffiles".
     */
    ArrayList<String> imagePaths = new ArrayList<>();
    private Context context = s();
    /**
     * Written by GalleryRefresher with its newest load, then compared against items.
     */
    List<MediaItem> refreshedItems;
    private final String recyclerStateKey = "recycler_state";
    /**
     * Static, so the saved scroll position outlives this fragment instance; Q0 fills it and V0
     * reads it.
     */
    private static Bundle savedRecyclerState = new Bundle();

    MediaLoader mediaLoader;


    @Override
    public void u0(@Nullable Bundle bundle) {
        super.u0(bundle);
        GallerySelection.currentTab = 0;
    }

    @Override
    public void A0(@Nullable Bundle bundle) {
        super.A0(bundle);
    }


    /**
     * Loading starts here only when checkStoragePermission passes; otherwise a granted permission
     * result starts it.
     */
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_image, container, false);
        recyclerView = rootView.findViewById(R.id.recyclerView_image);
        progressBar = rootView.findViewById(R.id.progressBar1);

        swipeRefreshLayout = rootView.findViewById(R.id.activity_main);
        swipeRefreshLayout.setOnRefreshListener(this);

        emptyView = rootView.findViewById(R.id.image_frag_empty);

        scrollState = 0;

        boolean permissionGranted = checkStoragePermission();
        if (permissionGranted) {
            loadImages();
        }

        GallerySelection.currentTab = 0;

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                scrollState = newState;
                super.onScrollStateChanged(recyclerView, newState);
            }
        });

        recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(s(), recyclerView, new RecyclerItemClickListener.ClickCallback() {

            @Override
            public void onItemClick(View view, int position) {
                // Position 0 never opens or selects anything. Item i sits at adapter position i +
                // 1, so position 3 opens items.get(2).
                if(scrollState == 0 && position > 0) {
                    if(items.size() > 0) {
                        if (GallerySelection.isSelectionMode) {
                            toggleItemSelection(position);
                        } else {

                            // A position past the end falls back to the last item: with 5 items,
                            // position 6 opens items.get(4), the same as position 5.
                            String path = position <= items.size() ? items.get(position - 1).getPath() : items.get(items.size() - 1).getPath();

                            Bundle bundle = new Bundle();
                            bundle.putString("path", path);
                            bundle.putInt("position", position);
                            bundle.putInt("activityType" , 0 );
                            bundle.putStringArrayList("pathoffiles", imagePaths);
                            NavigationHelper.findNavController(view)
                                    .navigate(R.id.imageViewFragment, bundle);
                        }
                    }


                }

            }

            @Override
            public void onItemLongClick(View view, int position) {


                GallerySelection.currentTab = 0;

                GallerySelection.setContext(context);
                GallerySelection.setActivity(s());
                // The first long press clears any old selection, turns on selection mode and
                // starts the action mode if none is running, then toggles the pressed item. Later
                // long presses only toggle.
                if(scrollState == 0) {
                    if (!GallerySelection.isSelectionMode) {
                        GallerySelection.selectedPaths.clear();
                        GallerySelection.isSelectionMode = true;
                        if (GallerySelection.actionMode == null)
                            GallerySelection.actionMode = C1().startActionMode(GallerySelection.actionModeCallback);
                    }
                    toggleItemSelection(position);

                    // Redraws even when toggleItemSelection skipped its own refresh because no
                    // action mode was set.
                    if (galleryAdapter != null) {
                        galleryAdapter.notifyDataSetChanged();
                    }
                }

            }


        }));


        return rootView;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);

        // Keep the attached context for permission checks
        this.context = context;
    }

    @Override
    public void I0() {
        super.I0();
        // With the context cleared, checkStoragePermission skips its runtime check and
        // hasUriAccess reports true.
        this.context = null;

    }



    /**
     * Does nothing when s() is null. Otherwise the grid and empty view are hidden behind the
     * progress bar at once. The load and the adapter build then run on a new single-thread
     * executor, and one UI-thread block installs the results.
     */
    private void loadImages() {
        if(s() != null) {

            recyclerView.setVisibility(View.GONE);
            emptyView.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);

            Runnable runnable = new Runnable() {
                @Override
                public void run() {

                    // Created once with z() and reused by later loads and by GalleryRefresher.
                    if(mediaLoader == null)
                    mediaLoader = new MediaLoader(z());


                final List<MediaItem> loadedItems = mediaLoader.loadItems();

                    final MediaAdapter loadedAdapter = new MediaAdapter(loadedItems, GallerySelection.selectedPaths, s(), "Gallery", true, false, 0);

                    // Checked again after the slow load. If it is null, items and the adapter are
                    // not replaced and the views are left as they were.
                    if (s() == null) return;
                    C1().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            items = loadedItems;
                            galleryAdapter = loadedAdapter;

                            // Rebuilt from scratch so it keeps the same order and size as the new
                            // items.
                            imagePaths.clear();
                            for(int i = 0; i < items.size(); i++) {
                                if(i < items.size()) {
                                    imagePaths.add(items.get(i).getPath());
                                }
                            }
                            GridLayoutManager gridLayoutManager = new GridLayoutManager(s(), 2);

                            // Same rule as GallerySpanSizeLookup, reading the adapter assigned
                            // just above.
                            gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                                @Override
                                public int getSpanSize(int position) {
                                    // Item types 0 and 2 take the full row
                                    int itemType = galleryAdapter.getItemViewType(position);

                                    if (itemType == 0 || itemType == 2) {
                                        return 2;


                                    }
                                    return 1; // For other items, span size 1
                                }
                            });

                            recyclerView.setLayoutManager(gridLayoutManager);
                            recyclerView.setAdapter(galleryAdapter);

                            if (items.size() == 0) {
                                emptyView.setVisibility(View.VISIBLE);

                            } else {
                                emptyView.setVisibility(View.GONE);
                            }

                            recyclerView.setVisibility(View.VISIBLE);
                            progressBar.setVisibility(View.GONE);



                            // Also ends the pull-to-refresh spinner, since onRefresh reaches this
                            // block through loadImages.
                            swipeRefreshLayout.setRefreshing(false);


                        }

                    });

                }

            };
            // A new executor per call; shutdown after execute lets the queued task finish and then
            // ends its thread.
            ExecutorService executor = Executors.newSingleThreadExecutor();
            executor.execute(runnable);
            executor.shutdown();
        }
    }



    @Override
    public void V0() {
        super.V0();
        if(!s0()) return;
        GallerySelection.currentTab = 0;
        if (checkStoragePermission()) {

            // With no adapter yet, a visible grid gets a full load. When loadImages proceeds it
            // hides the grid at once, so the background refresh below does not also fire on the
            // same pass.
            if(galleryAdapter == null){
                if(recyclerView != null && recyclerView.getVisibility() == View.VISIBLE)
                   loadImages();
            }
            // Restores the position Q0 saved in the static bundle onto the current layout manager.
            if (savedRecyclerState != null && recyclerView != null && recyclerView.getLayoutManager() != null) {
                // Restore RecyclerView state
                Parcelable recyclerViewState = savedRecyclerState.getParcelable(recyclerStateKey);
                if (recyclerViewState != null) {
                    Objects.requireNonNull(recyclerView.getLayoutManager()).onRestoreInstanceState(recyclerViewState);
                }
            }

            // With an adapter in place, only a background check runs, and the current grid stays
            // on screen unless the list differs.
            if(galleryAdapter != null){
                if(recyclerView != null && recyclerView.getVisibility() == View.VISIBLE) {
                    refreshInBackground();
                }
            }

        }
    }

    /**
     * The saved state is cleared first, so an old position is not restored when the permission
     * check fails or the layout manager returns no state.
     */
    @Override
    public void Q0() {

        super.Q0();
        savedRecyclerState.clear();
        if (checkStoragePermission()) {
            Parcelable recyclerViewState = null;
            if (recyclerView != null && recyclerView.getLayoutManager() != null) {
                recyclerViewState = recyclerView.getLayoutManager().onSaveInstanceState();
            }
            if (recyclerViewState != null) {
                savedRecyclerState.putParcelable(recyclerStateKey, recyclerViewState);
            }
        }
    }

    /**
     * Selection ends before the reload, so no action mode stays open over a replaced list.
     */
    @Override
    public void onRefresh() {
        clearSelection();
        loadImages();
    }

    /**
     * With no context it reports true. Otherwise it needs a saved "uri" preference other than its
     * "no" default, a "urilevel" of 0 or more (default -1), and a persisted media URI grant from
     * hasAndroidMediaAccess.
     */
    public boolean hasUriAccess(){
        if(context == null) return true;

        String uri = AppPreferences.getInstance().preferences.getString("uri", "no");
        int uriLevel = AppPreferences.getInstance().preferences.getInt("urilevel", -1);

        boolean hasMediaUriAccess = hasAndroidMediaAccess();
        Objects.requireNonNull(uri);
        // matches tests "no" as a regex against the whole string, so only exactly "no" fails here.
        if(uri.matches("no") || uriLevel < 0 || !hasMediaUriAccess){
            return false;
        }

        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        if (requestCode == permissionRequestCode){
            Map<String, Integer> perms = new HashMap<>();
            // Preset as granted, so results that omit WRITE_EXTERNAL_STORAGE still count as
            // granted.
            perms.put(Manifest.permission.WRITE_EXTERNAL_STORAGE, PackageManager.PERMISSION_GRANTED);
            // Entries from the result overwrite the preset, so a denied WRITE_EXTERNAL_STORAGE in
            // the arrays leads to the toast.
            for (int i = 0; i < permissions.length; i++) {
                perms.put(permissions[i], grantResults[i]);
            }

            if (perms.get(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                loadImages();

            } else {
                Toast.makeText(z(), "Some Permission is Denied", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Skips when s() is null or s0() is false. Otherwise GalleryRefresher runs on its own
     * short-lived executor, and this call returns at once.
     */
    public void refreshInBackground(){
        if(s() == null || !s0()) return;

        Runnable runnable = new GalleryRefresher(this);
        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(runnable);
        executor.shutdown();
    }


    /**
     * Starts from granted. On API 23 and up with a context, a missing WRITE_EXTERNAL_STORAGE grant
     * makes it false, and the request is made only when no rationale should be shown. On API 30
     * and up it also needs hasUriAccess: with the permission granted but "uri" still "no", the
     * result is false.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public boolean checkStoragePermission() {
        boolean isGranted = true;

        if(Build.VERSION.SDK_INT >= 23 && context != null) {
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                // The stored context is cast to Activity here, so it must be one whenever this
                // branch runs.
                if (!ActivityCompat.shouldShowRequestPermissionRationale((Activity) context, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                            permissionRequestCode);
                }
                isGranted = false;
            }
        }


        if(Build.VERSION.SDK_INT >= 30){
            if(!isGranted || !hasUriAccess()){
                isGranted = false;
            }
        }

        return isGranted;
    }

/**
 * Needs a non-null context; hasUriAccess calls it only after its null check. It returns true on
 * the first persisted grant whose encoded URI ends at Android%2Fmedia or names one fixed package
 * folder below it (%2F is an encoded slash).
 */
public boolean hasAndroidMediaAccess(){


    ContentResolver contentResolver = context.getContentResolver();
    List<UriPermission> uriPermissions = contentResolver.getPersistedUriPermissions();
    for (UriPermission uriPermission : uriPermissions) {
        if (uriPermission.getUri().toString().contains("Android%2Fmedia")) {
            if (uriPermission.getUri().toString().endsWith("Android%2Fmedia")) {
                return true;
            }else if (uriPermission.getUri().toString().contains("Android%2Fmedia%2Fcom.whatsapp")) {
                return true;
            }
        }
    }

    return false;
}

    /**
     * Whether or not an action mode was open, selection mode is off and no paths stay selected
     * afterwards.
     */
    public void clearSelection(){
        if(GallerySelection.actionMode != null) {
            GallerySelection.actionMode.finish();
        }
        GallerySelection.isSelectionMode =  false;

        GallerySelection.selectedPaths.clear();
    }

    /**
     * Acts only when items and imagePaths exist. The list entry is removed through a new MediaItem
     * built from the path, so it depends on how MediaItem compares for equality; the path list
     * drops the string directly.
     */
    public void removeImage(String imagePath){

        if(items != null){
            if(imagePaths != null) {
                items.remove(new MediaItem(imagePath));
                imagePaths.remove(imagePath);

                if (galleryAdapter != null)
                    galleryAdapter.notifyDataSetChanged();

                if (items.size() == 0) {
                    emptyView.setVisibility(View.VISIBLE);

                } else {
                    emptyView.setVisibility(View.GONE);
                }
            }
        }

    }


    /**
     * Reports true before the layout is inflated; after that the answer comes from
     * swipeRefreshLayout.i().
     */
    public boolean isRefreshing(){
        return swipeRefreshLayout == null || swipeRefreshLayout.i();
    }

    /**
     * Does nothing unless an action mode is set. An out-of-range position toggles nothing but
     * still updates the title, for example "1 Item" or "3 Items". Removing the last selected path
     * ends the action mode and selection mode.
     */
    public void toggleItemSelection(int position) {

        int index = position - 1;

        if (GallerySelection.actionMode != null) {
            if (index < items.size() && index >= 0) {
                if (GallerySelection.selectedPaths.contains(items.get(index).getPath())) {
                    GallerySelection.selectedPaths.remove(items.get(index).getPath());
                } else {
                    GallerySelection.selectedPaths.add(items.get(index).getPath());

                }
            }

            if (GallerySelection.selectedPaths.size() > 0) {
                if (GallerySelection.selectedPaths.size() == 1) {
                    GallerySelection.actionMode.setTitle("" + GallerySelection.selectedPaths.size() + " Item");
                } else {
                    GallerySelection.actionMode.setTitle("" + GallerySelection.selectedPaths.size() + " Items");
                }
            } else {
                GallerySelection.actionMode.finish();
                GallerySelection.isSelectionMode = false;
                GallerySelection.selectedPaths.clear();
            }


            if (galleryAdapter != null) {
                galleryAdapter.notifyDataSetChanged();
            }

        }
    }

    /**
     * Needs galleryAdapter set whenever items and imagePaths exist. It redraws the grid and shows
     * the empty view only for an empty list.
     */
    public void updateEmptyView(){
        if(items != null){
            if(imagePaths != null) {

                galleryAdapter.notifyDataSetChanged();

                    if (items.size() == 0) {
                        emptyView.setVisibility(View.VISIBLE);

                    } else {
                        emptyView.setVisibility(View.GONE);
                    }


            }
        }
    }
}
