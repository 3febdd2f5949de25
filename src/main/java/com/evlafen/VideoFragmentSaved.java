/*
 * Shows saved videos in a two-column grid: MediaLoader reads them on a background thread, and the
 * list, its path list and the shared adapter are swapped in together on the UI thread. loadItems
 * builds the grid from scratch, when no adapter exists yet or on swipe refresh; otherwise V0
 * starts a VideoLoader, which rebuilds only when the list has changed. Taps open the player with
 * the tapped path and every path, while long taps build a selection held in the static
 * GallerySelection state, which toggleSelection and clearSelection keep in step with the action
 * mode title. Q0 keeps the grid's scroll state in a static Bundle and V0 restores it.
 */
package com.evlafen;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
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

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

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

public class VideoFragmentSaved extends Fragment implements SwipeRefreshLayout.OnRefreshListener {

    RecyclerView recyclerView;
    public Context context;
    MediaLoader fileStore;
    ProgressBar progressBar;
    SwipeRefreshLayout swipeRefresh;
    ImageView emptyView;

    /**
     * Static, so the saved scroll state outlives this instance; Q0 clears and refills it under
     * recyclerStateKey and V0 reads it back.
     */
    private static Bundle savedState = new Bundle();
    View rootView;
    /**
     * Videos in grid order, where adapter position p maps to items[p - 1]. loadItems and
     * VideoLoader replace it only on the UI thread.
     */
    List<MediaItem> items;
    /**
     * Filled by VideoLoader off the UI thread and compared against items before anything on screen
     * changes.
     */
    List<MediaItem> newItems;
    private final String recyclerStateKey = "recycler_state";
    /**
     * Paths of items in the same order, rebuilt each time items is replaced and passed whole to
     * the player on every tap.
     */
    ArrayList<String> paths = new ArrayList<>();
    /**
     * Last scroll state reported by the grid; taps and long taps are ignored unless it is idle, so
     * touches during a fling do not open or select anything.
     */
    int scrollState;
    /**
     * Static, so it is shared. loadItems and VideoLoader replace it on the UI thread, and both span
     * lookups read it on every layout pass.
     */
    public static MediaAdapter galleryAdapter;
    /**
     * Tags the storage request so onRequestPermissionsResult only acts on its own answer.
     */
    private final int requestCode = 124;
    public VideoFragmentSaved() {
        this.context = s();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Kept for checkStoragePermission and GallerySelection; I0 sets it back to null.
        this.context = context;
    }

    @Override
    public void u0(Bundle savedInstanceState) {
        super.u0(savedInstanceState);
        // GallerySelection.mode is static and shared, so it is set to 1 here and again in
        // onCreateView, the long-click handler and V0.
        GallerySelection.mode = 1;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_gallery, container, false);
        recyclerView = rootView.findViewById(R.id.recyclerView_video);
        progressBar = rootView.findViewById(R.id.progressBar1);
        swipeRefresh = rootView.findViewById(R.id.activity_main);
        swipeRefresh.setOnRefreshListener(this);
        emptyView = rootView.findViewById(R.id.video_frag_empty);
        // The static GallerySelection gets this context before any tap can reach toggleSelection
        // or start its action mode.
        GallerySelection.setContext(context);
        GallerySelection.setActivity(s());
        scrollState = RecyclerView.SCROLL_STATE_IDLE;
        // Without permission nothing loads here; checkStoragePermission asks for it and
        // onRequestPermissionsResult calls loadItems once it is granted.
        if (checkStoragePermission())
        {
            loadItems();
        }
        GallerySelection.mode = 1;
        // Tracks scroll state only, for the idle checks in both click handlers.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                scrollState = newState;
                super.onScrollStateChanged(recyclerView, newState);
            }
        });
        recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(s(), recyclerView, new RecyclerItemClickListener.ClickCallback() {
            @Override
            public void onItemClick(View view, int position) {
                String pathToOpen;
                // Position 0 is never opened, and each later position p opens items[p - 1];
                // position 3 opens items[2]. A position past the end, say 6 with 5 items, falls
                // back to the last item.
                if (scrollState == RecyclerView.SCROLL_STATE_IDLE && position > 0) {
                    if (items.size() > 0) {
                        if (GallerySelection.selectionMode)
                            toggleSelection(position);
                        else {
                            if (position <= items.size())
                                pathToOpen = items.get(position - 1).getPath();
                            else
                                pathToOpen = items.get(items.size() - 1).getPath();
                            // The player receives the chosen path, the raw adapter position rather
                            // than the list index, activity type 1 and the full paths list.
                            Bundle b = new Bundle();
                            b.putString("path", pathToOpen);
                            b.putInt("position", position);
                            b.putInt("activityType", 1);
                            b.putStringArrayList("pathoffiles",paths);
                            NavigationHelper.findNavController(view).navigate(R.id.videoPlayerFragment3, b);
                        }
                    }
                }
            }

            @Override
            public void onItemLongClick(View view, int pos) {
                GallerySelection.mode = 1;
                GallerySelection.setContext(context);
                GallerySelection.setActivity(s());

                // A first long tap clears any old selection, turns selection mode on and starts
                // the action mode if none is open; every long tap then toggles the pressed item.
                if (scrollState == RecyclerView.SCROLL_STATE_IDLE) {
                    if (!GallerySelection.selectionMode) {
                        GallerySelection.selectedPaths.clear();
                        GallerySelection.selectionMode = true;
                        if (GallerySelection.actionMode == null) {
                            GallerySelection.actionMode = C1().startActionMode(GallerySelection.actionModeCallback);
                        }
                    }
                    toggleSelection(pos);
                    if (galleryAdapter != null) {
                        galleryAdapter.notifyDataSetChanged();
                    }
                }
            }
        }));
        return rootView;
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Grant results line up with permissions by index, so the loop copies each pair into the
        // map, overriding the granted default.
        if (requestCode == VideoFragmentSaved.this.requestCode) {
            Map<String, Integer> storageper = new HashMap<>();
            // The map starts with WRITE_EXTERNAL_STORAGE as granted. A result that does not list it
            // therefore counts as granted. Only an explicit denial of it shows the toast.
            storageper.put(Manifest.permission.WRITE_EXTERNAL_STORAGE, PackageManager.PERMISSION_GRANTED);
            for (int i = 0; i < permissions.length; i++)
                storageper.put(permissions[i], grantResults[i]);
            if (storageper.get(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                loadItems();
            } else
                Toast.makeText(z(), "Some Permission is Denied", Toast.LENGTH_SHORT).show();

        }
    }

    @Override
    public void V0() {
        super.V0();
        // Returns early when s0() is false, leaving the grid and saved scroll state untouched.
        if(!s0()){
            return;
        }
        GallerySelection.mode = 1;
        if (checkStoragePermission()) {
            // A full load runs only when no shared adapter exists yet; the visibility check skips
            // it while loadItems or VideoLoader has the grid hidden behind the spinner.
            if (galleryAdapter == null)
                if (recyclerView != null && recyclerView.getVisibility() == View.VISIBLE) {
                    loadItems();
                }
            // Restores the scroll position Q0 saved, but only once a layout manager has been set,
            // since loadItems installs one later on the UI thread.
            if (savedState != null ) {
                if(recyclerView!= null && recyclerView.getLayoutManager() != null){
                    Parcelable recyclerViewState = savedState.getParcelable(recyclerStateKey);
                    if (recyclerViewState != null)
                        Objects.requireNonNull(recyclerView.getLayoutManager()).onRestoreInstanceState(recyclerViewState);
                }
            }
            // With an adapter already in place, VideoLoader re-reads the videos and rebuilds the
            // grid only if the list changed.
            if (galleryAdapter != null) {
                if (recyclerView != null && recyclerView.getVisibility() == View.VISIBLE) {
                    startBackgroundLoad();
                }
            }

        }
    }

    @Override
    public void I0() {
        super.I0();
        // Cleared here and set again by onAttach.
        context = null;
    }

    @TargetApi(16)
    public boolean checkStoragePermission() {
        // Below Android M storage access is granted at install, so true is returned with no
        // runtime check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int writePermission = ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if (writePermission != PackageManager.PERMISSION_GRANTED) {
                // When a rationale should be shown, the request waits until the user taps yes in
                // the dialog; otherwise it is made at once. Either way false is returned and
                // loading waits for onRequestPermissionsResult.
                if (ActivityCompat.shouldShowRequestPermissionRationale((Activity) context, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    AlertDialog.Builder alertBuilder = new AlertDialog.Builder(context);
                    alertBuilder.setCancelable(true);
                    alertBuilder.setTitle("Permission necessary");
                    alertBuilder.setMessage("Storage permission is necessary to access WhatsApp statuses!!!");
                    alertBuilder.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                        @TargetApi(16)
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, requestCode);
                        }
                    });
                    alertBuilder.create().show();
                } else {
                    requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, requestCode);
                }
                return false;
            } else {
                return true;
            }
        } else {
            return true;
        }
    }

    /**
     * Ends the action mode and empties the static selection. onRefresh calls it before reloading,
     * because the new adapter is built with the same selectedPaths set.
     */
    public void clearSelection() {

        if (GallerySelection.actionMode != null)
            GallerySelection.actionMode.finish();
        GallerySelection.selectionMode = false;
        GallerySelection.selectedPaths.clear();
    }

    /**
     * items only loses an entry equal to a new MediaItem built from the path, and paths loses the
     * same string, so the two lists stay aligned.
     */
    public void removeItem(String filename) {
        MediaItem item;
        if (items != null && paths != null) {
            item = new MediaItem(filename);
            items.remove(item);
            paths.remove(filename);
            if (galleryAdapter != null)
                galleryAdapter.notifyDataSetChanged();
            if (items.size() == 0) {
                emptyView.setVisibility(View.VISIBLE);
            } else {
                emptyView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Uses the same position minus one mapping as taps; an out-of-range position toggles nothing
     * but still refreshes the title. Without an action mode nothing happens.
     */
    public void toggleSelection(int pos) {
        int index = pos - 1;
        if (GallerySelection.actionMode != null) {

            if (index < items.size() && index >= 0) {
                if (GallerySelection.selectedPaths.contains(items.get(index).getPath()))
                    GallerySelection.selectedPaths.remove(items.get(index).getPath());
                else
                    GallerySelection.selectedPaths.add(items.get(index).getPath());
            }
            // One selected path titles the bar "1 Item", three give "3 Items"; removing the last
            // one finishes the action mode and ends selection mode.
            if (GallerySelection.selectedPaths.size() > 0) {
                if (GallerySelection.selectedPaths.size() == 1) {
                    GallerySelection.actionMode.setTitle("" + GallerySelection.selectedPaths.size() + " Item");
                } else {
                    GallerySelection.actionMode.setTitle("" + GallerySelection.selectedPaths.size() + " Items");
                }
            } else {
                GallerySelection.actionMode.finish();
                GallerySelection.selectionMode = false;
                GallerySelection.selectedPaths.clear();
            }
            if (galleryAdapter != null)
                galleryAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Calls the adapter without a null check, which relies on galleryAdapter being set whenever
     * items is; loadItems and VideoLoader assign both in the same UI step.
     */
    public void updateEmptyView() {
        List<MediaItem> itemList;
        if (items != null && paths != null) {
            galleryAdapter.notifyDataSetChanged();
            itemList = items;
            if (itemList.size() == 0) {
                emptyView.setVisibility(View.VISIBLE);
            } else {
                emptyView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Skipped when s() is null or s0() is false. Each call hands a new VideoLoader to its own
     * single-thread executor, shut down right away so its thread ends with the task.
     */
    public void startBackgroundLoad(){
        if(s() == null)
            return;
        if(!s0()){
            return;
        }
        VideoLoader videoLoader = new VideoLoader(this);
        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(videoLoader);
        executor.shutdown();
    }

    /**
     * Returns at once when s() is null. Otherwise grid and empty image stay hidden behind the
     * spinner until the background task posts its result, which also stops the swipe refresh
     * indicator.
     */
    private void loadItems(){
        if(s() == null)
            return;
        recyclerView.setVisibility(View.GONE);
        emptyView.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
        Runnable r = new Runnable() {
            @Override
            public void run() {
                // The list and adapter are built on the background thread. They and the views are
                // replaced only inside runOnUiThread.
             if (fileStore == null)
                fileStore = new MediaLoader(z());
             // The slow read and adapter construction both happen here, off the UI thread.
             final List<MediaItem> loadedItems = fileStore.getVideos();
             final MediaAdapter loadedAdapter = new MediaAdapter(loadedItems, GallerySelection.selectedPaths, s(), "Gallery", true, false, 1);
                    // s() is checked again after the read, and nothing is posted if it is null.
                    if(s() == null)
                        return;
             C1().runOnUiThread(new Runnable() {
                 @Override
                 public void run() {
                     items = loadedItems;
                     galleryAdapter = loadedAdapter;
                     paths.clear();
                     for (int i = 0; i < items.size(); i++)
                         paths.add(items.get(i).getPath());
                     // Two columns; view types 0 and 2 span both, every other type takes one cell,
                     // so a type 1 item sits beside another item.
                     GridLayoutManager layoutManager = new GridLayoutManager(s(), 2);
                     layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                         @Override
                         public int getSpanSize(int position) {
                             int viewType = galleryAdapter.getItemViewType(position);
                             return (viewType == 0 || viewType == 2) ? 2 : 1;
                         }
                     });
                     recyclerView.setLayoutManager(layoutManager);
                     recyclerView.setAdapter(galleryAdapter);
                     if (items.size() == 0)
                         emptyView.setVisibility(View.VISIBLE);
                     else
                         emptyView.setVisibility(View.GONE);
                     recyclerView.setVisibility(View.VISIBLE);
                     progressBar.setVisibility(View.GONE);
                     swipeRefresh.setRefreshing(false);
                 }
             });
            }
        };
        // Each call gets its own executor, so overlapping loads run side by side and each posts
        // its own UI update. Shut down after the task is handed over, so its thread ends with it.
        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(r);
        executor.shutdown();

    }

    /**
     * Selection is cleared first so no stale paths carry over into the rebuilt adapter.
     */
    @Override
    public void onRefresh() {
        clearSelection();
        loadItems();
    }

    @Override
    public void Q0() {
        super.Q0();
        // Cleared first so an old scroll state is never restored when the layout manager returns
        // none.
        savedState.clear();
        Parcelable recyclerViewState = null;
        if(recyclerView != null && recyclerView.getLayoutManager() != null){
            recyclerViewState = recyclerView.getLayoutManager().onSaveInstanceState();
        }
        if(recyclerViewState != null)
            savedState.putParcelable(recyclerStateKey,recyclerViewState);
    }

    @Override
    public void A0(Bundle savedInstanceState) {
        super.A0(savedInstanceState);
    }
}
