/*
 * Shows the status videos found by StatusFileFinder in a two-column grid, opens a tapped video in
 * VideoPlayerActivity, and lets a long press start multi-selection kept in the static
 * StatusSelection state. The grid is built by populateGrid only after storage access is granted,
 * either from onCreateView and onResume or later from onRequestPermissionsResult. Touches arrive
 * through RecyclerItemClickListener and are ignored unless the list is idle. Adapter positions run
 * one ahead of indexes into items. The layout manager's scroll state is saved into a static Bundle
 * in onPause and applied again in onResume after the grid is rebuilt.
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

public class GalleryFragment2 extends Fragment {

    /**
     * Static, so all instances of this fragment share it, and each populateGrid call replaces it
     * with a new adapter.
     */
    public static StatusAdapter galleryAdapter;
    private RecyclerView recyclerView;
    private StatusFileFinder statusFinder;
    private List<MediaItem> items;

    //scrollstate->0:Idle, 1:Dragging, 2: Settling
    int scrollState;
    ImageView emptyView;

    View rootView;

    public Context context;

    /**
     * Paths of all loaded items in list order, handed to the player with every tap.
     */
    ArrayList<String> paths;

    /**
     * Static, so the saved scroll position outlives this fragment instance and is shared by all
     * instances; onPause clears it before each save.
     */
    private static Bundle savedState = new Bundle();
    private final String stateKey = "recycler_state";

    /**
     * Tags the storage permission request; onRequestPermissionsResult ignores results that carry
     * any other code.
     */
    private final int requestCode = 124;

    /**
     * Public no-argument constructor used by newInstance; getActivity() has no host yet at
     * construction, so context only becomes usable once onAttach assigns it.
     */
    public GalleryFragment2() {
        context = getActivity();
        paths = new ArrayList<String>();
    }

    //To populate Recycler View
    private void populateGrid(){
        items = new ArrayList<>();
        statusFinder = new StatusFileFinder(getContext());
        // Replaces the empty list with a fresh scan; StatusFileFinder reads the stored storage
        // choice when it is built, so a new finder on each call picks up a changed setting.
        items = statusFinder.loadStatusVideos();

        // An empty scan shows the placeholder image in place of an empty grid.
        if(items.size() == 0)
        {
            emptyView.setVisibility(View.VISIBLE);
        }
        else
            emptyView.setVisibility(View.GONE);

        Log.d("VideoList","Count:" + items.size());

        galleryAdapter = new StatusAdapter(items, StatusSelection.selectedPaths,getActivity(),"Gallery",true,false,1);

        /*MultiposSetup*/
        paths.clear();
        // Rebuilt after clearing so paths stays index-aligned with items: paths.get(i) equals
        // items.get(i).getPath().
        for(int i=0; i< items.size();i++)
        {
            paths.add(items.get(i).getPath());
        }

        GridLayoutManager manager = new GridLayoutManager(getActivity(), 2);
        // With 2 columns, view types 0 and 2 fill a whole row while type 1 and any other type take
        // one cell, so two type-1 tiles sit side by side.
        manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {

                switch (galleryAdapter.getItemViewType(position)) {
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
        recyclerView.setLayoutManager(manager);
        recyclerView.setAdapter(galleryAdapter);
    }

    public static GalleryFragment2 newInstance(){
        return new GalleryFragment2();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager adds the returned view to container
        // itself.
        rootView =  inflater.inflate(R.layout.fragment_gallery, container, false);
        recyclerView = rootView.findViewById(R.id.recyclerView_video);
        emptyView = rootView.findViewById(R.id.video_frag_empty);

        // context was assigned by onAttach, which runs before onCreateView.
        StatusSelection.setContext(context);

        scrollState = 0;

        // When permission is missing, ensureStoragePermission starts a request and returns false,
        // and the grid is filled later from onRequestPermissionsResult.
        if(ensureStoragePermission())
        {
            populateGrid();
        }

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // Records 0 idle, 1 dragging or 2 settling so the click handlers below can ignore
                // touches that are part of a scroll or fling.
                scrollState = newState;
                Log.v("onScrollStateChanged",""+newState);
                super.onScrollStateChanged(recyclerView, newState);
            }
        });

        // 0 marks this list as video in the shared selection state, the same value sent to the
        // player as activityType.
        StatusSelection.mediaType = 0;

        recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(getActivity(), recyclerView, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {

                // A tap while dragging or settling only stops the scroll and opens nothing.
                if(scrollState==0)
                {
                    if(StatusSelection.selectionMode)
                    {
                        toggleSelection(position);
                    }
                    else {
                        // Adapter position 1 maps to items index 0, and paths uses the same
                        // indexing.
                        String itemPath = items.get(position-1).getPath();

                        Intent intent = new Intent(getActivity(), VideoPlayerActivity.class);
                        intent.putExtra("path", itemPath);

                        //Only for Multi Gallery
                        intent.putStringArrayListExtra("pathoffiles", paths);
                        // This is the adapter position, one ahead of the file's index in
                        // pathoffiles.
                        intent.putExtra("position", position);
                        intent.putExtra("activityType",0);//Video

                        Objects.requireNonNull(getActivity()).startActivity(intent);
                    }
                }}

            @Override
            public void onItemLongClick(View view, int position) {

                // Set again on each long press so the static selection state refers to this
                // fragment's media type and context before selection starts.
                StatusSelection.mediaType = 0;
                StatusSelection.setContext(context);

                if(scrollState==0)
                {
                    // Entering selection mode starts from an empty selection; the action mode is
                    // created only when none is set, otherwise the existing one is reused.
                    if(!StatusSelection.selectionMode)
                    {
                        StatusSelection.selectedPaths.clear();
                        StatusSelection.selectionMode = true;
                        if(StatusSelection.actionMode == null){

                            StatusSelection.actionMode = Objects.requireNonNull(getActivity()).startActionMode(StatusSelection.actionCallback);
                        }
                    }
                    // Toggles the pressed item, so a long press both opens selection mode and
                    // selects that item.
                    toggleSelection(position);
                    if(galleryAdapter!=null) {
                        galleryAdapter.notifyDataSetChanged();
                    }
                }
            }
        }));

        return rootView;
    }

    //OnRequestPermissionResult and EnsureStoragePermission Implemented for SDK>=23
    /*Checks the permission status user sets for the Position*/
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        // Only answers to this fragment's own request code that carry at least one result are
        // handled.
        if (requestCode == this.requestCode && grantResults.length > 0) {

            // An empty result is a cancelled request (another one was open), not an answer, so it
            // neither loads the grid nor reports a denial.
            Map<String, Integer> perms = new HashMap<>();
            // Seeded as granted, so a result list that does not mention storage counts as granted;
            // the loop then overwrites it with the real answer, e.g. PERMISSION_DENIED for
            // WRITE_EXTERNAL_STORAGE makes storageGranted false and shows the toast.
            perms.put(Manifest.permission.WRITE_EXTERNAL_STORAGE, PackageManager.PERMISSION_GRANTED);

            for (int i = 0; i < permissions.length; i++) {
                perms.put(permissions[i], grantResults[i]);
            }
            boolean storageGranted = perms.get(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;

            if (storageGranted) populateGrid();

            else Toast.makeText(getContext(), "Some Permission is Denied", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Kept for the permission checks and StatusSelection, and set back to null in onDetach.
        this.context = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public boolean ensureStoragePermission() {
        // Below API 23 permissions are granted at install, so true is returned at once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            if (ContextCompat.checkSelfPermission(context, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                // If the user denied before, a dialog explains why and its positive button repeats
                // the request; otherwise the request goes out directly. Either way the caller gets
                // false and must wait for onRequestPermissionsResult. The cast requires the
                // attached context to be an Activity.
                if (ActivityCompat.shouldShowRequestPermissionRationale((Activity)  context, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setCancelable(true);
                    builder.setTitle("Permission necessary");
                    builder.setMessage("Storage permission is necessary to access WhatsApp statuses!!!");
                    builder.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                        @Override
                        @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
                        public void onClick(DialogInterface dialog, int which) {
                            // Fragment.requestPermissions routes the answer to this fragment's
                            // onRequestPermissionsResult with code 124.
                            requestPermissions(new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE},requestCode);
                        }
                    });
                    builder.create().show();
                } else {
                    requestPermissions(new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE},requestCode);
                }
                return false;
            } else
                return true;
        else return true;
    }


    /*****************Handles Multi Selection*******************/
    public void toggleSelection(int position){
        // Callers pass adapter positions, which run one ahead of items indexes.
        position = position - 1;
        Log.v("multi_select positon",""+position);
            // Nothing changes unless an action mode is running; onItemLongClick starts one before
            // its first toggle.
            if(StatusSelection.actionMode != null) {
                // Selection is keyed by file path: a path already present is removed, an absent
                // one is added.
                if (StatusSelection.selectedPaths.contains(items.get(position).getPath())) {
                    StatusSelection.selectedPaths.remove(items.get(position).getPath());

                } else {
                    StatusSelection.selectedPaths.add(items.get(position).getPath());
                }

                // The title counts the selection, e.g. one path gives "1 Item" and three give "3
                // Items".
                if (StatusSelection.selectedPaths.size()>0) {
                    if(StatusSelection.selectedPaths.size() == 1){
                        StatusSelection.actionMode.setTitle("" + StatusSelection.selectedPaths.size() + " Item");
                    }
                    else{
                        StatusSelection.actionMode.setTitle("" + StatusSelection.selectedPaths.size() + " Items");
                    }
                    Log.v("checkeditemlist",StatusSelection.selectedPaths.get(0));
                }
                else {
                    // Deselecting the last item ends the action mode and leaves selection mode, so
                    // the next tap opens a video again.
                    StatusSelection.actionMode.finish();
                    StatusSelection.selectionMode = false;
                    StatusSelection.selectedPaths.clear();
                }
                if(galleryAdapter!=null) {
                    galleryAdapter.notifyDataSetChanged();
                }
            }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Dropped so the detached activity is no longer referenced from here.
        context = null;
    }

    @Override
    public void onActivityCreated(Bundle outState) {
        super.onActivityCreated(outState);
        StatusSelection.mediaType = 0;
    }

    @Override
    public void onResume() {
        super.onResume();
        StatusSelection.mediaType = 0;
        // The grid is rebuilt on every onResume() call, so files added since the last load appear.
        if(ensureStoragePermission()) {
            // Both branches call populateGrid, which sets a new adapter; when one existed before,
            // notifyDataSetChanged is also sent to the new one.
            if (galleryAdapter != null) {
                populateGrid();
                galleryAdapter.notifyDataSetChanged();
            }
            else {
                populateGrid();
            }
        }


        // Restores the scroll position saved by onPause() after populateGrid has set the new adapter.
        if (savedState != null && recyclerView!=null){
            // A missing key gives null, e.g. on a first resume before any pause, and the restore
            // is skipped.
            Parcelable listState = savedState.getParcelable(stateKey);
            if (listState != null){
                Objects.requireNonNull(recyclerView.getLayoutManager()).onRestoreInstanceState(listState);
            }
        }

    }

    @Override
    public void onPause() {
        super.onPause();

        // Cleared first so a pause with no layout state leaves no older position behind.
        savedState.clear();

        Parcelable state = null;

        if (recyclerView!=null && recyclerView.getLayoutManager()!=null) {
            if(Objects.requireNonNull(recyclerView.getLayoutManager()).onSaveInstanceState() != null)
                state = recyclerView.getLayoutManager().onSaveInstanceState();
        }
        if (state != null)
            savedState.putParcelable(stateKey, state);
    }
}
