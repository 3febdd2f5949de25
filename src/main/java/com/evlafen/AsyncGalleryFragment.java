/*
 * Shows saved images from StatusFileFinder.loadSavedImages in a two-column grid, opens a tapped
 * image in ImageViewActivity and supports long-press multi-select. The first load runs in
 * MediaLoadTask off the main thread. onResume and a granted permission result reload synchronously
 * through loadItems. Both paths rebuild the item list, the paths list, the static adapter and a
 * new GridLayoutManager. Selection state lives in the shared static StatusSelection fields, which
 * toggleSelection edits and the adapter receives. onPause saves the layout manager's scroll state
 * into a static bundle, and onResume restores it after reloading.
 */
package com.evlafen;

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
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.ActionMode;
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

public class AsyncGalleryFragment extends android.support.v4.app.Fragment {
    /**
     * Public and static, so it outlives the fragment and can be reached from other classes. Each
     * load replaces it, and the click handlers refresh it only after a null check.
     */
    public static StatusAdapter adapter;
    /**
     * Both requests in checkStoragePermission send this code, and onRequestPermissionsResult
     * ignores results that carry any other code.
     */
    private final int permissionRequestCode = 124;
    View rootView;
    private RecyclerView recyclerView;
    private List<MediaItem> mediaItems;
    private StatusFileFinder mediaLoader;
    private final String recyclerStateKey="recycler_state";
    /**
     * Static, so the scroll position saved in onPause() survives a new instance and is restored in onResume().
     */
    private static Bundle savedState=new Bundle();
    ImageView emptyView;
    /**
     * Holds the latest state from the scroll listener below. 0 is RecyclerView.SCROLL_STATE_IDLE,
     * and taps and long presses act only then, so a touch that stops a fling neither opens nor
     * selects an item.
     */
    int scrollState;
    /**
     * Paths in mediaItems order, rebuilt on each load and passed whole to ImageViewActivity
     * together with the tapped position.
     */
    ArrayList<String> paths=new ArrayList<>();
    /**
     * onAttach replaces this value. checkStoragePermission and the long-click handler read it.
     */
    private Context context=getActivity();
   /**
    * Loads the list off the main thread and passes it to showMedia on the main thread. It is
    * started only from onCreateView, and only when permission is already held.
    */
   private class MediaLoadTask extends AsyncTask<String, Void, List<MediaItem>>
    {
        @Override
        protected List<MediaItem> doInBackground(String... params) {
            return loadMedia(params);
        }

        @Override
        protected void onPreExecute() {

        }

        private void updateProgress(Void... progress) {


        }

        @Override
        protected void onProgressUpdate(Void... progress) {
            updateProgress(progress);
        }

        @Override
        protected void onPostExecute(List<MediaItem> mediaItems) {
            showMedia(mediaItems);
        }

        /**
         * Runs in the background. The loaded list reaches the outer mediaItems field, which click
         * handlers and toggleSelection index, only in showMedia on the main thread.
         */
        protected List<MediaItem> loadMedia(String... params) {
            checkStoragePermission();
            List<MediaItem> mediaItems = new ArrayList<>();
            mediaLoader = new StatusFileFinder(getContext());
            mediaItems = mediaLoader.loadSavedImages();

            Log.d("VideoList", "Count:" + mediaItems.size());
            return mediaItems;
        }

        /**
         * The list passed in is stored in the field, so the adapter and the click handlers see the
         * same items. An empty list shows the placeholder.
         */
        protected void showMedia(List<MediaItem> mediaItems) {
            AsyncGalleryFragment.this.mediaItems = mediaItems;
            if (mediaItems.size() == 0) {
                emptyView.setVisibility(View.VISIBLE);
            } else {
                emptyView.setVisibility(View.GONE);
            }
            // The adapter receives StatusSelection.selectedPaths, the list that toggleSelection
            // edits before calling notifyDataSetChanged, so the grid can show the current
            // selection.
            adapter = new StatusAdapter(mediaItems, StatusSelection.selectedPaths, getActivity(), "Gallery",true,false,0);
            paths.clear();
            for(int i=0;i<mediaItems.size();i++)
            {
                paths.add(mediaItems.get(i).getPath());
            }
            GridLayoutManager gridLayoutManager=new GridLayoutManager(getActivity(),2);
            // Two columns: view types 0 and 2 fill a row alone, while type 1 and any other type
            // take one column each, so two type-1 items sit side by side.
            gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    // Reads the static adapter field at layout time rather than a captured
                    // reference, so it follows whichever adapter was assigned last.
                    switch (adapter.getItemViewType(position)) {
                        case 0: return 2;
                        case 1: return 1;
                        case 2: return 2;
                        default:return 1;
                    }
                }
            });
            // A new layout manager starts at the top. onResume restores the saved position only
            // after the reload.
            recyclerView.setLayoutManager(gridLayoutManager);
            recyclerView.setAdapter(adapter);
        }
    }

        /**
         * Synchronous version of the task, used by onResume() and by the permission result. It rebuilds
         * the list, adapter and layout manager each time.
         */
        private void loadItems() {
            mediaItems = new ArrayList<>();
            mediaLoader = new StatusFileFinder(getContext());
            mediaItems = mediaLoader.loadSavedImages();
            if (mediaItems.size() == 0) {
                emptyView.setVisibility(View.VISIBLE);
            } else {
                emptyView.setVisibility(View.GONE);
            }
            Log.d("VideoList", "Count:" + mediaItems.size());
            adapter = new StatusAdapter(mediaItems, StatusSelection.selectedPaths, getActivity(), "Gallery",true,false,0);
            paths.clear();
            for(int i=0;i<mediaItems.size();i++)
            {
                paths.add(mediaItems.get(i).getPath());
            }
            GridLayoutManager gridLayoutManager=new GridLayoutManager(getActivity(),2);
            gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    switch (adapter.getItemViewType(position)) {
                        case 0: return 2;
                        case 1: return 1;
                        case 2: return 2;
                        default:return 1;
                    }
                }
            });
            recyclerView.setLayoutManager(gridLayoutManager);
            recyclerView.setAdapter(adapter);

        }
    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        rootView = layoutInflater.inflate(R.layout.fragment_image, viewGroup, false);
        recyclerView = rootView.findViewById(R.id.recyclerView_image);
        emptyView = rootView.findViewById(R.id.image_frag_empty);
        scrollState=0;

        // Without permission the list waits for onResume() or the permission result.
        if (checkStoragePermission()) {
            // The argument reaches loadMedia, which does not read it.
            new AsyncGalleryFragment.MediaLoadTask().execute("");
        }
        // Marks this screen as media type 1 in the shared StatusSelection. GalleryFragment writes
        // 3 to the same field, so onActivityCreated, onResume and each long press set it again.
        StatusSelection.mediaType=1;
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                scrollState=newState;
                Log.v("onScrollStateChanged",""+newState);
                super.onScrollStateChanged(recyclerView, newState);
            }
        });

        recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(getActivity(), recyclerView,new RecyclerItemClickListener.OnItemClickListener() {

            @Override
            public void onItemClick(View view, int position) {

                if(scrollState==0)
                {
                    // While selection mode is on, a tap toggles the item instead of opening it.
                    if(StatusSelection.selectionMode)
                    {
                        toggleSelection(position);
                    }
                    else {

                        // Adapter positions are one ahead of list indexes, so position 1 opens
                        // mediaItems index 0. The position extra carries the adapter position
                        // unchanged, and activityType is 1 here, against 0 in GalleryFragment.
                        String path = mediaItems.get((position - 1)).getPath();
                        Intent intent = new Intent(getActivity(), ImageViewActivity.class);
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
                //multi_select
                StatusSelection.mediaType=1;
                StatusSelection.setContext(context);
                if(scrollState==0) {
                    // Only the first long press clears earlier selections and enters selection
                    // mode. An action mode that is already running is reused rather than started
                    // again.
                    if (!StatusSelection.selectionMode) {
                        StatusSelection.selectedPaths.clear();
                        StatusSelection.selectionMode = true;
                        if (StatusSelection.actionMode == null) {
                            StatusSelection.actionMode = Objects.requireNonNull(getActivity()).startActionMode(StatusSelection.actionCallback);
                        }
                    }
                    // toggleSelection refreshes the adapter itself when an action mode exists;
                    // this refresh also runs when it does not.
                    toggleSelection(position);
                    if(adapter!=null) {
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        }));
        return rootView;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == permissionRequestCode && grantResults.length > 0) {
            Map<String, Integer> perms = new HashMap<>();
            // An empty result is a cancelled request (another one was open), not an answer, so it
            // neither loads the items nor reports a denial.
            perms.put("android.permission.WRITE_EXTERNAL_STORAGE", PackageManager.PERMISSION_GRANTED);
            // Pairs names with results by index. An answer for WRITE_EXTERNAL_STORAGE overwrites
            // the granted seed, and answers for any other permission do not affect the check
            // below.
            for (int index = 0; index < permissions.length; index++) {
                perms.put(permissions[index], grantResults[index]);
            }
            // Unboxes the stored Integer. Example: permissions [WRITE_EXTERNAL_STORAGE] with
            // grantResults [PERMISSION_DENIED] stores -1 and reaches the denial toast, while
            // [PERMISSION_GRANTED] stores 0 and reloads.
            if (perms.get("android.permission.WRITE_EXTERNAL_STORAGE") == PackageManager.PERMISSION_GRANTED) {
                // Reloads on the main thread, because the load in onCreateView was skipped while
                // permission was missing.
                loadItems();
                Toast.makeText(getContext(), "onrequestpermissionresult called", Toast.LENGTH_SHORT).show();
                Log.v("onrequestpermissionreq", "called");
                return;
            }
            Toast.makeText(getContext(), "Some Permission is Denied", Toast.LENGTH_SHORT).show();
        }
    }
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context=context;
    }
    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
    }
    /**
     * Does nothing unless StatusSelection.actionMode is set. Otherwise it subtracts one from the
     * adapter position to get the list index and flips that item's path in selectedPaths.
     * Membership is by path, so two items with the same path select and deselect together. While
     * paths remain selected, the title shows the count, for example "1 Item" for one and "3 Items"
     * for three. When the last path is removed, it finishes the action mode, leaves selection mode
     * and clears the list.
     */
    public void toggleSelection(int position) {
        int index = position-1;
        Log.v("multi_select positon",""+index);
        if (StatusSelection.actionMode != null) {
            if (StatusSelection.selectedPaths.contains(mediaItems.get(index).getPath())) {
                StatusSelection.selectedPaths.remove(mediaItems.get(index).getPath());
            } else {
                StatusSelection.selectedPaths.add(mediaItems.get(index).getPath());
            }
            if (StatusSelection.selectedPaths.size() > 0) {
                ActionMode actionMode;
                StringBuilder stringBuilder;
                String suffix;
                if (StatusSelection.selectedPaths.size() == 1) {
                    actionMode = StatusSelection.actionMode;
                    stringBuilder = new StringBuilder();
                    stringBuilder.append("");
                    stringBuilder.append(StatusSelection.selectedPaths.size());
                    suffix = " Item";
                } else {
                    actionMode = StatusSelection.actionMode;
                    stringBuilder = new StringBuilder();
                    stringBuilder.append("");
                    stringBuilder.append(StatusSelection.selectedPaths.size());
                    suffix = " Items";
                }
                stringBuilder.append(suffix);
                actionMode.setTitle(stringBuilder.toString());
                Log.v("checkeditemlist", StatusSelection.selectedPaths.get(0));
            } else {
                StatusSelection.actionMode.finish();
                StatusSelection.selectionMode = false;
                StatusSelection.selectedPaths.clear();
            }
            StatusAdapter statusAdapter = adapter;
            if (statusAdapter != null) {
                statusAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Returns true on API levels below 23. Otherwise it returns false whenever it sends a request
     * with code 124, either through the dialog's yes button or directly. context must be an
     * Activity.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public boolean checkStoragePermission() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || ContextCompat.checkSelfPermission(context, "android.permission.WRITE_EXTERNAL_STORAGE") == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        // When a rationale is due, the request waits for the dialog's yes button. Cancelling or
        // dismissing the dialog sends no request, so the list stays unloaded until a later
        // onResume check.
        if (android.support.v4.app.ActivityCompat.shouldShowRequestPermissionRationale((Activity) context, "android.permission.WRITE_EXTERNAL_STORAGE")) {
            android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(context);
            builder.setCancelable(true);
            builder.setTitle("Permission necessary");
            builder.setMessage("Storage permission is necessary to access WhatsApp statuses!!!");
            builder.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                @Override
                @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
                public void onClick(DialogInterface dialogInterface, int which) {
                    requestPermissions(new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, permissionRequestCode);
                }
            });
            builder.create().show();
        } else {
            requestPermissions(new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, permissionRequestCode);
        }
        // False here means a request may be pending, not that it was refused. The answer arrives
        // in onRequestPermissionsResult.
        return false;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // context stays null until onAttach(Context) runs again.
        context=null;
    }
    @Override
    public void onActivityCreated(Bundle bundle) {
        super.onActivityCreated(bundle);
        StatusSelection.mediaType=1;
    }
    @Override
    public void onResume() {
        super.onResume();
        StatusSelection.mediaType=1;
        // Every resume with permission held reloads from storage, whether or not an adapter
        // exists, so files changed while paused show up.
        if (checkStoragePermission()) {
            if(adapter!=null) {
                loadItems();
                adapter.notifyDataSetChanged();
                Log.v("onresumeimagFRAG","initvido");

            }
            else
                loadItems();

        }
        // Restoring must follow the reload: loadItems installs a new GridLayoutManager, which
        // would drop a position restored before it.
        if(savedState != null && recyclerView != null) {
            Parcelable listState = savedState.getParcelable(recyclerStateKey);
            if (listState != null) {
                Objects.requireNonNull(recyclerView.getLayoutManager()).onRestoreInstanceState(listState);

            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Cleared first, so a pause without a layout manager or saved state leaves no older
        // position for onResume to apply.
        savedState.clear();
        Parcelable listState=null;
        if(recyclerView!=null && recyclerView.getLayoutManager()!=null && recyclerView.getLayoutManager().onSaveInstanceState()!=null)
            listState = recyclerView.getLayoutManager().onSaveInstanceState();
        if (listState != null) {
            savedState.putParcelable(recyclerStateKey, listState);
        }

    }
}
