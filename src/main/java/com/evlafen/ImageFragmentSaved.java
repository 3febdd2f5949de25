/*
 * Shows scanned media in a two-column grid and lets the user open one item or select several.
 * Storage permission is checked first. Once it is granted, loadGallery scans on a background
 * thread and hands the items, adapter and parallel path list to the UI thread in one post. Later
 * resumes rescan through GalleryLoader, which replaces the grid only when the scan differs.
 * Selection state lives in the static GallerySelection fields shared with the action mode, and the
 * grid's scroll position is kept across instances in a static bundle.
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

public class ImageFragmentSaved extends Fragment implements SwipeRefreshLayout.OnRefreshListener{
    /**
     * Request code passed to requestPermissions and matched in onRequestPermissionsResult, so both
     * places must use the same value.
     */
    private final int permissionRequestCode = 124;
    RecyclerView recyclerView;
    /**
     * Static, so GallerySpanLookup reads it through the class and it outlives this fragment
     * instance. It is assigned only on the UI thread once a scan finishes.
     */
    public static MediaAdapter galleryAdapter;
    /**
     * Paths in the same order as items. The list is rebuilt after every scan and passed whole to
     * the viewer, so the viewer can page through the gallery.
     */
    ArrayList<String> paths = new ArrayList<>();
    SwipeRefreshLayout swipeRefresh;
    /**
     * Null until the first scan has been posted to the UI thread. GalleryLoader treats null as
     * meaning no load has finished yet.
     */
    List<MediaItem> items;
    View rootView;
    private Context context= s();
    private final String stateKey = "recycler_state";
    /**
     * Static, so the layout manager state saved in Q0 survives the fragment being recreated and
     * can be restored in V0.
     */
    private static Bundle savedState = new Bundle();

    /**
     * Last scroll state reported by the listener. Clicks and long clicks are ignored unless it is
     * idle, so touches made while the grid is moving do not act on an item.
     */
    int scrollState;

    ImageView emptyView;
    ProgressBar progressBar;
    MediaLoader mediaScanner;
    /**
     * Result of GalleryLoader's latest scan, compared with items so an unchanged gallery is not
     * redrawn.
     */
    List<MediaItem> loadedItems;

    private void loadGallery() {
        if (s() == null) {
            return;
        }

        // Only the progress bar shows while the scan runs; the UI post below brings the grid back.
        recyclerView.setVisibility(View.GONE);
        emptyView.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);

        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                // The scanner is created once and reused by later scans, including those run by
                // GalleryLoader.
                if(mediaScanner==null) {
                    mediaScanner = new MediaLoader(z());
                }
                // Set on the UI thread below, together with the grid and paths.
                final List<MediaItem> scannedItems = mediaScanner.loadItems();
                final MediaAdapter scannedAdapter = new MediaAdapter(scannedItems, GallerySelection.selectedPaths, s(), "Gallery", true, false, 0);

                // The scan and adapter were built off the UI thread. If s() is null by now,
                // nothing is posted.
                if(s()==null) {
                    return;
                }

                C1().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Items, adapter and paths change in the same UI-thread task, so the click
                        // handlers never pair one scan's list with another scan's adapter.
                        items = scannedItems;
                        galleryAdapter = scannedAdapter;
                        paths.clear();
                        for (int i = 0; i < items.size(); i++) {
                            paths.add(items.get(i).getPath());
                        }

                        // A new two-column manager is made for each load, and its span lookup
                        // reads galleryAdapter, which has just been replaced.
                        GridLayoutManager layoutManager = new GridLayoutManager(s(), 2);
                        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup(){
                            @Override
                            public int getSpanSize(int position) {
                                // View types 0 and 2 span the full row
                                switch (galleryAdapter.i(position)) {
                                    case 0:
                                        return 2;
                                    case 2:
                                        return 2;
                                    default:
                                        return 1;
                                }
                            }
                        });
                        recyclerView.setLayoutManager(layoutManager);
                        recyclerView.setAdapter(galleryAdapter);

                        if (items.size() == 0) {
                            emptyView.setVisibility(View.VISIBLE);
                        } else {
                            emptyView.setVisibility(View.GONE);
                        }

                        recyclerView.setVisibility(View.VISIBLE);
                        progressBar.setVisibility(View.GONE);
                        // Stops the pull-to-refresh spinner whether or not this load came from a
                        // refresh.
                        swipeRefresh.setRefreshing(false);
                    }
                });
            }
        };
        // Each load gets its own single-thread executor. Calling shutdown still lets the queued
        // scan finish, after which the thread ends.
        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(runnable);
        executor.shutdown();
    }

    public ImageFragmentSaved() {
    }

    @Override
    public void A0(Bundle savedInstanceState){
        super.A0(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment

        rootView =  inflater.inflate(R.layout.fragment_image, container, false);
        recyclerView = rootView.findViewById(R.id.recyclerView_image);
        progressBar = rootView.findViewById(R.id.progressBar1);

        // SWIPE TO REFRESH SHTUFF
        swipeRefresh = rootView.findViewById(R.id.activity_main);
        swipeRefresh.setOnRefreshListener(this);

        emptyView = rootView.findViewById(R.id.image_frag_empty);

        // Starts as idle so the first tap works before any scroll event arrives.
        scrollState = RecyclerView.SCROLL_STATE_IDLE;

        // When permission is missing, loading waits for onRequestPermissionsResult instead.
        if (checkStoragePermission()) {
            loadGallery();
        }

        GallerySelection.currentTab = 1;
        recyclerView.k(new RecyclerView.OnScrollListener(){
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                scrollState = newState;
                super.onScrollStateChanged(recyclerView, newState);
            }
        });

        recyclerView.j(new RecyclerItemClickListener(s(), recyclerView, new RecyclerItemClickListener.ClickCallback() {
            @Override
            public void onItemClick(View view, int position) {
                if(scrollState!=RecyclerView.SCROLL_STATE_IDLE) {
                    return;
                }
                // Adapter position 0 holds no item, so position p maps to items[p-1]. For example,
                // position 3 opens items[2], and position 0 is ignored.
                int index = position-1;
                if(index>=0  &&  items.size()>0) {
                    if (GallerySelection.selectionMode) {
                        toggleSelection(position);
                    } else {
                        String path = null;

                        // A position past the end falls back to the last item, so the viewer
                        // always receives a path.
                        if(index<items.size()) {
                            path = items.get(index).getPath();
                        }
                        else {
                            path = items.get(items.size()-1).getPath();
                        }
                        // The viewer gets the tapped path, the raw adapter position, activityType
                        // 1 and the full path list.
                        Bundle bundle = new Bundle();
                        bundle.putString("path",path);
                        bundle.putInt("position",position);
                        bundle.putInt("activityType",1);
                        bundle.putStringArrayList("pathoffiles",paths);

                        NavigationHelper.findController(view).navigate(R.id.imageViewFragment3, bundle);

                    }
                }
            }

            @Override
            public void onItemLongClick(View view, int position) {
                // These are set before the scroll check, so they are updated even when a long
                // press during scrolling is ignored.
                GallerySelection.currentTab = 1;
                GallerySelection.setContext(context);
                GallerySelection.setActivity(s());

                if(scrollState!=RecyclerView.SCROLL_STATE_IDLE) {
                    return;
                }

                // Entering selection mode drops any earlier selection, and an action mode is
                // started only when none is already running.
                if(!GallerySelection.selectionMode) {
                    GallerySelection.selectedPaths.clear();
                    GallerySelection.selectionMode = true;
                    if(GallerySelection.actionMode ==null)
                        GallerySelection.actionMode = C1().startActionMode(GallerySelection.actionModeCallback);
                }
                toggleSelection(position);

                if(galleryAdapter != null) {
                    galleryAdapter.l();
                }
            }
        }) );

        return rootView;
    }

    @Override
    public void I0() {
        super.I0();
        // Cleared here and set again in onAttach. checkStoragePermission and the long-click
        // handler both read it.
        this.context =null;
    }

    @Override
    public void Q0() {
        super.Q0();

        // Only the latest grid state is kept. If there is no layout manager, or it returns null,
        // the bundle stays empty.
        savedState.clear();
        Parcelable recyclerState = null;
        if(recyclerView!=null &&recyclerView.getLayoutManager()!=null) {
            recyclerState = recyclerView.getLayoutManager().d1();
        }

        if(recyclerState!=null) {
            savedState.putParcelable(stateKey, recyclerState);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case permissionRequestCode: {
                // The storage entry starts as granted and is replaced by the user's result
                // whenever the returned arrays include it.
                Map<String, Integer> perms = new HashMap<String, Integer>();
                // Initialize the map with the storage permission
                perms.put(Manifest.permission.WRITE_EXTERNAL_STORAGE, PackageManager.PERMISSION_GRANTED);
                // Fill with actual results from user
                for (int i = 0; i < permissions.length; i++)
                    perms.put(permissions[i], grantResults[i]);
                // Check the storage permission
                if (perms.get(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                    // Permission is now granted, so the load that onCreateView skipped runs here.
                    loadGallery();
                    Toast.makeText(z(), "onrequestpermissionresult called", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(z(), "Some Permission is Denied", Toast.LENGTH_SHORT).show();
                }
            }
            break;
        }
    }

    @Override
    public void V0() {
        super.V0();
        // Nothing is loaded or restored unless s0() holds.
        if(!s0()){
            return;
        }

        GallerySelection.currentTab = 1;
        if (checkStoragePermission()) {

            // The first load runs only when no adapter exists and the grid is showing. loadGallery
            // hides the grid, and galleryAdapter stays null until its UI post, so the check below
            // then fails. As a result, one resume never starts both loads.
            if(galleryAdapter==null)
            {
                if(recyclerView!=null && recyclerView.getVisibility()==View.VISIBLE) {
                    loadGallery();
                }
            }

            // Restores the scroll position saved in Q0 into the current layout manager.
            if(savedState!=null && recyclerView!=null && recyclerView.getLayoutManager()!=null) {
                Parcelable recyclerState = savedState.getParcelable(stateKey);
                if(recyclerState!=null) {
                    Objects.requireNonNull(recyclerView.getLayoutManager()).onRestoreInstanceState(recyclerState);
                }
            }

            // When an adapter is already in place, the rescan runs in GalleryLoader, which leaves
            // the grid untouched if the items are unchanged.
            if(galleryAdapter!=null) {
                if(recyclerView!=null && recyclerView.getVisibility()==View.VISIBLE) {
                    startBackgroundLoad();
                }
            }
        }
    }

    @Override
    public void u0(Bundle savedInstanceState) {
        super.u0(savedInstanceState);

        GallerySelection.currentTab = 1;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    /**
     * Applies the same guards GalleryLoader checks before each UI post. Each call gets its own
     * executor, which is shut down once the task is queued.
     */
    public void startBackgroundLoad() {
        if(s()==null) {
            return;
        }

        if(!s0()) {
            return;
        }

        GalleryLoader galleryLoader = new GalleryLoader(this);
        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(galleryLoader);
        executor.shutdown();
    }

    @TargetApi(16)
    public boolean checkStoragePermission()
    {
        // Runtime permission checks exist only from Android M on. Older versions grant permissions
        // at install, so this returns true.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if ((ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)) {
                // When a rationale is due, the request waits for the dialog's positive button;
                // otherwise it is made at once. Both paths return false, and loading continues in
                // onRequestPermissionsResult.
                if (ActivityCompat.shouldShowRequestPermissionRationale((Activity) context,Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.d(true);
                    builder.p("Permission necessary");
                    builder.h("Storage permission is necessary to access WhatsApp statuses!!!");
                    builder.l(android.R.string.yes, new DialogInterface.OnClickListener() {
                        @TargetApi(16)
                        public void onClick(DialogInterface dialogInterface, int i) {
                            requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, permissionRequestCode);
                        }
                    });
                    AlertDialog alert = builder.a();
                    alert.show();
                } else {
                    requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, permissionRequestCode);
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
     * Ends the action mode first, then resets the shared selection flag and list.
     */
    public void clearSelection() {
        if(GallerySelection.actionMode!=null) {
            GallerySelection.actionMode.finish();
        }
        GallerySelection.selectionMode = false;
        GallerySelection.selectedPaths.clear();
    }

    public void removeItem(String path) {
        if(this.items!=null && this.paths!=null) {
            // List.remove matches by equals, so the new MediaItem must compare equal to the stored
            // one for it to be removed. The same path is also dropped from paths to keep the two
            // lists parallel.
            this.items.remove(new MediaItem(path));
            this.paths.remove(path);

            if (galleryAdapter != null) {
                galleryAdapter.l();
            }

            // The empty view follows the list size after removal, just as it does after a scan.
            if (this.items.size() == 0) {
                emptyView.setVisibility(View.VISIBLE);
            } else {
                emptyView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onRefresh() {
        // The selection is dropped before rescanning so that selected paths from the old list are
        // not carried over.
        clearSelection();
        loadGallery();
    }

    public void toggleSelection(int position) {
        // Uses the same offset as the click handler: position p toggles items[p-1].
        int index = position-1;

        // Without a running action mode nothing changes, not even the title.
        if(GallerySelection.actionMode==null) {
            return;
        }

        if(index<items.size() && index>=0){
            if (GallerySelection.selectedPaths.contains(items.get(index).getPath())) {
                GallerySelection.selectedPaths.remove(items.get(index).getPath());
            } else {
                GallerySelection.selectedPaths.add(items.get(index).getPath());
            }
        }

        // Set action mode title on item selection
        if(GallerySelection.selectedPaths.size() > 0) {
            if(GallerySelection.selectedPaths.size() == 1) {
                // One selected path gives the title "1 Item", and three give "3 Items".
                GallerySelection.actionMode.setTitle(""+ GallerySelection.selectedPaths.size() +" Item");
            } else {
                GallerySelection.actionMode.setTitle(""+ GallerySelection.selectedPaths.size() +" Items");
            }
        } else {
            // Removing the last selected path ends selection mode together with the action mode.
            // For example, toggling off the only selected item brings the size to 0 and lands
            // here.
            GallerySelection.actionMode.finish();
            GallerySelection.selectionMode = false;
            GallerySelection.selectedPaths.clear();
        }
        if(galleryAdapter !=null) {
            galleryAdapter.l();
        }
    }

    /**
     * Notifies the adapter of a change and updates the empty view. galleryAdapter must already be
     * set whenever items is non-null.
     */
    public void refreshViews(){
        if(this.items!=null && this.paths!=null) {
            galleryAdapter.l();

            if (this.items.size() == 0) {
                emptyView.setVisibility(View.VISIBLE);
            } else {
                emptyView.setVisibility(View.GONE);
            }
        }
    }

}
