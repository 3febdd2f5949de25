/*
 * Shows the results of StatusFileFinder.loadBusinessImageStatuses in a two-column grid, reusing
 * the fragment_image layout and its recyclerView_image list. A tap opens the item in
 * ImageViewActivity with the full path list, and a long press starts multi-selection kept in the
 * static StatusSelection. Loading waits for checkStoragePermission() and is triggered from
 * onCreateView, onResume or the permission callback; each load swaps items, imagePaths and the
 * static imageAdapter at once. A static savedState bundle keeps the grid's scroll position from
 * onPause to onResume, where it is reapplied after the reload.
 */
package com.evlafen;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * Grid built from loadBusinessImageStatuses. Selection lives in the static StatusSelection, also
 * used by ImageListFragment, so this class sets mediaType to 2 on creation, on long press and in
 * onActivityCreated(Bundle) and onResume() before acting.
 */
public class VideoListFragment extends Fragment {

    /**
     * Matched in onRequestPermissionsResult to recognise the answer to this fragment's own storage
     * request.
     */
    private final int permissionRequestCode = 124;
    /**
     * Written only by loadImages; adapter position p shows items[p - 1].
     */
    private List<MediaItem> items;
    /**
     * Paths of items in list order, refilled on each load and passed to ImageViewActivity as
     * "pathoffiles".
     */
    ArrayList<String> imagePaths = new ArrayList<>();
    /**
     * Static and replaced by every load, so all instances share the latest adapter; null until a
     * load has run.
     */
    public static StatusAdapter imageAdapter;
    private StatusFileFinder loader;
    View rootView;
    ImageView emptyView;
    /**
     * Latest scroll state from the listener; taps and long presses act only when it is
     * SCROLL_STATE_IDLE.
     */
    int scrollState;
    private RecyclerView recyclerView;
    /**
     * Holds the attached activity between onAttach and onDetach; checkStoragePermission casts it
     * to Activity.
     */
    private Context context = getActivity();
    /**
     * Key for the layout manager state inside savedState.
     */
    private final String recyclerStateKey = "recycler_state";
    /**
     * Static, so the saved scroll state outlives this instance and is shared by every
     * VideoListFragment; onPause() writes it and onResume() reads it.
     */
    private static Bundle savedState = new Bundle();

    /**
     * Rebuilds the list and installs a new adapter and layout manager on every call, so any scroll
     * position is lost; onResume() restores it only after this has run.
     */
    private void loadImages() {

        items = new ArrayList<>();
        loader = new StatusFileFinder(getContext());
        // Result of the scan replaces the list; the empty view is visible only when no entries
        // come back.
        items = loader.loadBusinessImageStatuses();

        if(items.size()==0){
            emptyView.setVisibility(View.VISIBLE);
        }else{
            emptyView.setVisibility(View.GONE);
        }

        Log.d("VideoList", "Count:" + items.size());
        // Uses the shared StatusSelection.selectedPaths, so the adapter and toggleSelection work
        // on one selection list.
        imageAdapter = new StatusAdapter(items, StatusSelection.selectedPaths, getActivity(), "Gallery", true, false,0);

        // Cleared before refilling so repeated loads do not duplicate paths.
        imagePaths.clear();
        for (int i = 0; i < items.size(); i++) {
            imagePaths.add(items.get(i).getPath());
        }

        // Two columns: view types 0 and 2 span both, type 1 and unknown types take one, so a
        // type-2 item fills its row and type-1 items pair up.
        GridLayoutManager mLayoutManager = new GridLayoutManager(getActivity(), 2);
        mLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Looks up the static imageAdapter each time, which is the one this load installs
                // below.
                switch (imageAdapter.getItemViewType(position)) {
                    case 0:
                        return 2;
                    case 1:
                        return 1;
                    case 2:
                        return 2;
                    default:
                        return 1;
                }
            }
        });
        recyclerView.setLayoutManager(mLayoutManager);

        recyclerView.setAdapter(imageAdapter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Not attached here; the fragment framework places the returned view in container.
        rootView = inflater
                .inflate(R.layout.fragment_image, container, false);
        recyclerView = rootView.findViewById(R.id.recyclerView_image);
        emptyView = rootView.findViewById(R.id.image_frag_empty);

        // Idle at start so the first tap is handled before any scroll callback.
        scrollState = 0;
        // If permission is still missing, the grid stays empty until the permission callback or a
        // later onResume loads it.
        if (checkStoragePermission()) {
            loadImages();
        }
        StatusSelection.mediaType = 2;

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {

                // Stored for the click handlers below, which ignore taps while the list is
                // dragging or settling.
                scrollState = newState;
                Log.v("onScrollStateChanged", "" + newState);

                super.onScrollStateChanged(recyclerView, newState);
            }
        });

        recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(getActivity(), recyclerView, new RecyclerItemClickListener.OnItemClickListener() {

            @Override
            public void onItemClick(View view, int position) {

                if (scrollState == RecyclerView.SCROLL_STATE_IDLE) {

                    // While selecting, a tap toggles the item rather than opening it.
                    if (StatusSelection.selectionMode) {
                        toggleSelection(position);
                    } else {

                        // Shifts adapter position to list index, e.g. a tap at position 2 opens
                        // items[1].
                        String path = items.get(position - 1).getPath();
                        Intent i = new Intent(getActivity(), ImageViewActivity.class);
                        i.putExtra("path", path);
                        i.putStringArrayListExtra("pathoffiles", imagePaths);
                        // This extra carries the adapter position, one more than the path's index
                        // in pathoffiles.
                        i.putExtra("position", position);
                        i.putExtra("activityType", 0);

                        // Throws if the fragment has lost its activity.
                        Objects.requireNonNull(getActivity()).startActivity(i);

                    }
                }
            }

            @Override
            public void onItemLongClick(View view, int position) {

                // Written before the idle check, so even a long press during a scroll hands
                // StatusSelection this fragment's type and context.
                StatusSelection.mediaType = 2;
                StatusSelection.setContext(context);
                if (scrollState == RecyclerView.SCROLL_STATE_IDLE) {

                    // Entering selection mode clears earlier paths and opens an action mode unless
                    // one is already running; later long presses only toggle.
                    if (!StatusSelection.selectionMode) {
                        StatusSelection.selectedPaths.clear();
                        StatusSelection.selectionMode = true;

                        if (StatusSelection.actionMode == null) {
                            StatusSelection.actionMode = Objects.requireNonNull(getActivity()).startActionMode(StatusSelection.actionCallback);
                        }
                    }
                    toggleSelection(position);

                    if (imageAdapter != null) {
                        imageAdapter.notifyDataSetChanged();
                    }
                }
            }
        }));

        return rootView;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Answers for any other request code fall through untouched.
        if (requestCode == permissionRequestCode && grantResults.length > 0) {
            // An empty result is a cancelled request (another one was open), not an answer, so it
            // neither loads the images nor reports a denial.
            Map<String, Integer> perms = new HashMap<>();
            // Initialize the map with the write permission
            perms.put(Manifest.permission.WRITE_EXTERNAL_STORAGE, PackageManager.PERMISSION_GRANTED);

            // Fill with actual results from user
            for (int i = 0; i < permissions.length; i++)
                perms.put(permissions[i], grantResults[i]);
            // Check the write permission
            if (perms.get(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {

                // Runs when the write permission came back granted or was missing from the result,
                // since the map starts it as granted; the earlier checkStoragePermission call
                // returned false and skipped this load.
                loadImages();
                Toast.makeText(getContext(), "onrequestpermissionresult called",
                        Toast.LENGTH_SHORT).show();
                Log.v("onrequestpermissionreq", "called");
            } else {
                // No load; the next onResume asks again through checkStoragePermission.
                Toast.makeText(getContext(), "Some Permission is Denied",
                        Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Stored for the permission check and for StatusSelection on long press.
        this.context = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Log.v("onCreatedilaa", "lalllaalalaalala");
    }

    public void toggleSelection(int pos) {
        // Turns the adapter position into an items index, e.g. position 1 becomes items[0].
        pos = pos - 1;
        Log.v("multi_select positon", pos + "");

        // Without an active action mode nothing is toggled.
        if (StatusSelection.actionMode != null) {

            // Selection is matched by file path, not by position.
            if (StatusSelection.selectedPaths.contains(items.get(pos).getPath())) {

                StatusSelection.selectedPaths.remove(items.get(pos).getPath());
            } else {
                StatusSelection.selectedPaths.add(items.get(pos).getPath());
            }

            // The title counts the selection, e.g. one path gives "1 Item" and four give "4
            // Items".
            if (StatusSelection.selectedPaths.size() > 0) {

                if (StatusSelection.selectedPaths.size() == 1) {
                    StatusSelection.actionMode.setTitle("" + StatusSelection.selectedPaths.size() + " Item");
                } else {
                    StatusSelection.actionMode.setTitle("" + StatusSelection.selectedPaths.size() + " Items");
                }
                Log.v("checkeditemlist", StatusSelection.selectedPaths.get(0));

            } else {

                // Removing the last path closes the action mode and selection mode, so taps open
                // items again.
                StatusSelection.actionMode.finish();
                StatusSelection.selectionMode = false;
                StatusSelection.selectedPaths.clear();
            }
            // Redraws so the adapter, built over the same selectedPaths list, shows the change.
            if (imageAdapter != null) {
                imageAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Returns true below Android M, where storage access is granted at install, or when write
     * permission is already held. Otherwise it requests it, showing a rationale dialog first when
     * the platform asks for one, and returns false so the caller skips loading this time. context
     * must be a non-null Activity, which holds between onAttach and onDetach().
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public boolean checkStoragePermission() {

        // Remains true below Android M, where no runtime check runs.
        boolean gotPermission = true;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            int storagePermission = ContextCompat.checkSelfPermission(context, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);

            if (storagePermission != PackageManager.PERMISSION_GRANTED) {

                // The platform returns true after an earlier denial without opting out; the
                // dialog's positive button then asks, and cancelling it asks nothing.
                if (ActivityCompat.shouldShowRequestPermissionRationale((Activity) context, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

                    //Show information about why you need the permission

                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setCancelable(true);
                    builder.setTitle("Permission necessary");
                    builder.setMessage("Storage permission is necessary to access WhatsApp statuses!!!");
                    builder.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {

                        @Override
                        @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
                        public void onClick(DialogInterface dialog, int which) {

                            // The fragment's own requestPermissions routes the answer to
                            // onRequestPermissionsResult here.
                            requestPermissions(new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                    permissionRequestCode);
                        }
                    });
                    builder.create().show();
                } else {
                    requestPermissions(new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE},
                            permissionRequestCode);
                }
                // False after either request path, so the caller leaves loading to the callback.
                gotPermission = false;
            }
        }
        return gotPermission;
    }

    @Override
    public void onDetach() {
        super.onDetach();

        // Released so the detached fragment no longer holds the activity.
        context = null;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        StatusSelection.mediaType = 2;
        Log.v("onActivityCreatedilaa", "lalllaalalaalala");
    }

    @Override
    public void onResume() {
        super.onResume();

        StatusSelection.mediaType = 2;
        // Reloads on each resume with permission, picking up files that changed while paused.
        if (checkStoragePermission()) {
            if (imageAdapter != null) {
                loadImages();
                // Notifies the adapter loadImages has just put into imageAdapter.
                imageAdapter.notifyDataSetChanged();
            } else {
                loadImages();
            }
        }

        if (savedState != null && recyclerView != null) {
            Parcelable savedRecyclerLayoutState = savedState.getParcelable(recyclerStateKey);
            // Null when onPause() had nothing to save or has not run yet.
            if (savedRecyclerLayoutState != null) {
                // Restores the saved position onto the layout manager just installed by
                // loadImages.
                Objects.requireNonNull(recyclerView.getLayoutManager()).onRestoreInstanceState(savedRecyclerLayoutState);
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // Cleared first, so a pause with nothing to save leaves no older state behind.
        savedState.clear();

        Parcelable recyclerState = null;
        // Stores state only when a layout manager exists and returns one.
        if (recyclerView != null && recyclerView.getLayoutManager() != null && recyclerView.getLayoutManager().onSaveInstanceState() != null) {
            recyclerState = recyclerView.getLayoutManager().onSaveInstanceState();
        }

        if (recyclerState != null) {
            savedState.putParcelable(recyclerStateKey, recyclerState);
        }
    }
}
