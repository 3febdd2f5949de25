/*
 * Shows the video statuses returned by StatusFileFinder.loadGbVideoStatuses in a two-column grid,
 * where a tap plays a video and a long press starts multi-selection. onCreateView and onResume
 * check the storage permission and, if it is granted, call loadVideos, which rebuilds the item
 * list, the matching path list and a new StatusAdapter. When permission has to be requested,
 * loading waits for onRequestPermissionsResult. Taps reach either VideoPlayerActivity or
 * multiSelect, which edits the selection held in static StatusSelection fields that other screens
 * also use. onPause keeps the grid's scroll position in a static Bundle that onResume applies
 * after reloading.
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

public class GalleryFragment3 extends android.support.v4.app.Fragment
{
    /**
     * Static, so every instance of this class shares it. Each loadVideos call replaces it, and the
     * span lookup and the selection code read it.
     */
    public static StatusAdapter adapter;
    /**
     * Item i here is adapter position i + 1 and paths entry i. Only loadVideos assigns it, so it
     * stays null until a load has run.
     */
    private List<MediaItem> items;
    private StatusFileFinder loader;
    /**
     * Static so the saved grid position outlives both the view and the fragment instance. onPause
     * overwrites it and onResume reads it.
     */
    private static Bundle savedState = new Bundle();
    View rootView;

    private RecyclerView recyclerView;
    /**
     * Passed to requestPermissions and matched by the literal case 124 in
     * onRequestPermissionsResult, so the two values must stay equal.
     */
    private final int requestCode = 124;

    /**
     * Used for the permission check, the rationale dialog and StatusSelection. It is null whenever
     * the fragment is detached.
     */
    public Context context;
    private final String stateKey = "recycler_state";
    /**
     * File paths of the loaded items, in list order, sent to VideoPlayerActivity as the
     * "pathoffiles" extra.
     */
    ArrayList<String> paths;
    ImageView emptyView;

    /**
     * getActivity() is still null while the fragment is being constructed, so the usable context
     * only arrives in onAttach.
     */
    public GalleryFragment3()
    {
        this.context = getActivity();
        paths = new ArrayList<String>();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        rootView = inflater.inflate(R.layout.fragment_gallery, container, false);

        recyclerView = rootView.findViewById(R.id.recyclerView_video);
        emptyView = rootView.findViewById(R.id.video_frag_empty);

        // Hands the shared selection helper this fragment's context before any long press can
        // start an action mode.
        StatusSelection.setContext(context);

        // Reset to idle (0) so the first tap on a fresh view is accepted.
        scrollState = 0;
        // On API 23 and above without the grant, this call starts a request and returns false. The
        // videos then load in onRequestPermissionsResult instead.
        if (checkStoragePermission())
        {
            loadVideos();
        }

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener()
        {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState)
            {
                // Records RecyclerView's state (0 idle, 1 dragging, 2 settling), and the click
                // handlers act only when it is 0.
                scrollState = newState;
                Log.v("onScrollStateChanged", newState + "");
                super.onScrollStateChanged(recyclerView, newState);
            }
        });
        // Writes 3 into the shared StatusSelection.mediaType. VideoFragment writes 2 into the same
        // field, so this screen writes 3 again on long press, in onActivityCreated and in
        // onResume.
        StatusSelection.mediaType = 3;
        recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(getActivity(), recyclerView, new RecyclerItemClickListener.OnItemClickListener()
        {
            @Override
            public void onItemClick(View view, int position)
            {
                // Clicks are ignored while the list is scrolling
                if (scrollState == 0)
                {
                    if (StatusSelection.selectionMode)
                    {
                        multiSelect(position);
                    }
                    else
                    {
                        // Adapter position 1 maps to item 0, hence position - 1. The "position"
                        // extra below carries the unshifted adapter position.
                        String path = items.get(position - 1).getPath();
                        Intent intent = new Intent(getActivity(), VideoPlayerActivity.class);
                        intent.putExtra("path", path);
                        intent.putStringArrayListExtra("pathoffiles", paths);
                        intent.putExtra("position",position);
                        intent.putExtra("activityType", 0);
                        // Throws instead of launching if the fragment has lost its activity.
                        Objects.requireNonNull(getActivity()).startActivity(intent);
                    }

                }
            }

            @Override
            public void onItemLongClick(View view, int position)
            {
                // Written again on each long press so that the shared fields describe this
                // fragment even after another screen has changed them.
                StatusSelection.mediaType = 3;
                StatusSelection.setContext(context);
                if (scrollState == 0)
                {
                    if (!StatusSelection.selectionMode)
                    {
                        // Starting a new selection drops any paths left over from an earlier one.
                        StatusSelection.selectedPaths.clear();
                        StatusSelection.selectionMode = true;

                        // At most one action mode is started, and an existing one is reused.
                        if (StatusSelection.actionMode == null)
                        {
                            StatusSelection.actionMode = Objects.requireNonNull(getActivity()).startActionMode(StatusSelection.actionCallback);
                        }
                    }

                    // Toggles the long-pressed item, so on a fresh selection it becomes the only
                    // selected path.
                    multiSelect(position);
                    if (adapter != null)
                        adapter.notifyDataSetChanged();
                }
            }
        }));

        return rootView;
    }

    private void loadVideos()
    {
        items = new ArrayList<>();
        loader = new StatusFileFinder(getContext());
        // The loader's list replaces the empty one created above, and the size check below needs
        // it to be non-null.
        items = loader.loadGbVideoStatuses();
        if (items.size() == 0)
        {
            emptyView.setVisibility(View.VISIBLE);
        }
        else
        {
            emptyView.setVisibility(View.GONE);
        }
        android.util.Log.d("VideoList", "Count:" + items.size());
        // A new adapter is built on every load. It receives StatusSelection.selectedPaths, the
        // same list that multiSelect edits.
        adapter = new StatusAdapter(items,StatusSelection.selectedPaths, getActivity(), "Gallery", true, false, 1);
        // Cleared before refilling so that repeated loads do not append duplicates, which keeps
        // paths entry i matched to items entry i.
        paths.clear();
        for (int i = 0; i < items.size(); i++)
        {
            paths.add(items.get(i).getPath());
        }
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), 2);
        // View types 0 and 2 span the full width, the rest take one column
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup()
        {
            @Override
            public int getSpanSize(int position)
            {
                // Reads the static adapter assigned just above. With 2 columns, a type 0 or type 2
                // view fills a whole row, while two type 1 views sit side by side.
                switch (adapter.getItemViewType(position))
                {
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
        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.setAdapter(adapter);
    }

    /**
     * Last scroll state reported by the listener. It is written in onScrollStateChanged and read
     * by both click handlers.
     */
    int scrollState;


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        switch (requestCode)
        {
            case 124:
                // An empty result is a cancelled request (another one was open), not an answer, so it
                // neither loads the videos nor reports a denial. grantResults must be no shorter
                // than permissions.
                if (grantResults.length == 0) break;
                // Seeding the storage entry means perms.get never returns null, so the unboxing
                // comparison below cannot throw.
                Map<String, Integer> perms = new HashMap<>();
                // Initial
                perms.put(android.Manifest.permission.WRITE_EXTERNAL_STORAGE, PackageManager.PERMISSION_GRANTED);
                // Example: permissions [WRITE_EXTERNAL_STORAGE] with grantResults
                // [PERMISSION_DENIED] overwrites the seed with -1, so the toast is shown.
                for (int i = 0; i < permissions.length; i++)
                    perms.put(permissions[i], grantResults[i]);
                if (perms.get(android.Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)
                {
                    // Needed here because checkStoragePermission returned false earlier and the
                    // view skipped loading.
                    loadVideos();
                }
                else
                {
                    Toast.makeText(getContext(), "Some Permission is Denied", Toast.LENGTH_SHORT).show();
                }
        }
    }

    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);
        // Overrides the value read in the constructor. onDetach() clears it again.
        this.context = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);


    }


    /**
     * Toggles the item at an adapter position in the shared selection and keeps the action mode
     * title in step, doing nothing unless an action mode is running. Example: if only a is
     * selected, tapping a removes it, the list becomes empty, and selection mode ends.
     */
    public void multiSelect(int position)
    {
        // Adapter positions are shifted by one relative to the item list
        position = position - 1;
        Log.v("multi_select positon", position + "");
        if (StatusSelection.actionMode != null)
        {


            if (StatusSelection.selectedPaths.contains(items.get(position).getPath()))
                StatusSelection.selectedPaths.remove(items.get(position).getPath());
            else
                StatusSelection.selectedPaths.add(items.get(position).getPath());

            // The title reads "1 Item" for one path and, for example, "3 Items" for three.
            if (StatusSelection.selectedPaths.size() > 0)
            {if(StatusSelection.selectedPaths.size()==1){
                StatusSelection.actionMode.setTitle("" + StatusSelection.selectedPaths.size()+" Item");
            }
            else{
                StatusSelection.actionMode.setTitle("" + StatusSelection.selectedPaths.size()+" Items");
            }
                Log.v("checkeditemlist", StatusSelection.selectedPaths.get(0));
            }
            else
            {
                // An empty selection closes the action mode and leaves selection mode, so the next
                // tap plays a video again.
                StatusSelection.actionMode.finish();
                StatusSelection.selectionMode = false;
                StatusSelection.selectedPaths.clear();
            }
            if (adapter != null)
                adapter.notifyDataSetChanged();
        }
    }


    /**
     * Returns true when loading may start now, which is below API 23 or when write access is
     * already granted. Otherwise it asks for the permission, showing an explanation dialog first
     * when the system says one is due, and returns false. The answer then arrives in
     * onRequestPermissionsResult.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public boolean checkStoragePermission()
    {
        boolean gotPermission = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                && ContextCompat.checkSelfPermission(context,
                Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
        {

            // The cast needs context to be the host Activity, which is the value onAttach
            // supplies.
            if (ActivityCompat.shouldShowRequestPermissionRationale((Activity) context,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE))
            {
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setCancelable(true);
                builder.setTitle("Permission necessary");
                builder.setMessage("Storage permission is necessary to access WhatsApp statuses!!!");
                builder.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener()
                {
                    @Override
                    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
                    public void onClick(DialogInterface dialog, int which)
                    {
                        // The fragment's own requestPermissions is used so that the result is
                        // delivered to this fragment's onRequestPermissionsResult.
                        requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, requestCode);
                    }
                });
                builder.create().show();

            }
            else
            {
                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,}, requestCode);
            }
            gotPermission = false;

        }
        return gotPermission;
    }

    @Override
    public void onDetach()
    {
        super.onDetach();
        // Dropped so the fragment keeps no reference to an activity it has left.
        context = null;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        StatusSelection.mediaType=3;
    }

    @Override
    public void onPause()
    {
        super.onPause();
        // Cleared first, so a pause that saves nothing leaves no older position behind to be
        // restored.
        savedState.clear();
        // Yields null, and stores nothing, when the view was never created or loadVideos never set
        // a layout manager.
        Parcelable savedRecycleViewState = (recyclerView != null && recyclerView.getLayoutManager() != null && recyclerView.getLayoutManager().onSaveInstanceState() != null) ? recyclerView.getLayoutManager().onSaveInstanceState() : null;
        if (savedRecycleViewState != null)
        {
            savedState.putParcelable(stateKey, savedRecycleViewState);
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();
        StatusSelection.mediaType=3;
        // Reloads on every resume so the grid shows files that changed while the fragment was
        // paused. After the load, adapter refers to the newly built adapter.
        if  (checkStoragePermission()){
            if (adapter != null)
            {
                loadVideos();
                adapter.notifyDataSetChanged();
            }
            else
            {
                loadVideos();
            }
        }

        if (savedState != null)
        {
            Parcelable listState = savedState.getParcelable(stateKey);
            if (listState != null)
            {
                // Applied after loadVideos so the saved position goes to the layout manager now
                // attached to the grid.
                Objects.requireNonNull(recyclerView.getLayoutManager()).onRestoreInstanceState(listState);
            }
        }

    }
}
