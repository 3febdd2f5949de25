/*
 * Lists saved video files from StatusFileFinder in a two-column grid, opening one in
 * VideoPlayerActivity on tap or, on long press, starting a multi-selection kept in static
 * StatusSelection fields. Loading waits on storage permission. onCreateView loads on a background
 * task when permission is already held, onResume rebuilds the grid on the main thread, and a
 * granted permission answer calls populateGrid. Click handlers read the videos and paths lists
 * filled by the last load. The grid's scroll position is saved in onPause and restored in
 * onResume, after the grid has been rebuilt.
 */
package com.evlafen;

import android.Manifest.permission;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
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

import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static android.content.pm.PackageManager.PERMISSION_GRANTED;

public class VideoGalleryFragment extends Fragment {
    /**
     * Same code in both requestPermissions calls in checkStoragePermission and in the check in
     * onRequestPermissionsResult, so only this fragment's storage request is acted on.
     */
    private final int permissionRequestCode = 124;
    /**
     * Static, so it outlives any one fragment instance; each load replaces it. It is null until
     * the first load finishes, which is why callers check it before notifyDataSetChanged.
     */
    public static StatusAdapter adapter;
    /**
     * onAttach overwrites this with the attached context and onDetach sets it to null;
     * checkStoragePermission casts it to Activity.
     */
    public Context context = getActivity();
    private RecyclerView recyclerView;
    ImageView emptyView;
    /**
     * Latest RecyclerView scroll state; taps and long presses act only while it is 0, the idle
     * state.
     */
    int scrollState;
    View rootView;
    private final String recyclerStateKey = "recycler_state";
    // Holds the grid's scroll state between pause and resume
    private static Bundle savedState = new Bundle();
    /**
     * Video paths in the same order as videos, refilled on every load and handed to the player
     * along with the tapped position.
     */
    ArrayList<String> paths = new ArrayList<>();
    /**
     * Replaced whole by each load; the click handlers index into it with position - 1.
     */
    private List<MediaItem> videos;
    private StatusFileFinder finder;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        this.context = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_gallery, container, false);
        recyclerView = rootView.findViewById(R.id.recyclerView_video);
        emptyView = rootView.findViewById(R.id.video_frag_empty);

        StatusSelection.setContext(context);

        scrollState = 0;

        // Loading starts here only if permission is already held; otherwise the answer to the
        // request, handled in onRequestPermissionsResult, fills the grid.
        if (checkStoragePermission()) new LoadVideosTask().execute("");

        StatusSelection.mediaType = 1;

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {

                scrollState = newState;
                Log.v("onScrollStateChanged", newState + "");
                super.onScrollStateChanged(recyclerView, newState);
            }
        });
        // Both handlers ignore touches unless scrolling is idle, so a tap that stops a fling
        // neither opens nor selects a video.
        recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(getActivity(), recyclerView, new RecyclerItemClickListener.OnItemClickListener() {

            @Override
            public void onItemClick(View view, int position) {

                if (scrollState == 0) {

                    if (StatusSelection.selectionMode) toggleSelection(position);

                    else {

                        // Adapter positions run one ahead of the list: tapping position 3 opens
                        // videos.get(2). The player still receives the unshifted position together
                        // with the full paths list.
                        String path = videos.get(position - 1).getPath();

                        Intent intent = new Intent(getActivity(), VideoPlayerActivity.class);
                        intent.putExtra("path", path);
                        intent.putStringArrayListExtra("pathoffiles", paths);
                        intent.putExtra("position", position);
                        intent.putExtra("activityType", 1);

                        Objects.requireNonNull(getActivity()).startActivity(intent);
                    }
                }
            }

            @Override
            public void onItemLongClick(View view, int position) {

                StatusSelection.mediaType = 1;
                StatusSelection.setContext(context);

                if (scrollState == 0) {

                    // The first long press clears any earlier selection, enters selection mode and
                    // starts the action mode if none is open; later long presses only toggle the
                    // pressed item.
                    if (!StatusSelection.selectionMode) {
                        StatusSelection.selectedPaths.clear();
                        StatusSelection.selectionMode = true;
                        if (StatusSelection.actionMode == null) {

                            StatusSelection.actionMode = Objects.requireNonNull(getActivity()).startActionMode(StatusSelection.actionCallback);
                        }
                    }
                    toggleSelection(position);
                    if (adapter != null) adapter.notifyDataSetChanged();
                }
            }
        }));
        return rootView;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        // Only answers to this fragment's storage request are handled.
        if (requestCode==permissionRequestCode && grantResults.length > 0){

            // An empty result is a cancelled request (another one was open), not an answer, so it
            // neither loads the grid nor reports a denial.
            Map<String, Integer> perms = new HashMap<>();
            // Initial
            perms.put(WRITE_EXTERNAL_STORAGE, PERMISSION_GRANTED);

            // Fill with results
            for (int i = 0; i < permissions.length; i++) perms.put(permissions[i], grantResults[i]);

                // perms.get returns an Integer that is unboxed here; the default entry put before
                // the loop keeps it non-null even if the answer leaves this permission out.
                if (perms.get(WRITE_EXTERNAL_STORAGE) == PERMISSION_GRANTED) populateGrid();

                else  Toast.makeText(getContext(), "Some Permission is Denied", Toast.LENGTH_SHORT).show();
            }
        }

    /**
     * Adds or removes the video at adapter position minus one in the shared selection and retitles
     * the action mode. It does nothing while no action mode is open, so it relies on the
     * long-press handler having started one.
     */
    public void toggleSelection(int position) {
        Log.v("multi_select positon", position - 1 + "");
        if (StatusSelection.actionMode != null) {
            if (StatusSelection.selectedPaths.contains(videos.get(position - 1).getPath())) {

                StatusSelection.selectedPaths.remove(videos.get(position - 1).getPath());

            } else {
                StatusSelection.selectedPaths.add(videos.get(position - 1).getPath());
            }
            if (StatusSelection.selectedPaths.size() > 0) {

                // Title counts the selection: one path gives "1 Item", three give "3 Items".
                if (StatusSelection.selectedPaths.size() == 1)
                    StatusSelection.actionMode.setTitle(StatusSelection.selectedPaths.size() + " Item");
                else StatusSelection.actionMode.setTitle(StatusSelection.selectedPaths.size() + " Items");

                Log.v("checkeditemlist", StatusSelection.selectedPaths.get(0));
            } else {
                // Removing the last selected path ends the action mode and leaves selection mode,
                // so the next tap opens a video again.
                StatusSelection.actionMode.finish();
                StatusSelection.selectionMode = false;
                StatusSelection.selectedPaths.clear();
            }
            if (adapter != null)
                adapter.notifyDataSetChanged();
        }
    }

    /**
     * Loads the video list off the main thread and builds the grid in onPostExecute, which runs on
     * the main thread.
     */
    private class LoadVideosTask extends AsyncTask<String, Void, List<MediaItem>> {

        @Override
        protected List<MediaItem> doInBackground(String... strings) {

            checkStoragePermission();

            videos = new ArrayList<>();

            finder = new StatusFileFinder(getContext());

            videos = finder.loadSavedVideos();

            return videos;
        }
        protected void handleProgress(Void...values) { }

            @Override
            protected void onProgressUpdate ( Void[] values){
                handleProgress(values);
            }
            /**
             * Runs from onPostExecute and repeats populateGrid's setup with the list the
             * background load returned.
             */
            protected void showVideos ( final List<MediaItem> videos){

                if (videos.size() == 0) emptyView.setVisibility(View.VISIBLE);
                else emptyView.setVisibility(View.GONE);

                adapter = new StatusAdapter(videos,
                        StatusSelection.selectedPaths,
                        getActivity(), "Gallery", true, false, 1);

                paths.clear();

                for (int i = 0; i < videos.size(); i++) paths.add(videos.get(i).getPath());

                // Two columns: items of view type 0 or 2 span both columns, type 1 and any other
                // type take one. So a type 0 item at position 0 fills a row, and two type 1 items
                // share the next row.
                GridLayoutManager mLayoutManager = new GridLayoutManager(getActivity(), 2);
                mLayoutManager
                        .setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                            @Override
                            public int getSpanSize(int position) {

                                switch (adapter.getItemViewType(position)) {

                                    case 0:
                                    case 2:
                                        return 2;
                                    case 1:
                                    default:
                                        return 1;
                                }
                            }
                        });

                recyclerView.setLayoutManager(mLayoutManager);
                recyclerView.setAdapter(adapter);
            }

            @Override
            protected void onPreExecute () {

            }

            @Override
            protected void onPostExecute (List<MediaItem>videos){
                showVideos(videos);
            }
        }

    /**
     * Returns true when the device runs below API 23 or write access is already granted. Otherwise
     * it asks for the permission, first through a rationale dialog if the system says one should
     * be shown, and returns false; the answer arrives in onRequestPermissionsResult.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public boolean checkStoragePermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && (ContextCompat.checkSelfPermission(context, permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED)) {
            if (ActivityCompat.shouldShowRequestPermissionRationale((Activity) context,
                    permission.WRITE_EXTERNAL_STORAGE)) {
                AlertDialog.Builder alertBuilder = new AlertDialog.Builder(context);
                alertBuilder.setCancelable(true);
                alertBuilder.setTitle("Permission necessary");
                alertBuilder.setMessage("Storage permission is necessary to access WhatsApp statuses!!!");
                // Only the positive button sends the request; cancelling the dialog leaves the
                // permission unrequested until the next check.
                alertBuilder.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
                    public void onClick(DialogInterface dialog, int which) {
                        requestPermissions(new String[]{permission.WRITE_EXTERNAL_STORAGE}, permissionRequestCode);
                    }
                });

                alertBuilder.create().show();
            } else {
                // The Fragment version of requestPermissions is used, so the answer is delivered
                // to this fragment's onRequestPermissionsResult.
                requestPermissions(new String[]{permission.WRITE_EXTERNAL_STORAGE}, permissionRequestCode);
            }
            return false;
        } else {
            return true;
        }
    }
    /**
     * Loads the videos on the calling thread, which in onResume and onRequestPermissionsResult is
     * the main thread, then rebuilds the adapter, paths list and grid layout as showVideos does.
     */
    private void populateGrid(){

        videos = new ArrayList<>();

        finder = new StatusFileFinder(getContext());

        videos = finder.loadSavedVideos();

        // An empty result shows the placeholder image instead of a blank grid.
        if (videos.size() == 0) emptyView.setVisibility(View.VISIBLE);
        else emptyView.setVisibility(View.GONE);

        Log.d("VideoList","Count:"+videos.size());

        adapter = new StatusAdapter(videos,
                StatusSelection.selectedPaths,
                getActivity(), "Gallery", true, false, 1);

        paths.clear();

        for (int i = 0; i < videos.size(); i++) paths.add(videos.get(i).getPath());

        // Same span rule as in showVideos: view types 0 and 2 take both columns, all others take
        // one.
        GridLayoutManager mLayoutManager = new GridLayoutManager(getActivity(), 2);

            mLayoutManager
                .setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    switch (adapter.getItemViewType(position)) {
                        case 0:
                        case 2:
                            return 2;
                        case 1:
                        default:
                            return 1;
                    }
                }
            });

        // A new layout manager is set on every rebuild, so any scroll position must be restored
        // after this runs, as onResume does.
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setAdapter(adapter);
    }
    @Override
    public void onDetach() {
        super.onDetach();

        // Drops the stored context once super.onDetach() has run.
        context = null;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        StatusSelection.mediaType = 1;
    }

    @Override
    public void onResume() {
        super.onResume();

        StatusSelection.mediaType = 1;
        // The grid is rebuilt on every onResume() so files added or removed meanwhile show up.
        if (checkStoragePermission()){
            // When an adapter already exists the grid is rebuilt and the new adapter is also
            // notified; without one only the rebuild runs.
            if (adapter != null) {
                populateGrid();
                adapter.notifyDataSetChanged();
            }
            else{
            populateGrid();
            }
        }

        // Runs after the rebuild so the saved position applies to the new layout manager.
        // savedState is static, so a position saved by an earlier instance of this fragment is
        // restored too.
        if (savedState != null) {
            Parcelable state = savedState.getParcelable(recyclerStateKey);
            if (state != null)
                Objects.requireNonNull(recyclerView.getLayoutManager()).onRestoreInstanceState(state);
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // Cleared first so that when the layout manager yields no state, an older position is not
        // restored on the next resume.
        savedState.clear();

        Parcelable state = null;

        if (recyclerView != null && recyclerView.getLayoutManager() != null && recyclerView.getLayoutManager().onSaveInstanceState() != null)
            state = recyclerView.getLayoutManager().onSaveInstanceState();

        // A null state leaves the bundle empty, so onResume skips the restore.
        if (state != null)
            savedState.putParcelable(recyclerStateKey, state);
    }
}
