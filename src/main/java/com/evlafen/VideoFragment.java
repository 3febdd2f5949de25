/*
 * Shows the video statuses returned by StatusFileFinder.loadBusinessVideoStatuses in a two-column
 * grid, where a tap opens VideoPlayerActivity and a long press starts multi-selection. The view is
 * built in onCreateView, and loadVideos then fills the list, a matching path list and a fresh
 * StatusAdapter once checkStoragePermission reports access, or later from
 * onRequestPermissionsResult. Selection state lives in static StatusSelection fields that other
 * screens share, and this fragment marks them with mediaType 2. The grid's scroll position is kept
 * across pauses in a static Bundle: onPause writes it, and onResume reloads the videos and then
 * restores it.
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

public class VideoFragment extends android.support.v4.app.Fragment
{
    /**
     * Static and shared by all instances. loadVideos replaces it on each load, and the span lookup
     * and multiSelect read it.
     */
    public static StatusAdapter adapter;
    /**
     * Entry i is shown at adapter position i + 1 and matches paths entry i.
     */
    private List<MediaItem> items;
    private StatusFileFinder loader;
    /**
     * Static, so the saved grid position survives the view and the fragment instance being
     * recreated.
     */
    private static Bundle savedState = new Bundle();
    View rootView;

    private RecyclerView recyclerView;
    /**
     * Used for both permission requests and as the case label in onRequestPermissionsResult. It is
     * allowed as a label because a final int with a constant initializer is a compile-time
     * constant.
     */
    private final int permissionRequestCode = 124;

    /**
     * Set in onAttach and cleared in onDetach, and needed by the permission check and the
     * rationale dialog.
     */
    public Context context;
    private final String stateKey = "recycler_state";
    /**
     * Paths of the loaded items in list order, passed to the player as "pathoffiles".
     */
    ArrayList<String> paths;
    ImageView emptyView;

    /**
     * getActivity() returns null before attachment, so context only becomes usable in onAttach.
     */
    public VideoFragment()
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

        // Gives the shared selection helper this fragment's context before any action mode can
        // start.
        StatusSelection.setContext(context);

        // Starts as idle (0) so taps on a newly created view are accepted.
        scrollState = 0;
        // Returns false and starts a permission request when access is missing on API 23 and
        // above. Loading then waits for the result callback.
        if (checkStoragePermission())
        {
            loadVideos();
        }

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener()
		{
			@Override
			public void onScrollStateChanged(RecyclerView recyclerView, int newState)
			{
				// Saves the scroll state so that both click handlers can ignore touches unless it
				// is 0, which means idle.
				scrollState = newState;
				Log.v("onScrollStateChanged", newState + "");
				super.onScrollStateChanged(recyclerView, newState);
			}
		});


        // Writes 2 into the shared StatusSelection.mediaType. GalleryFragment3 writes 3 into the
        // same field, so this value is written again on long press, in onActivityCreated and in
        // onResume.
        StatusSelection.mediaType = 2;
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
                        // Subtracting one maps the adapter position to the list index. The
                        // intent's "position" extra keeps the unshifted value.
                        String path = items.get(position - 1).getPath();
                        Intent intent = new Intent(getActivity(), VideoPlayerActivity.class);
                        intent.putExtra("path", path);
                        intent.putStringArrayListExtra("pathoffiles", paths);
                        intent.putExtra("position",position);
                        intent.putExtra("activityType", 0);
                        Objects.requireNonNull(getActivity()).startActivity(intent);
                    }

                }
            }

			@Override
			public void onItemLongClick(View view, int position)
			{
				// Written again because another screen may have changed the shared field since
				// this view was created.
				StatusSelection.mediaType = 2;
                StatusSelection.setContext(context);
				if (scrollState == 0)
				{
					if (!StatusSelection.selectionMode)
					{
                        // A new selection starts empty, discarding paths from any earlier
                        // selection.
                        StatusSelection.selectedPaths.clear();
						StatusSelection.selectionMode = true;
					
						// Only one action mode is started, and an existing one is kept.
						if (StatusSelection.actionMode == null)
						{
							StatusSelection.actionMode = Objects.requireNonNull(getActivity()).startActionMode(StatusSelection.actionCallback);
						}
					}
				
					// Toggles the pressed item, so after a fresh start it is the only selected
					// path.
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
        // Replaces the empty list created above with the loader's result, which must be non-null
        // for the size check.
        items = loader.loadBusinessVideoStatuses();
        if (items.size() == 0)
        {
            emptyView.setVisibility(View.VISIBLE);
        }
        else
        {
            emptyView.setVisibility(View.GONE);
        }
        Log.d("VideoList", "Count:" + items.size());
        // A new adapter on every load. It shares StatusSelection.selectedPaths with multiSelect,
        // so selection changes need only a notifyDataSetChanged call to show.
        adapter = new StatusAdapter(items, StatusSelection.selectedPaths,getActivity(), "Gallery", true, false, 1);
        // Refilled from scratch so that paths entry i matches items entry i after each reload.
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
                // Uses the adapter assigned above. Example: a type 2 view takes both columns, and
                // a type 1 view takes one, leaving room for a neighbour.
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
     * Latest RecyclerView scroll state, shared between the scroll listener and the click handlers.
     */
    int scrollState;


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        switch (requestCode)
        {
            case permissionRequestCode:
                // An empty result is a cancelled request (another one was open), not an answer, so it
                // neither loads the videos nor reports a denial. The loop expects grantResults to
                // be at least as long as permissions.
                if (grantResults.length == 0) break;
                // Seeding the storage entry keeps perms.get from returning null, so the comparison
                // below never unboxes null.
                Map<String, Integer> perms = new HashMap<>();
                // Initial
                perms.put(android.Manifest.permission.WRITE_EXTERNAL_STORAGE, PackageManager.PERMISSION_GRANTED);
                // Example: permissions [WRITE_EXTERNAL_STORAGE] with grantResults
                // [PERMISSION_GRANTED] overwrites the seed with 0, so loadVideos runs.
                for (int i = 0; i < permissions.length; i++)
                    perms.put(permissions[i], grantResults[i]);
                if (perms.get(android.Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)
                {
                    // This is the load that onCreateView or onResume skipped while access was
                    // missing.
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
        // Replaces the value taken in the constructor. It is cleared again in onDetach().
        this.context = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);


    }

    /**
     * Toggles the path at an adapter position while an action mode runs and updates the title.
     * Example: selecting b and then c gives "2 Items", and deselecting both closes the action mode
     * and ends selection mode.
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

            // A title of "1 Item" for one path and "N Items" otherwise.
            if (StatusSelection.selectedPaths.size() > 0)
            {
                if(StatusSelection.selectedPaths.size()==1){
                    StatusSelection.actionMode.setTitle("" + StatusSelection.selectedPaths.size()+" Item");
                }
                else{
                    StatusSelection.actionMode.setTitle("" + StatusSelection.selectedPaths.size()+" Items");
                }
                Log.v("checkeditemlist", StatusSelection.selectedPaths.get(0));
            }
            else
            {
                // Emptying the selection closes the action mode, so the next tap plays a video
                // instead of selecting.
                StatusSelection.actionMode.finish();
                StatusSelection.selectionMode = false;
                StatusSelection.selectedPaths.clear();
            }
            if (adapter != null)
                adapter.notifyDataSetChanged();
        }
    }


    /**
     * Returns true below API 23 or when write access is already granted. Otherwise it requests the
     * permission, through a rationale dialog when the system asks for one, and returns false so
     * the caller skips loading until onRequestPermissionsResult.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public boolean checkStoragePermission()
    {
        boolean gotPermission = true;
        int currentapiVersion = Build.VERSION.SDK_INT;
        if (currentapiVersion >= Build.VERSION_CODES.M
                && ContextCompat.checkSelfPermission(context,
                Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
        {

            // The cast requires context to be the host Activity, as set in onAttach.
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
                        // The fragment's requestPermissions routes the answer to this fragment's
                        // onRequestPermissionsResult.
                        requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, permissionRequestCode);
                    }
                });
                builder.create().show();

            }
            else
            {
                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,}, permissionRequestCode);
            }
            gotPermission = false;

        }
        return gotPermission;
    }

    @Override
    public void onDetach()
    {
        super.onDetach();
        // Cleared so a detached fragment holds no activity reference.
        context = null;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        StatusSelection.mediaType=2;
    }

    @Override
    public void onPause()
    {
        super.onPause();
        // Emptied first so that an older saved position is never restored after a pause that saved
        // nothing.
        savedState.clear();
        // Gives null, and stores nothing, when no view or no layout manager exists yet.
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
        StatusSelection.mediaType=2;
        // Reloads the videos on every resume so that the grid reflects file changes made while
        // paused.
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
                // Restored after loadVideos so the position reaches the layout manager that is now
                // attached.
                Objects.requireNonNull(recyclerView.getLayoutManager()).onRestoreInstanceState(listState);
            }
        }

    }
}
