/*
 * Shows a two-column grid of media items loaded by MediaLoader, allowed only with the
 * write-storage permission and, on Android R and later, also a saved URI preference plus a
 * persisted URI grant under Android/media. loadMedia and ReloadTask both load the list and build
 * its adapter on a worker thread, then publish mediaItems, filePaths and the static galleryAdapter
 * only on the UI thread. Taps open the viewer with the tapped path and all paths, while long
 * presses enter the shared GallerySelection selection mode, whose selectedPaths every adapter
 * receives. The grid's layout state is kept in a static Bundle that Q0 fills and V0 reads back.
 */
package com.evlafen;

import android.Manifest;
import android.annotation.TargetApi;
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

import preferences.AppPreferences;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import navigation.NavigationHelper;

import media.MediaAdapter;
import media.GallerySelection;
import media.MediaItem;
import media.MediaLoader;

public class ImageFragmentBusiness extends Fragment implements SwipeRefreshLayout.OnRefreshListener {
    /**
     * Static, so the saved layout state is shared by every instance and outlives any one fragment
     * object; Q0 clears and refills it, and V0 reads it back.
     */
    private static Bundle savedState;
    /**
     * Request code passed to requestPermissions; U0 acts only on results carrying this value.
     */
    private final int permissionRequestCode = 124;
    /**
     * Public and static so ReloadTask and ReloadSpanSizeLookup can read and replace it; it is
     * assigned only on the UI thread, and V0 uses null to choose between a first load and a
     * reload.
     */
    public static MediaAdapter galleryAdapter;
    /**
     * Last state reported by the scroll listener; clicks and long presses are ignored unless it
     * equals SCROLL_STATE_IDLE.
     */
    int scrollState;
    RecyclerView recyclerView;
    ImageView emptyImage;
    SwipeRefreshLayout swipeRefresh;
    /**
     * Paths of mediaItems in the same order, rebuilt whenever mediaItems is replaced and passed to
     * the viewer on a tap.
     */
    ArrayList<String> filePaths = new ArrayList<>();
    /**
     * Assigned in x0 and set to null in I0; hasSavedUriAccess treats null as a pass.
     */
    private Context context;
    View rootView;
    private final String recyclerStateKey = "recycler_state";
    /**
     * List currently shown in the grid; adapter position p maps to index p - 1, so position 1 is
     * the first item.
     */
    List<MediaItem> mediaItems;
    /**
     * Filled by ReloadTask and compared with mediaItems before any swap.
     */
    List<MediaItem> newItems;
    ProgressBar progressBar;
    /**
     * Created lazily on the first load and then reused by later loads and by ReloadTask.
     */
    MediaLoader mediaLoader;

    static {
        savedState = new Bundle();
    }

    public ImageFragmentBusiness() {
        context = s();
    }

    @Override
    public void u0(Bundle savedInstanceState) {
        super.u0(savedInstanceState);
        // Sets the shared GallerySelection mode to 2, the same value written again in E0, V0 and
        // on long press.
        GallerySelection.mode = 2;
    }

    @Override
    public View E0(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_image, container, false);
        recyclerView = rootView.findViewById(R.id.recyclerView_image);
        progressBar = rootView.findViewById(R.id.progressBar1);
        swipeRefresh = rootView.findViewById(R.id.activity_main);
        swipeRefresh.setOnRefreshListener(this); // Set the refresh listener
        emptyImage = rootView.findViewById(R.id.image_frag_empty);

        // Starts as idle so taps work before any scroll event arrives.
        scrollState = 0;

        // Media loads here only when every required grant is already present; otherwise
        // checkStoragePermission may start a request, and a grant then makes U0 call loadMedia.
        if (checkStoragePermission()) {
            loadMedia();
        }


        GallerySelection.mode = 2;

        recyclerView.k(new RecyclerView.OnScrollListener() {
            @Override
            public void a(RecyclerView recyclerView, int newState) {
                scrollState = newState;

                super.a(recyclerView, newState);
            }
        });

        recyclerView.j(new RecyclerItemClickListener(s(), recyclerView, new RecyclerItemClickListener.ClickCallback() {
            @Override
            public void onItemClick(View view, int position) {
                // check if scrolling
                if (scrollState == RecyclerView.SCROLL_STATE_IDLE) {
                    // Position 0 is never treated as an item, and taps do nothing while the list
                    // is empty.
                    if (position > 0 && mediaItems.size() > 0) {
                        if (GallerySelection.selectionMode) {
                            // toggle selection if in selection mode
                            toggleSelection(position);
                        } else {
                            // open image viewer otherwise
                            String path;
                            // Positions past the end use the last item; for example, with 5 items
                            // a tap at position 6 opens index 4, while position 3 opens index 2.
                            if (position > mediaItems.size()) {
                                path = mediaItems.get(mediaItems.size() - 1).getPath();
                            } else {
                                path = mediaItems.get(position - 1).getPath();
                            }

                            Bundle bundle = new Bundle();
                            bundle.putString("path", path);
                            // The adapter position, not the list index, is sent along with the
                            // path.
                            bundle.putInt("position", position);
                            bundle.putInt("activityType", 0);
                            bundle.putStringArrayList("pathoffiles", filePaths);

                            NavigationHelper.findController(view).navigate(R.id.imageViewFragment2, bundle);
                        }
                    }
                }
            }


            @Override
            public void onItemLongClick(View view, int position) {
                GallerySelection.mode = 2;
                // GallerySelection gets the context and activity even when the press is then
                // ignored because the list is scrolling.
                GallerySelection.setContext(context);
                GallerySelection.setActivity(s());


                // check if scrolling
                if (scrollState == RecyclerView.SCROLL_STATE_IDLE) {

                    // as we have long clicked, select the item
                    if (!GallerySelection.selectionMode) {
                        // Entering selection mode starts from an empty set, so paths from an
                        // earlier selection don't carry over.
                        GallerySelection.selectedPaths.clear();
                        GallerySelection.selectionMode = true;
                        // An action mode is started only if none exists, so repeated long presses
                        // reuse it.
                        if (GallerySelection.actionMode == null) {
                            GallerySelection.actionMode = C1().startActionMode(GallerySelection.actionModeCallback);
                        }
                    }
                    // toggleSelection returns early when there is no action mode, so if
                    // startActionMode gave null the item stays unselected.
                    toggleSelection(position);
                    // reload the adapter to show selected state
                    if(galleryAdapter!=null) {
                        galleryAdapter.l();
                    }

                }
            }
        }));

        return rootView;
    }

    @Override
    public void x0(Context context) {
        super.x0(context);
        // Keeps the passed context for the permission checks and for GallerySelection.
        this.context = context;

    }

    @Override
    public void I0() {
        super.I0();
        // After this, hasSavedUriAccess sees null and returns true.
        context = null;
    }

    @Override
    public void A0(Bundle savedInstanceState) {
        super.A0(savedInstanceState);

    }

    @Override
    public void Q0() {
        super.Q0();

        // Cleared first so a missing layout manager leaves no stale state for V0 to restore.
        savedState.clear();
        Parcelable recyclerState = null;
        if (recyclerView != null && recyclerView.getLayoutManager() != null) {
            // The Parcelable stored here is what V0 later passes to onRestoreInstanceState.
            recyclerState = recyclerView.getLayoutManager().d1();
        }
        if (recyclerState != null) {
            savedState.putParcelable(recyclerStateKey, recyclerState);
        }
    }

    @Override
    public void U0(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == permissionRequestCode) {
            Map<String, Integer> perms = new HashMap<>();
            // Pre-seeded as granted, so a result that doesn't mention WRITE_EXTERNAL_STORAGE counts
            // as a grant. Only an explicit denial in grantResults fails the check.
            perms.put(Manifest.permission.WRITE_EXTERNAL_STORAGE, PackageManager.PERMISSION_GRANTED);
            // grantResults is read in step with permissions; a later entry for the same name
            // overwrites an earlier one.
            for (int i = 0; i < permissions.length; i++) {
                perms.put(permissions[i], grantResults[i]);
            }
            // Other permissions in the result don't affect the outcome; only the write-storage
            // entry is checked.
            if (perms.get(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                loadMedia();
                Toast.makeText(z(), "onrequestpermissionresult called", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(z(), "Some Permission is Denied", Toast.LENGTH_SHORT).show();
            }
        }
    }

    private void loadMedia() {
        // Nothing happens when s() returns null: no spinner is shown and no load starts.
        if (s() != null) {
            recyclerView.setVisibility(View.GONE);
            emptyImage.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
            // Use executor to move the task off the UI thread
            ExecutorService executor = Executors.newSingleThreadExecutor();

            Runnable mediaLoad = new Runnable() {
                @Override
                public void run() {
                    // The new list and adapter are built on this worker thread. mediaItems,
                    // galleryAdapter and the views are set only inside the runnable posted with
                    // runOnUiThread.
                    if (null == mediaLoader) {
                        mediaLoader = new MediaLoader(z());
                    }

                    // Blocking load on the worker thread; its result fully replaces mediaItems in
                    // the UI step.
                    final List<MediaItem> loadedItems = mediaLoader.loadItems();


                    final MediaAdapter loadedAdapter = new MediaAdapter(loadedItems, GallerySelection.selectedPaths, s(), "Gallery", true, false, 0);


                    if (s() == null) {
                        // we can't update the UI
                        return;
                    }

                    // Update the UI on the main thread
                    C1().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mediaItems = loadedItems;
                            galleryAdapter = loadedAdapter;

                            // Rebuilt from scratch so filePaths matches mediaItems index for
                            // index.
                            filePaths.clear();
                            // Update the UI
                            for (int i = 0; i < mediaItems.size(); i++) {
                                filePaths.add(mediaItems.get(i).getPath());
                            }
                            // A new two-span layout manager is made on each load, so the scroll
                            // position starts over unless V0 restores saved state afterwards.
                            GridLayoutManager mGridLayoutManager = new GridLayoutManager(s(), 2);
                            mGridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                                @Override
                                public int f(int position) {
                                    // For example, with 2 spans an item of type 1 takes one span
                                    // and shares its row with the next such item.
                                    int type = galleryAdapter.i(position);
                                    // view types 0 and 2 span the full row
                                    if (type == 0 || type == 2) {
                                        return 2;
                                    } else {
                                        return 1;
                                    }
                                }
                            });
                            recyclerView.setLayoutManager(mGridLayoutManager);
                            recyclerView.setAdapter(galleryAdapter);

                            // An empty result shows the placeholder image, and the empty grid is
                            // made visible as well.
                            if (mediaItems.size() == 0) {
                                emptyImage.setVisibility(View.VISIBLE);
                            } else {
                                emptyImage.setVisibility(View.GONE);
                            }

                            recyclerView.setVisibility(View.VISIBLE);
                            progressBar.setVisibility(View.GONE);
                            // Stops the pull-to-refresh indicator whether or not a refresh started
                            // this load.
                            swipeRefresh.setRefreshing(false);

                        }
                    });


                }
            };
            executor.execute(mediaLoad);
            // shutdown lets the task already submitted finish, then lets the worker thread end.
            executor.shutdown();
        }
    }

    @Override
    public void g() {
        // Any selection and its action mode end before the list is rebuilt.
        clearSelection();
        // Reload the data
        loadMedia();
    }

    public boolean hasSavedUriAccess()
    {
        // Without a context no persisted grants can be read, so the check passes.
        if(context==null) {
            return true;
        }

        // Missing keys fall back to "no" and -1, and either one alone makes the check fail below.
        String uribus= AppPreferences.getInstance().sharedPreferences.getString("uribusiness","no");
        int uriBusLevel= AppPreferences.getInstance().sharedPreferences.getInt("urilevelbusiness",-1);
        boolean whatsappwithpermission = hasWhatsAppMediaAccess();
        Objects.requireNonNull(uribus);

        // matches requires the whole stored string to equal no; true comes back only when the
        // string is not no, the level is 0 or more, and a media grant exists.
        if(uribus.matches("no") || uriBusLevel<0 || !whatsappwithpermission)
        {
            return false;
        }
        else {
            return true;
        }

    }
    public void reloadMedia() {

        // Runs only when s() is non-null and s0() is true; ReloadTask checks both again before
        // touching the UI.
        if ((s() != null) && (s0())) {
            // ReloadTask rebuilds the grid only when the freshly loaded list differs from
            // mediaItems.
            Runnable mediaReload = new ReloadTask(ImageFragmentBusiness.this);
            // Use executor to move the task off the UI thread
            ExecutorService executor = Executors.newSingleThreadExecutor();


            executor.execute(mediaReload);
            executor.shutdown();

        }
    }

    @Override
    public void V0() {
        super.V0();
        // Stops early when s0() is false, before any permission check or load.
        if (!s0()) {
            return;
        }

        GallerySelection.mode = 2;


        // checkStoragePermission may show a dialog or a system request each time it fails here.
        if (checkStoragePermission()) {

            // galleryAdapter changes only in later UI-thread work, so within one call at most one
            // of this load branch and the reload branch below runs.
            if (galleryAdapter == null) {
                if (recyclerView != null) {
                    // A hidden grid, as while a load shows its spinner, skips this, so a second
                    // load doesn't start.
                    if(recyclerView.getVisibility()==View.VISIBLE) {
                        loadMedia();
                    }
                }
            }

            if(savedState!=null) {
                if (recyclerView != null && recyclerView.getLayoutManager() != null) {
                    Parcelable recyclerState = savedState.getParcelable(recyclerStateKey);
                    if (recyclerState != null) {
                        Objects.requireNonNull(recyclerView.getLayoutManager()).onRestoreInstanceState(recyclerState);

                    }
                }
            }

            if (galleryAdapter != null) {
                if (recyclerView != null) {
                    if(recyclerView.getVisibility()==View.VISIBLE) {
                        reloadMedia();
                    }
                }
            }


        }

    }



    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public boolean checkStoragePermission() {
        // Both flags start true, so below Android 6.0 the method returns true without any check.
        boolean storagePermissionGranted = true;
        boolean uriPermissionGranted=true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {//Android is 6.0 or higher
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                storagePermissionGranted = false;
                // When a rationale should be shown, the request waits for the dialog's button;
                // otherwise it is sent at once. Either way this call returns false, and the result
                // reaches U0.
                if (ActivityCompat.shouldShowRequestPermissionRationale((Activity) context, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.d(true);
                    builder.p("Permission necessary");
                    builder.h("Storage permission is necessary to access WhatsApp statuses!!!");
                    builder.l(android.R.string.yes, new DialogInterface.OnClickListener() {
                        @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
                        public void onClick(DialogInterface dialogInterface, int i) {
                            requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, permissionRequestCode);
                        }
                    });

                    builder.a().show();
                } else {
                    requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, permissionRequestCode);
                }
            }

        }

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.R ) {



            // The URI check runs only when storage permission is present, since the result is
            // false anyway without it.
            if(storagePermissionGranted && !hasSavedUriAccess())
            {
                uriPermissionGranted=false;
            }

        }



        return storagePermissionGranted && uriPermissionGranted;

    }

    public boolean hasWhatsAppMediaAccess() {
        boolean hasAccess = false;
        // Looks through the app's persisted URI grants for one under the encoded Android%2Fmedia
        // path.
        List<UriPermission> list = context.getContentResolver().getPersistedUriPermissions();
        for(UriPermission permission : list) {
            if(permission.getUri().toString().contains("Android%2Fmedia")){
                // Access counts for the media root itself or for a URI containing the w4b package
                // folder; other media subfolders don't count.
                if (permission.getUri().toString().endsWith("Android%2Fmedia")) {
                    hasAccess = true;
                    break;
                } else if (permission.getUri().toString().contains("Android%2Fmedia%2Fcom.whatsapp.w4b")) {
                    hasAccess = true;
                    break;
                }
            }
        }

        return hasAccess;
    }

    public void clearSelection() {

        // The action mode is finished first, and the flag and set are reset even when no action
        // mode exists.
        if (GallerySelection.actionMode != null) {
            GallerySelection.actionMode.finish();
        }
        GallerySelection.selectionMode = false;
        GallerySelection.selectedPaths.clear();
    }

    public void removeItem(String item) {

        if (mediaItems != null && filePaths != null) {

            // Removal from mediaItems depends on MediaItem equality matching an item built from
            // the path alone, while filePaths removes by string.
            mediaItems.remove(new MediaItem(item));
            filePaths.remove(item);

            if (galleryAdapter != null) {
                galleryAdapter.l();
            }

            if (mediaItems.size() == 0) {
                emptyImage.setVisibility(View.VISIBLE);
            } else {
                emptyImage.setVisibility(View.GONE);
            }
        }
    }

    public void toggleSelection(int position) {

        // Converts the adapter position to a list index; for example, position 1 toggles index 0,
        // and an index out of range changes nothing but still updates the title.
        position = position - 1;
        if (GallerySelection.actionMode == null) {
            return;
        }

        if (position < mediaItems.size() && position >= 0) {
            if (GallerySelection.selectedPaths.contains(mediaItems.get(position).getPath())) {
                GallerySelection.selectedPaths.remove(mediaItems.get(position).getPath());
            } else {
                GallerySelection.selectedPaths.add(mediaItems.get(position).getPath());
            }
        }

        // Titles read 1 Item or, for example, 3 Items; an empty set ends selection mode entirely.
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
        if (galleryAdapter != null) {
            galleryAdapter.l();
        }
    }

    public void refreshList() {
        if (mediaItems != null && filePaths != null) {
            // Only redraws and updates the placeholder; it does not load anything from
            // MediaLoader.
            galleryAdapter.l();
            if (mediaItems.size() == 0) {
                emptyImage.setVisibility(View.VISIBLE);
            } else {
                emptyImage.setVisibility(View.GONE);
            }
        }
    }
}
