/*
 * Shows a two-column grid of media items, gated by a storage permission check and, on API 30 and
 * up, by a persisted URI grant recorded in preferences. Each load runs on a single-thread
 * executor: the loader builds the list and the adapter off the UI thread, then a UI-thread
 * runnable swaps them into the fields, rebuilds videoPaths and the layout manager, and switches
 * between the progress bar, the grid and the empty view. The adapter and savedState are static,
 * and selection lives in static GallerySelection fields, so every instance shares them. Q0 saves
 * the grid state and V0 restores it, then starts VideoLoadTask to pick up changes.
 */
package com.evlafen;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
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

import androidx.appcompat.app.AlertDialog;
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

import gallery.GallerySelection;
import gallery.MediaAdapter;
import gallery.MediaItem;
import gallery.MediaLoader;

public class VideoFragmentBusiness extends Fragment implements SwipeRefreshLayout.OnRefreshListener {
    /**
     * Static, so the adapter assigned by loadVideos or VideoLoadTask is shared by every instance
     * and read by both span-size lookups; it stays null until a load's UI-thread step has run.
     */
    public static MediaAdapter videoAdapter;
    /**
     * Holds the layout manager state under the key recycler_state across instances; Q0 clears and
     * refills it and V0 reads it back.
     */
    private static Bundle savedState = new Bundle();
    /**
     * Starts from s() in the constructor, is replaced in onAttach and set to null in I0;
     * isBusinessUriAccessible returns true whenever it is null.
     */
    public Context context;
    /**
     * Paths in the same order as videoList, rebuilt after each load so index i holds the path of
     * item i, and passed whole to the player screen.
     */
    ArrayList<String> videoPaths;
    MediaLoader mediaLoader;
    View rootView;
    RecyclerView recyclerView;
    ProgressBar progressBar;
    private final String recyclerStateKey = "recycler_state";
    /**
     * Ties each permission request to its result in onRequestPermissionsResult.
     */
    private final int permissionRequestCode = 124;
    SwipeRefreshLayout swipeRefreshLayout;
    /**
     * videoList is what the adapter shows and is replaced only on the UI thread; newVideoList is
     * the latest load that VideoLoadTask compares against it.
     */
    List<MediaItem> videoList;
    List<MediaItem> newVideoList;
    /**
     * Last RecyclerView scroll state; clicks and long clicks act only when it is 0, the idle
     * state.
     */
    int scrollState;
    ImageView emptyView;

    public VideoFragmentBusiness() {
        this.context = s();
        this.videoPaths = new ArrayList();
    }

    /**
     * Returns true only when loading can start now. On API 23 and up without the write-storage
     * grant it requests it, first showing a rationale dialog if the system asks for one, and
     * returns false so onRequestPermissionsResult starts the load later. With the grant it returns
     * true below API 30 and otherwise defers to isBusinessUriAccessible.
     */
    public boolean checkStoragePermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && ContextCompat.checkSelfPermission(this.context, "android.permission.WRITE_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale((Activity) this.context, "android.permission.WRITE_EXTERNAL_STORAGE")) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this.context);
                builder.d(true);
                builder.p("Permission necessary");
                builder.h("Storage permission is necessary to access WhatsApp statuses!!!");
                // The yes button repeats the same request so its result still reaches
                // onRequestPermissionsResult.
                builder.l(android.R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        VideoFragmentBusiness.this.requestPermissions(new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, VideoFragmentBusiness.this.permissionRequestCode);
                    }
                });
                builder.a().show();
            } else {
                requestPermissions(new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, this.permissionRequestCode);
            }
            return false;
        } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R || isBusinessUriAccessible()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Needs all three: a stored URI other than the default "no", a stored level of at least 0, and
     * a matching persisted grant; for example a stored URI with level -1 still gives false.
     */
    public boolean isBusinessUriAccessible() {
        // Returning early here also keeps hasBusinessUriPermission from reading a null context.
        if (this.context == null) {
            return true;
        }
        String uri = AppPreferences.getInstance().preferences.getString("uribusiness", "no");
        int uriLevel = AppPreferences.getInstance().preferences.getInt("urilevelbusiness", -1);
        boolean hasBusinessUriPermission = hasBusinessUriPermission();
        Objects.requireNonNull(uri);
        if (!uri.matches("no") && uriLevel >= 0 && hasBusinessUriPermission) {
            return true;
        }
        return false;
    }

    @Override
    public void u0(Bundle bundle) {
        super.u0(bundle);
        // GallerySelection is static and shared, so the selection type is set to 2 here and again
        // in onCreateView, V0 and each long click.
        GallerySelection.selectionType = 2;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The map starts with the write permission marked granted and each returned result
        // overwrites its entry, so the load runs unless the system reports that permission as
        // denied.
        if (requestCode == this.permissionRequestCode) {
            Map<String, Integer> perms = new HashMap<>();
            perms.put("android.permission.WRITE_EXTERNAL_STORAGE", PackageManager.PERMISSION_GRANTED);
            for (int i = 0; i < permissions.length; i++) {
                perms.put(permissions[i], grantResults[i]);
            }
            if (perms.get("android.permission.WRITE_EXTERNAL_STORAGE") == PackageManager.PERMISSION_GRANTED) {
                loadVideos();
            } else {
                Toast.makeText(z(), "Some Permission is Denied", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Does nothing when s() is null. Otherwise it hides the grid and the empty view, shows the
     * progress bar and runs the load on a new single-thread executor; shutdown still lets the
     * queued task finish.
     */
    private void loadVideos() {
        if (s() != null) {
            recyclerView.setVisibility(View.GONE);
            emptyView.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    // The loader is created once and reused by later loads and by VideoLoadTask.
                    if (VideoFragmentBusiness.this.mediaLoader == null) {
                        VideoFragmentBusiness.this.mediaLoader = new MediaLoader(VideoFragmentBusiness.this.z());
                    }
                    VideoFragmentBusiness videoFragment = VideoFragmentBusiness.this;
                    // Runs on the executor thread, so loading and adapter construction stay off
                    // the UI thread.
                    final List<MediaItem> loadedList = videoFragment.mediaLoader.loadItems();
                    final MediaAdapter loadedAdapter = new MediaAdapter(loadedList, GallerySelection.selectedPaths, VideoFragmentBusiness.this.s(), "Gallery", true, false, 1);
                    // The list and adapter are set on the UI thread below, so nothing is replaced
                    // and no view is touched when s() is null.
                    if (VideoFragmentBusiness.this.s() == null) {
                        return;
                    }
                    // The fields that views read and the views themselves change only on the UI
                    // thread.
                    VideoFragmentBusiness.this.C1().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            VideoFragmentBusiness.this.videoList = loadedList;
                            VideoFragmentBusiness.videoAdapter = loadedAdapter;
                            // Cleared and refilled in place, so index i of videoPaths always
                            // matches item i of the new videoList.
                            VideoFragmentBusiness.this.videoPaths.clear();
                            for (int index = 0; index < VideoFragmentBusiness.this.videoList.size(); index++) {
                                VideoFragmentBusiness videoFragment = VideoFragmentBusiness.this;
                                videoFragment.videoPaths.add(videoFragment.videoList.get(index).getPath());
                            }
                            // Two columns: the lookup gives view types 0 and 2 the full row and
                            // any other type one column, so types 0,1,1,1 lay out as one full row,
                            // then a pair, then a single item.
                            GridLayoutManager gridLayoutManager = new GridLayoutManager(VideoFragmentBusiness.this.s(), 2);
                            gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                                @Override
                                public int getSpanSize(int position) {
                                    int itemViewType = VideoFragmentBusiness.videoAdapter.i(position);
                                    return (itemViewType == 0 || itemViewType == 2) ? 2 : 1;
                                }
                            });
                            VideoFragmentBusiness.this.recyclerView.setLayoutManager(gridLayoutManager);
                            VideoFragmentBusiness.this.recyclerView.setAdapter(VideoFragmentBusiness.videoAdapter);
                            // An empty load shows the empty view while the grid stays visible with
                            // no items.
                            if (VideoFragmentBusiness.this.videoList.size() == 0) {
                                VideoFragmentBusiness.this.emptyView.setVisibility(View.VISIBLE);
                            } else {
                                VideoFragmentBusiness.this.emptyView.setVisibility(View.GONE);
                            }
                            VideoFragmentBusiness.this.recyclerView.setVisibility(View.VISIBLE);
                            VideoFragmentBusiness.this.progressBar.setVisibility(View.GONE);
                            // Also ends the spinner of a swipe refresh started through onRefresh.
                            VideoFragmentBusiness.this.swipeRefreshLayout.setRefreshing(false);
                        }
                    });
                }
            };
            ExecutorService executor = Executors.newSingleThreadExecutor();
            executor.execute(runnable);
            executor.shutdown();
        }
    }

    @Override
    public void A0(Bundle bundle) {
        super.A0(bundle);
    }

    /**
     * Binds the views, gives the shared selection its context and s(), and loads at once only if
     * checkStoragePermission passes; otherwise the load waits for the permission result. The
     * listeners are added after the load starts, but the grid is filled by a UI-thread post that
     * cannot run before this method returns.
     */
    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        this.rootView = layoutInflater.inflate(R.layout.fragment_gallery, viewGroup, false);
        this.recyclerView = this.rootView.findViewById(R.id.recyclerView_video);
        this.progressBar = this.rootView.findViewById(R.id.progressBar1);
        this.swipeRefreshLayout = this.rootView.findViewById(R.id.activity_main);
        this.swipeRefreshLayout.setOnRefreshListener(this);
        this.emptyView = this.rootView.findViewById(R.id.video_frag_empty);
        GallerySelection.setContext(this.context);
        GallerySelection.setActivity(s());
        // Starts idle so the first tap is accepted.
        this.scrollState = 0;
        if (checkStoragePermission()) {
            loadVideos();
        }
        // Records each scroll state change so taps during a drag or fling are ignored.
        this.recyclerView.k(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                VideoFragmentBusiness.this.scrollState = newState;
                super.onScrollStateChanged(recyclerView, newState);
            }
        });
        GallerySelection.selectionType = 2;
        this.recyclerView.j(new RecyclerItemClickListener(s(), this.recyclerView, new RecyclerItemClickListener.ClickCallback() {
            @Override
            public void onItemClick(View view, int position) {
                VideoFragmentBusiness videoFragment = VideoFragmentBusiness.this;
                // Position 0 is never opened; position p opens videoList item p - 1, the same
                // offset toggleSelection uses.
                if (videoFragment.scrollState == 0 && position > 0 && videoFragment.videoList.size() > 0) {
                    if (GallerySelection.isSelecting) {
                        VideoFragmentBusiness.this.toggleSelection(position);
                        return;
                    }
                    // Positions past the end are clamped: with 5 items, positions 5 and 6 both
                    // open item index 4.
                    String path = VideoFragmentBusiness.this.videoList.get(position <= VideoFragmentBusiness.this.videoList.size() ? position - 1 : VideoFragmentBusiness.this.videoList.size() - 1).getPath();
                    Bundle bundle = new Bundle();
                    bundle.putString("path", path);
                    bundle.putInt("position", position);
                    bundle.putInt("activityType", 0);
                    // The player gets the raw adapter position together with the full path list.
                    bundle.putStringArrayList("pathoffiles", VideoFragmentBusiness.this.videoPaths);
                    NavigationHelper.findController(view).navigate(R.id.videoPlayerFragment2, bundle);
                }
            }

            @Override
            public void onItemLongClick(View view, int position) {
                // Points the shared static selection at this fragment before using it.
                GallerySelection.selectionType = 2;
                GallerySelection.setContext(VideoFragmentBusiness.this.context);
                GallerySelection.setActivity(VideoFragmentBusiness.this.s());
                VideoFragmentBusiness videoFragment = VideoFragmentBusiness.this;
                if (videoFragment.scrollState == 0) {
                    // Entering selection mode clears old selections and starts the action mode
                    // only if none exists, then the pressed item is toggled and l() is called on
                    // the adapter.
                    if (!GallerySelection.isSelecting) {
                        GallerySelection.selectedPaths.clear();
                        GallerySelection.isSelecting = true;
                        if (GallerySelection.actionMode == null) {
                            GallerySelection.actionMode = videoFragment.C1().startActionMode(GallerySelection.actionModeCallback);
                        }
                    }
                    VideoFragmentBusiness.this.toggleSelection(position);
                    RecyclerView.Adapter adapter = VideoFragmentBusiness.videoAdapter;
                    if (adapter != null) {
                        adapter.l();
                    }
                }
            }
        }));
        return this.rootView;
    }

    @Override
    public void I0() {
        super.I0();
        // After this, isBusinessUriAccessible returns true without checking grants.
        this.context = null;
    }

    @Override
    public void Q0() {
        super.Q0();
        savedState.clear();
        RecyclerView recyclerView = this.recyclerView;
        // Stores the value d1() returns; with no grid or layout manager nothing is stored, so V0
        // restores nothing.
        Parcelable parcelable = (recyclerView == null || recyclerView.getLayoutManager() == null) ? null : this.recyclerView.getLayoutManager().d1();
        if (parcelable != null) {
            savedState.putParcelable("recycler_state", parcelable);
        }
    }

    @Override
    public void onRefresh() {
        // Selection is cleared first because loadVideos builds the new adapter from the shared
        // selectedPaths.
        clearSelection();
        loadVideos();
    }

    @Override
    public void V0() {
        super.V0();
        // Acts only when s0() is true and the permission check passes. With no adapter and a
        // visible grid it runs a full load; with an adapter it starts VideoLoadTask, which
        // rebuilds only when the list changed. Both load branches never run in one call:
        // loadVideos hides the grid at once and the adapter stays null until its UI step.
        if (s0()) {
            GallerySelection.selectionType = 2;
            if (checkStoragePermission()) {
                if (videoAdapter == null) {
                    RecyclerView recyclerView = this.recyclerView;
                    if (recyclerView != null && recyclerView.getVisibility() == View.VISIBLE) {
                        loadVideos();
                    }
                }
                if (savedState != null) {
                    RecyclerView recyclerView2 = this.recyclerView;
                    if (recyclerView2 != null && recyclerView2.getLayoutManager() != null) {
                        // Applies the state Q0 saved to the current layout manager.
                        Parcelable parcelable = savedState.getParcelable("recycler_state");
                        if (parcelable != null) {
                            RecyclerView.LayoutManager layoutManager = this.recyclerView.getLayoutManager();
                            Objects.requireNonNull(layoutManager);
                            layoutManager.onRestoreInstanceState(parcelable);
                        }
                    }
                }
                if (videoAdapter != null) {
                    RecyclerView recyclerView3 = this.recyclerView;
                    if (recyclerView3 != null && recyclerView3.getVisibility() == View.VISIBLE) {
                        reloadVideosAsync();
                    }
                }
            }
        }
    }

    @Override
    public void onAttach(Context context2) {
        super.onAttach(context2);
        this.context = context2;
    }

    /**
     * Scans the persisted URI grants as strings, where %2F is an encoded slash: a URI ending in
     * Android%2Fmedia counts, as does one containing one specific package folder below it, and
     * grants without Android%2Fmedia never count. Needs a non-null context.
     */
    public boolean hasBusinessUriPermission() {
        for (UriPermission uriPermission : this.context.getContentResolver().getPersistedUriPermissions()) {
            if (uriPermission.getUri().toString().contains("Android%2Fmedia")) {
                if (uriPermission.getUri().toString().endsWith("Android%2Fmedia")) {
                    return true;
                }
                if (uriPermission.getUri().toString().contains("Android%2Fmedia%2Fcom.whatsapp.w4b")) {
                    return true;
                }
            }
        }
        return false;
    }

    public void clearSelection() {
        if (GallerySelection.actionMode != null) {
            GallerySelection.actionMode.finish();
        }
        // Resets the shared flag and paths whether or not an action mode was running.
        GallerySelection.isSelecting = false;
        GallerySelection.selectedPaths.clear();
    }

    public void removeVideo(String str) {
        ArrayList<String> arrayList;
        List<MediaItem> list = this.videoList;
        if (list != null && (arrayList = this.videoPaths) != null) {
            // Removal goes through MediaItem's equals with a new item built from the path; nothing
            // happens until a load has set videoList.
            list.remove(new MediaItem(str));
            this.videoPaths.remove(str);
            RecyclerView.Adapter adapter = videoAdapter;
            if (adapter != null) {
                adapter.l();
            }
            if (this.videoList.size() == 0) {
                this.emptyView.setVisibility(View.VISIBLE);
            } else {
                this.emptyView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Position p maps to videoList item p - 1, and an index outside the list changes nothing. It
     * acts only while an action mode exists. The title counts selected paths, for example "1 Item"
     * or "3 Items"; when the count drops to 0 it finishes the mode and clears the selection.
     */
    public void toggleSelection(int position) {
        int index = position - 1;
        if (GallerySelection.actionMode != null) {
            if (index < this.videoList.size() && index >= 0) {
                if (GallerySelection.selectedPaths.contains(this.videoList.get(index).getPath())) {
                    GallerySelection.selectedPaths.remove(this.videoList.get(index).getPath());
                } else {
                    GallerySelection.selectedPaths.add(this.videoList.get(index).getPath());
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
                GallerySelection.isSelecting = false;
                GallerySelection.selectedPaths.clear();
            }
            RecyclerView.Adapter adapter = videoAdapter;
            if (adapter != null) {
                adapter.l();
            }
        }
    }

    public void refreshList() {
        List<MediaItem> list = this.videoList;
        if (list != null) {
            ArrayList<String> arrayList = this.videoPaths;
            if (arrayList != null) {
                // Relies on videoAdapter being set whenever videoList is, which holds after a load
                // because both are assigned in the same UI-thread step.
                videoAdapter.l();
                if (this.videoList.size() == 0) {
                    this.emptyView.setVisibility(View.VISIBLE);
                } else {
                    this.emptyView.setVisibility(View.GONE);
                }
            }
        }
    }

    public void reloadVideosAsync() {
        // Runs VideoLoadTask on its own single-thread executor only while s() is non-null and s0()
        // is true; shutdown lets that one task finish.
        if (s() != null && s0()) {
            ExecutorService executor = Executors.newSingleThreadExecutor();
            executor.execute(new VideoLoadTask(this));
            executor.shutdown();
        }
    }
}
